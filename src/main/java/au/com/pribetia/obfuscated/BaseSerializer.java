package au.com.pribetia.obfuscated;

/**
 * Serializer that writes a value through a Session.
 */
public abstract class BaseSerializer {
    public BaseSerializer(Class<?> handledType, boolean dummy) {
    }

    /**
     * Subclasses write value to gen, using session for any state the write needs.
     */
    public abstract void serialize(Object value, JsonGenerator gen, Session session);
}
