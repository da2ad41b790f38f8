package au.com.pribetia.obfuscated;

/**
 * T is the type of value the returned deserializer produces.
 */
public interface DeserializerFactory2<T> {
    /**
     * Creates a deserializer for the given property.
     */
    ValueDeserializer<T> createDeserializer(DeserializationConfig config, BeanProperty property);
}
