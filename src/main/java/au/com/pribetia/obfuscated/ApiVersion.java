package au.com.pribetia.obfuscated;

/**
 * Versions of the Recorder protocol; sent by name.
 */
public enum ApiVersion {
    /**
     * Sent by name, so renaming this constant changes what the Recorder receives.
     */
    Version_2
}
