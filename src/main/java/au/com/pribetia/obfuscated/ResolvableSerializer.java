package au.com.pribetia.obfuscated;

/**
 * A serializer resolved against the provider before use.
 */
public interface ResolvableSerializer {
    /**
     * Looks up what it needs from the provider before its first write.
     */
    void resolve(SerializerProvider provider);
}
