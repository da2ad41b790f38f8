/*
 * Shared log4j logger factory whose loggers all reference one TimeOffset, so when the subscriber
 * receives a clock-sync result and stores its offset, every logger made before or after stamps its
 * records with that offset.
 */
package au.com.pribetia.obfuscated;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

public final class ServerTimeLoggerFactory implements LoggerFactory {
    public static final String TAG = LogTags.forClass(ServerTimeLoggerFactory.class, LogMessageBuilder.newBuilder("WT."));

    public static final ServerTimeLoggerFactory INSTANCE = new ServerTimeLoggerFactory();

    public final TimeOffset timeOffset = new TimeOffset();

    public Object eventSubscriber = new Object() {
        public void onEventAsync(final SyncClocksCompletedEvent event) {
            AppLog.info(TAG, new StringBuilder().append("FUTURE LOG4J RECORDS TIMESTAMPED WITH SERVER TIME - offset : ").append(event.offset.millis).toString());
            timeOffset.offsetMillis = event.offset.millis;
        }
    };

    @Override
    public Logger makeNewLoggerInstance(String name) {
        return new TimestampedLogger(name, timeOffset);
    }
}
