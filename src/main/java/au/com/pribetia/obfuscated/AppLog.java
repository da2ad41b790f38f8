package au.com.pribetia.obfuscated;

import android.util.Log;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Static logging facade: each record goes to the log4j logger named by its tag (the log file) and to logcat.
 */
public final class AppLog {
    public static final String TAG = LogTags.forClass(AppLog.class, LogMessageBuilder.newBuilder("WT."));

    /** Guard passed with the app's repository selector to LogManager, so no other code can replace it. */
    public static final Object GUARD = new Object();

    /** When false nothing is logged (the log upload turns it off while it reads the files). */
    public static volatile boolean enabled = true;
    /**
     * Unlike enabled, these two flags are not volatile, so other threads may see a change late.
     */
    public static boolean log4jEnabled = true;
    public static boolean logcatEnabled = true;

    public static void trace(final String tag, final String msg) {
        write(Level.TRACE, Log.VERBOSE, tag, msg, null);
    }

    public static void debug(final String tag, final String msg) {
        write(Level.DEBUG, Log.DEBUG, tag, msg, null);
    }

    /**
     * log and info are the same; both write at INFO.
     */
    public static void log(final String tag, final String msg) {
        write(Level.INFO, Log.INFO, tag, msg, null);
    }

    public static void info(final String tag, final String msg) {
        write(Level.INFO, Log.INFO, tag, msg, null);
    }

    public static void warn(final String tag, final String msg) {
        write(Level.WARN, Log.WARN, tag, msg, null);
    }

    public static void warn(final String tag, final String msg, final Throwable t) {
        write(Level.WARN, Log.WARN, tag, msg, t);
    }

    public static void error(final String tag, final String msg) {
        write(Level.ERROR, Log.ERROR, tag, msg, null);
    }

    public static void error(final String tag, final String msg, final Throwable t) {
        write(Level.ERROR, Log.ERROR, tag, msg, t);
    }

    /**
     * Same as error with a throwable.
     */
    public static void logError(final String tag, final String msg, final Throwable t) {
        write(Level.ERROR, Log.ERROR, tag, msg, t);
    }

    /**
     * Each output writes only while its own flag is on. The same message goes to both at matching
     * levels, e.g. Level.WARN and Log.WARN.
     */
    private static void write(final Level level, final int priority, final String tag, final String msg, final Throwable t) {
        if (!enabled) {
            return;
        }
        if (log4jEnabled) {
            // t may be null here; log4j then logs the message alone.
            Logger.getLogger(tag).log(level, msg, t);
        }
        if (logcatEnabled) {
            // Log.println takes no throwable, so the stack trace is appended after a newline.
            Log.println(priority, tag, t == null ? msg : msg + '\n' + Log.getStackTraceString(t));
        }
    }
}
