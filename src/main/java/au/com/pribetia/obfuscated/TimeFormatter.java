package au.com.pribetia.obfuscated;

import java.util.Locale;

/**
 * Formats the stopwatch: minutes, seconds and tenths ("01:05.4"), with hours in front from one
 * hour on. WtBaseActivity also posts one, built with (granted, 1), as the result of permission
 * request 3; nothing subscribes to it.
 */
public final class TimeFormatter {

    public final boolean granted;
    public final int count;

    public TimeFormatter() {
        this(false, 0);
    }

    public TimeFormatter(boolean granted, int count) {
        this.granted = granted;
        this.count = count;
    }

    /**
     * Negative input shows as "00:00.0", and hours never wrap. Example: 3,905,400 ms is 39054
     * tenths, giving 5 s, 5 min and 1 h, so "1:05:05.4".
     */
    public String format(long elapsedMillis) {
        final long tenths = Math.max(0, elapsedMillis) / 100;
        final long seconds = tenths / 10 % 60;
        final long minutes = tenths / 600 % 60;
        final long hours = tenths / 36000;
        // Locale.US keeps ASCII digits whatever the device locale is.
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d.%d", hours, minutes, seconds, tenths % 10)
                : String.format(Locale.US, "%02d:%02d.%d", minutes, seconds, tenths % 10);
    }
}
