/*
 * Empty abstract type that BufferedDecoder hands on to each parser.
 */
package au.com.pribetia.obfuscated;

public abstract class DecodeContext {
}
