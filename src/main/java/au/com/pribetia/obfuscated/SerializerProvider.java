package au.com.pribetia.obfuscated;

import java.io.IOException;

/**
 * Finds the serializer for each value and writes nulls; config and activeView hold the settings
 * of the current write.
 */
public abstract class SerializerProvider {
    public Class<?> activeView;
    public SerializationConfig config;

    /**
     * Writes a JSON null to gen; an IOException from the generator is passed on.
     */
    public abstract void defaultSerializeNull(JsonGenerator gen) throws IOException;

    public abstract ValueSerializer<Object> findValueSerializer(Class<?> type, BeanProperty property);

    public abstract ValueSerializer<Object> findValueSerializerForType(JavaType type, BeanProperty property);

    /**
     * The type of subclass specialised from baseType.
     */
    public abstract JavaType constructSpecializedType(JavaType baseType, Class<?> subclass);

    /**
     * cache tells whether the serializer that is found may be kept for reuse.
     */
    public abstract ValueSerializer<Object> findTypedValueSerializer(Class<?> type, boolean cache,
                                                                     BeanProperty property);
}
