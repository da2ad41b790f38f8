package au.com.pribetia.obfuscated;

/**
 * Name cache shared by the parsers of one BufferedDecoder.
 */
public class IntArrayHashMap {
    public IntArrayHashMap(int initialSize, boolean intern) {
    }
}
