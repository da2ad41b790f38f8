package au.com.pribetia.obfuscated;

public final class LogMessageBuilder {
    /**
     * Returns a new builder already holding the prefix, such as "WT.".
     */
    public static StringBuilder newBuilder(final String simpleName) {
        return new StringBuilder().append(simpleName);
    }
}
