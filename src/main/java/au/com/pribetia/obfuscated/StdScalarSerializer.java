package au.com.pribetia.obfuscated;

/**
 * Base of the serializers of single values.
 */
public abstract class StdScalarSerializer<T> extends StdSerializer<T> {
    /**
     * handledType is passed on, but StdSerializer does not keep it.
     */
    public StdScalarSerializer(Class<T> handledType) {
        super(handledType);
    }
}
