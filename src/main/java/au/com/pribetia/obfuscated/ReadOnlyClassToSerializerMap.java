package au.com.pribetia.obfuscated;

/**
 * Read-only lookup of known serializers, with a reusable lookup key.
 */
public abstract class ReadOnlyClassToSerializerMap {
    public SerializerMap map;
    /**
     * Reused across lookups, so one instance must not serve concurrent lookups.
     */
    public SerializerCache.TypeKey cacheKey;

    public interface SerializerMap {
        ValueSerializer<Object> find(SerializerCache.TypeKey key);
    }
}
