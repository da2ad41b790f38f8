/*
 * Serializes a short array by writing each element as a JSON number in index order; an empty array
 * contributes no numbers.
 */
package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.databind.annotation.JacksonStdImpl;

@JacksonStdImpl
public final class ShortArraySerializer extends ArraySerializerBase<short[]>
{
    public ShortArraySerializer() { super(short[].class, null, null); }

    @Override
    public ContainerSerializerBase<?> _withValueTypeSerializer(TypeSerializer vts)
    {

        // Returns a new instance carrying the type serializer instead of changing this one.
        return new ShortArraySerializer(vts);
    }

    @Override
    public final void serializeContents(Object value, JsonGenerator g, SerializerProvider provider)
    {
        short[] arr = (short[]) value;


        for (short element : arr) {
            g.writeNumber(element);
        }

    }

    public ShortArraySerializer(TypeSerializer vts) { super(short[].class, vts, null); }
}
