/*
 * Writes any object as a JSON string taken from its toString, and offers a shared INSTANCE for
 * reuse.
 */
package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.databind.annotation.JacksonStdImpl;

@JacksonStdImpl
public class ObjectSerializer
    extends StdSerializer<Object>
{
    public final static ObjectSerializer INSTANCE = new ObjectSerializer();
    public ObjectSerializer() { super(Object.class); }
    @Override
    public void serialize(Object value, JsonGenerator jgen, SerializerProvider provider)
    {
        jgen.writeString(value.toString());
    }
    @Override
    public void serializeWithType(Object value, JsonGenerator gen, SerializerProvider serializers,
                                  TypeSerializer typeSer)
    {
      // Typed output wraps that same string, so the type prefix must be written before the string
      // and the suffix after it.
      typeSer.writeTypePrefix(value, gen);
      gen.writeString(value.toString());
      typeSer.writeTypeSuffix(value, gen);
    }
}
