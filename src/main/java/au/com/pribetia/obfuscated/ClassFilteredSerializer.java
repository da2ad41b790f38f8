/*
 * Decorates another PropertyWriter so that each call either returns with no output or passes
 * through unchanged.
 */
package au.com.pribetia.obfuscated;

/**
 * Writes the property only when the provider's active view is one of the allowed types,
 * or when there is no active view.
 */
public final class ClassFilteredSerializer extends PropertyWriter {

    public final PropertyWriter delegate;
    public final Class<?>[] allowedTypes;

    public ClassFilteredSerializer(PropertyWriter delegate, Class<?>[] allowedTypes) {
        super(delegate, delegate.name);
        this.delegate = delegate;
        this.allowedTypes = allowedTypes;
    }

    @Override
    public void serializeIfAllowed(final Object source, final JsonGenerator jgen, final SerializerProvider provider) {
        final Class<?> activeType = provider.activeView;
        if (activeType != null) {
            int len = allowedTypes.length;
            int i = 0;
            // isAssignableFrom lets subtypes match: with allowed {Base} and an active view Sub
            // extending Base, the loop breaks at 0 and the delegate writes; if no entry matches, i
            // reaches len and nothing is written, as always happens with an empty array.
            for (; i < len; i++) {
                if (allowedTypes[i].isAssignableFrom(activeType)) {
                    break;
                }
            }
            if (i == len) {
                return;
            }
        }
        delegate.serializeIfAllowed(source, jgen, provider);
    }

    @Override
    public PropertyWriter withSerializer(ValueSerializer<Object> ser) {
        // Rewraps the new delegate so the view filter survives a serializer swap.
        return new ClassFilteredSerializer(delegate.withSerializer(ser), allowedTypes);
    }
}
