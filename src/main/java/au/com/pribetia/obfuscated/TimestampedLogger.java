/*
 * log4j Logger that stamps each event with device time shifted by a shared, mutable offset.
 */
package au.com.pribetia.obfuscated;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggingEvent;

public class TimestampedLogger extends Logger {

    public final TimeOffset timeOffset;

    public TimestampedLogger(final String name, final TimeOffset timeOffset) {
        super(name);
        this.timeOffset = timeOffset;
    }

    @Override
    public void forcedLog(String fqcn, Priority level, Object message, Throwable t) {
        // With a null offset the plain device clock is used; otherwise, for example, a clock of
        // 1000000 and an offset of 1500 give 1001500.
        long timestamp = timeOffset.offsetMillis != null ? System.currentTimeMillis() + timeOffset.offsetMillis : System.currentTimeMillis();
        callAppenders(new LoggingEvent(fqcn, this, timestamp, level, message, t));
    }
}
