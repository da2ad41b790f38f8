/*
 * Starts a new StringBuilder holding the given prefix, as used for the WT. log tags.
 */
package au.com.pribetia.obfuscated;

public final class LogMessageBuilder {
    public static StringBuilder newBuilder(final String prefix) {
        return new StringBuilder().append(prefix);
    }
}
