package au.com.pribetia.obfuscated;

/**
 * A serializer resolved against the provider before use (a is resolve).
 */
public interface ResolvableSerializer {
    void a(SerializerProvider provider);
}
