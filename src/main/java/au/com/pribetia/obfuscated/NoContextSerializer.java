/*
 * Base for scalar serializers whose typed output is the same as their untyped output: the final
 * serializeWithType just calls serialize.
 */
package au.com.pribetia.obfuscated;

public abstract class NoContextSerializer<T> extends StdScalarSerializer<T> {
    public NoContextSerializer(Class<T> t) {
        super(t);
    }

    @Override
    public final void serializeWithType(T value, JsonGenerator g,
                                        SerializerProvider provider,
                                        TypeSerializer typeSer)
    {
      serialize(value, g, provider);
    }
}
