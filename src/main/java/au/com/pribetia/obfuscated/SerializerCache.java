package au.com.pribetia.obfuscated;

import java.util.Map;

/**
 * Serializers found so far: by TypeKey in the shared map, and by runtime class through
 * serializerFor / findAndAdd*, which return the serializer with the map to use from then on.
 */
public abstract class SerializerCache {
    /**
     * Lookups here go by TypeKey; serializerFor looks up by runtime class instead.
     */
    public Map<TypeKey, ValueSerializer<Object>> sharedMap;

    /**
     * Empty always returns null, so callers must fall back to findAndAddSerializer or
     * findAndAddSerializerForType.
     */
    public abstract ValueSerializer<Object> serializerFor(Class<?> type);

    public abstract SerializerAndMap findAndAddSerializer(Class<?> type, SerializerProvider provider,
                                                          BeanProperty property);

    public abstract SerializerAndMap findAndAddSerializerForType(JavaType type, SerializerProvider provider,
                                                                 BeanProperty property);

    /**
     * Lookup key: its hash, a raw class or a type, and whether typed.
     */
    public static final class TypeKey {
        /**
         * The constructor sets only type and isTyped, so hash stays 0 and rawClass stays null
         * until they are set directly.
         */
        public int hash;
        public Class<?> rawClass;
        public JavaType type;
        public boolean isTyped;

        public TypeKey(JavaType type, boolean typed) {
            this.type = type;
            isTyped = typed;
        }
    }

    public static final class SerializerAndMap {
        public final ValueSerializer<Object> serializer;
        public final SerializerCache map;

        public SerializerAndMap(ValueSerializer<Object> serializer, SerializerCache map) {
            this.serializer = serializer;
            this.map = map;
        }
    }

    /**
     * A cache that holds nothing: every serializer is asked of the provider.
     */
    public static final class Empty extends SerializerCache {
        /**
         * Holds no state, so this one instance serves every caller.
         */
        public static final Empty INSTANCE = new Empty();

        @Override
        public ValueSerializer<Object> serializerFor(Class<?> type) {
            // Holds nothing, so there is never a cached serializer.
            return null;
        }

        @Override
        public SerializerAndMap findAndAddSerializer(Class<?> type, SerializerProvider provider,
                                                     BeanProperty property) {
            // Returns itself as the map, since nothing is added; every later lookup asks the
            // provider again.
            return new SerializerAndMap(provider.findValueSerializer(type, property), this);
        }

        @Override
        public SerializerAndMap findAndAddSerializerForType(JavaType type, SerializerProvider provider,
                                                            BeanProperty property) {
            return new SerializerAndMap(provider.findValueSerializerForType(type, property), this);
        }
    }
}
