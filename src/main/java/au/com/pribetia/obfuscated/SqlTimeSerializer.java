package au.com.pribetia.obfuscated;

import java.sql.Time;

@StdImpl
public final class SqlTimeSerializer
    extends StdScalarSerializer
{
    public SqlTimeSerializer() { super(Time.class); }

    @Override
    public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) {
        // Time.toString gives hh:mm:ss, for example "14:05:09".
        gen.writeString(((Time) value).toString());
    }
}
