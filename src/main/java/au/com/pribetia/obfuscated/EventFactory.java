/*
 * Hands out sequential ids from one shared static counter, used both for new DeviceConfigChanged
 * events and by nextId, and reads the wall clock.
 */
package au.com.pribetia.obfuscated;

import au.com.pribetia.wirelesstiming.event.DeviceConfigChanged;

public final class EventFactory {
    public static long counter;

    public static DeviceConfigChanged createDeviceConfigChanged(DeviceConfig deviceConfig) {
        return new DeviceConfigChanged(counter++, deviceConfig);
    }

    /**
     * The local clock in epoch ms.
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Returns the value before incrementing, so ids start at 0.
     */
    public static synchronized long nextId() {
        long id;
        id = EventFactory.counter;
        EventFactory.counter += 1;
        return id;
    }
}
