package au.com.pribetia.obfuscated;

/**
 * Builds Recorder URLs by plain concatenation of their parts.
 */
public final class UrlBuilder {

    public static String join(String... parts) {
        final StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
