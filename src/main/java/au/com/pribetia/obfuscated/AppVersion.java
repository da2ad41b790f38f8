package au.com.pribetia.obfuscated;

/**
 * An app version code, as installed here or as offered by the Recorder.
 */
public final class AppVersion implements Comparable<AppVersion> {
    public final int version;
    public final String versionName;

    public AppVersion(int versionCode) {
        this.version = versionCode;
        // The name is just the code as text; e.g. 42 gives "42".
        this.versionName = String.valueOf(versionCode);
    }

    @Override
    public int compareTo(AppVersion other) {
        // Compares without subtraction, so codes far apart cannot overflow the result.
        return version < other.version ? -1 : (version == other.version ? 0 : 1);
    }

    @Override
    public String toString() {
        return "AppVersion{version=" + version + '}';
    }
}
