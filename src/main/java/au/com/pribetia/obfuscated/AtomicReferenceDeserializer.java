/*
 * Deserializes into an AtomicReference by delegating the contained value to a deserializer for the
 * given type and property. resolve must run before deserialize: until then valueDeserializer is
 * null and deserialize throws NullPointerException.
 */
package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;

import java.util.concurrent.atomic.AtomicReference;

public class AtomicReferenceDeserializer extends StdDeserializer implements ResolvableDeserializer {

    public final JavaType type;
    public final BeanProperty property;
    public ValueDeserializer<?> valueDeserializer;

    public AtomicReferenceDeserializer(JavaType typ, BeanProperty prop) {
        super(AtomicReference.class);
        type = typ;
        property = prop;
    }

    @Override
    public void resolve(DeserializationConfig config, DeserializerProvider provider) {
        // Looks up the content deserializer once and keeps it for every later deserialize call.
        valueDeserializer = provider.createDeserializer(config, type, property);
    }

    @Override
    public Object deserialize(JsonParser p, DeserializationContext ctxt) {
        // Each call reads one value and wraps it in a new AtomicReference.
        return new AtomicReference<>(valueDeserializer.deserialize(p, ctxt));
    }
}
