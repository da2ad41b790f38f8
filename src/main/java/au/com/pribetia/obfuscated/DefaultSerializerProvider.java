package au.com.pribetia.obfuscated;

/**
 * SerializerProvider with its caches: the read-only map of known serializers, the shared cache, and
 * the factory of type serializers.
 */
public abstract class DefaultSerializerProvider extends SerializerProvider {
    public ReadOnlyClassToSerializerMap knownSerializers;
    public SerializerCache serializerCache;
    public SerializerFactory serializerFactory;

    /**
     * Builds the type serializer for a type, or null when the type needs none.
     */
    public interface SerializerFactory {
        TypeSerializer createTypeSerializer(SerializationConfig config, JavaType baseType,
                                            BeanProperty property);
    }

    /**
     * Serializer that always writes its value with type information.
     */
    public static final class WrappedSerializer extends ValueSerializer<Object> {
        public final TypeSerializer typeSerializer;
        public final ValueSerializer<Object> serializer;

        public WrappedSerializer(TypeSerializer typeSerializer, ValueSerializer<Object> serializer) {
            this.typeSerializer = typeSerializer;
            this.serializer = serializer;
        }

        @Override
        public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) {
            // serialize always takes the type-info path, using the type serializer given at
            // construction.
            serializer.serializeWithType(value, gen, provider, typeSerializer);
        }

        @Override
        public void serializeWithType(Object value, JsonGenerator gen, SerializerProvider provider,
                                      TypeSerializer typeSer) {
            // A type serializer passed in by the caller replaces the stored one for this call.
            serializer.serializeWithType(value, gen, provider, typeSer);
        }
    }
}
