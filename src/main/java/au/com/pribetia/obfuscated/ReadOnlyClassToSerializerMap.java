package au.com.pribetia.obfuscated;

/**
 * Read-only lookup of known serializers (a), with a reusable lookup key (b).
 */
public abstract class ReadOnlyClassToSerializerMap {
    public SerializerMap a;
    public SerializerCache.TypeKey b;

    public interface SerializerMap {
        ValueSerializer<Object> a(SerializerCache.TypeKey key);
    }
}
