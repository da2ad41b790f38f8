package au.com.pribetia.obfuscated;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggingEvent;

public class TimestampedLogger extends Logger {

    public final TimeOffset timeOffsets;

    public TimestampedLogger(final String name, final TimeOffset timeOffsets) {
        super(name);
        this.timeOffsets = timeOffsets;
    }

    @Override
    public void forcedLog(String fqcn, Priority level, Object message, Throwable t) {
        // Once a clock offset is known, every event is stamped with local time plus that offset.
        // Until then local time is used unchanged.
        long timestamp = timeOffsets.offsetMillis != null ? System.currentTimeMillis() + timeOffsets.offsetMillis : System.currentTimeMillis();
        callAppenders(new LoggingEvent(fqcn, this, timestamp, level, message, t));
    }
}
