/*
 * Appends an int's lowercase, unpadded hex form and a suffix to a builder, returning all its
 * contents; -1 gives ffffffff.
 */
package au.com.pribetia.obfuscated;

public final class HexStrings {

    public static String appendHex(int hash, StringBuilder sb, String optionalSuffix) {
        final String hex = Integer.toHexString(hash);
        sb.append(hex);
        sb.append(optionalSuffix);
        return sb.toString();
    }
}
