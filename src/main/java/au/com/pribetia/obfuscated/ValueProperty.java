/*
 * A deserialization property that holds a fixed value and an annotated member. deserializeAndSet
 * calls deserialize and drops the result, and setValue does nothing, so getValue always returns
 * the value given at construction. withValueDeserializer builds a copy through the copy
 * constructor: the parent takes the new deserializer while member and value carry over unchanged.
 */
package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.util.NameTransformer;

public class ValueProperty extends PropertyBase
{
    public final AnnotatedMember member;

    public final Object value;

    public ValueProperty(String name, JavaType type,
                         TypeDeserializer typeDeser, NameTransformer deserNameTransformer,
                         AnnotatedMember mutator, int index,
                         Object value)
    {
        super(name, type, typeDeser, deserNameTransformer);
        member = mutator;
        // index is a field inherited from PropertyBase, set here rather than through the super
        // call.
        this.index = index;
        this.value = value;
    }

    @Override
    public void deserializeAndSet(final JsonParser p, final DeserializationContext ctxt,
                                      final Object instance)
    {
        // The result is discarded and instance is never written to.
        deserialize(p, ctxt);
    }

    @Override
    public void setValue(Object instance, Object value)
    {
    }

    @Override
    public Object getValue()
    {
        return value;
    }

    @Override
    public Annotated getMember()
    {
        return member;
    }

    @Override
    public PropertyBase withValueDeserializer(final ValueDeserializer codec)
    {
        return new ValueProperty(this, codec);
    }

    public ValueProperty(final ValueProperty buffered, final ValueDeserializer<Object> codec)
    {
        super(buffered, codec);

        member = buffered.member;
        value = buffered.value;
    }
}
