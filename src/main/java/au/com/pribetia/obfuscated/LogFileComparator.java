package au.com.pribetia.obfuscated;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the log files of a {@link LogUploadTask} newest first (the active log, then its most recent backups), so
 * the files sent are the latest ones.
 */
public final class LogFileComparator implements Comparator<File> {
    public LogFileComparator(final LogUploadTask task) {
    }

    @Override
    public int compare(final File a, final File b) {
        // Arguments reversed, so the larger lastModified, the newer file, sorts first.
        final int byAge = Long.compare(b.lastModified(), a.lastModified());
        // Equal times fall back to the name so the order stays total.
        return byAge != 0 ? byAge : a.getName().compareTo(b.getName());
    }
}
