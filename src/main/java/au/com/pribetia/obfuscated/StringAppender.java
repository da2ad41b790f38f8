/*
 * Appends two strings to a caller's builder and returns all its text, earlier contents included.
 */
package au.com.pribetia.obfuscated;

public final class StringAppender {

    public static String concat(final StringBuilder sb, final String s1, final String s2) {
        sb.append(s1);
        sb.append(s2);
        return sb.toString();
    }
}
