/*
 * Writes each java.sql.Time value as a JSON string holding its toString form, which is hh:mm:ss.
 */
package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.databind.annotation.JacksonStdImpl;

import java.sql.Time;

@JacksonStdImpl
public final class SqlTimeSerializer
    extends StdScalarSerializer
{
    public SqlTimeSerializer() { super(Time.class); }

    @Override
    public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) {
        gen.writeString(((Time) value).toString());
    }
}
