package au.com.pribetia.obfuscated;

import org.apache.log4j.Level;

/**
 * The app's log4j root logger (log4j's RootLogger is final): named "root", at the given level, and stamping each
 * event like every {@link TimestampedLogger}, with local time plus the shared clock offset once one is known.
 */
public final class AppRootLogger extends TimestampedLogger {
    public AppRootLogger(final Level level, final TimeOffset timeOffset) {
        super("root", timeOffset);
        // Set here because loggers without their own level take the root's level.
        setLevel(level);
    }
}
