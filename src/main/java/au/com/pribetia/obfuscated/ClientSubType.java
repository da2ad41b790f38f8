package au.com.pribetia.obfuscated;

/**
 * The platform a client runs on; sent by name.
 */
public enum ClientSubType {
    /**
     * Sent by name; renaming the constant changes the value sent.
     */
    Android
}
