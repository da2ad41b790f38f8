package au.com.pribetia.obfuscated;

/**
 * Serializer of a fixed value, with a description of it.
 */
public abstract class SerializerBase {
    public abstract void serialize(JsonGenerator gen, Session session);

    public abstract String getDescription();
}
