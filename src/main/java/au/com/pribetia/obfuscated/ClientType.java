package au.com.pribetia.obfuscated;

/**
 * The kind of client. The service stores the ordinal, so the order of the constants must stay.
 */
public enum ClientType {
    /**
     * Append new kinds at the end; inserting or reordering changes stored ordinals.
     */
    Starter, TimeKeeper, Display
}
