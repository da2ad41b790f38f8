package au.com.pribetia.obfuscated;

/**
 * A serializer that finds its element serializer once the provider is known.
 */
public interface ContextualSerializer {
    void resolve(SerializerProvider provider);
}
