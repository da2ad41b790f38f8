package au.com.pribetia.obfuscated;

/**
 * Whether the device is on external power; BatteryMonitor posts one when it registers and on every
 * battery change.
 */
public final class PowerEvent {

    /**
     * True while on external power, false on battery alone.
     */
    public final boolean isCharging;

    public PowerEvent(boolean isCharging) {
        this.isCharging = isCharging;
    }

    @Override
    public String toString() {
        return "PowerEvent{isCharging=" + isCharging + '}';
    }
}
