package au.com.pribetia.obfuscated;

/**
 * The JsonParser role under the name AtomicReferenceDeserializer reads from.
 */
public abstract class TokenParser extends JsonParser {
}
