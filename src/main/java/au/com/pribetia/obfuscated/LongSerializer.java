/*
 * Writes a Long as a JSON number via its primitive value; the value must be non-null since it is
 * unboxed, and INSTANCE can be shared.
 */
package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.databind.annotation.JacksonStdImpl;

@JacksonStdImpl
public final class LongSerializer extends StdScalarSerializer<Long>
{
    public final static LongSerializer INSTANCE = new LongSerializer();

    public LongSerializer() { super(Long.class); }


    @Override
    public void serialize(Long value, JsonGenerator gen, SerializerProvider provider) {
        gen.writeNumber(value.longValue());
    }


}
