package au.com.pribetia.obfuscated;

/**
 * Serializer of a fixed value, with its text.
 */
public abstract class SerializerBase {
    public abstract void serialize(JsonGenerator gen, Session session);

    /**
     * The fixed value as text, separate from writing it to gen.
     */
    public abstract String asText();
}
