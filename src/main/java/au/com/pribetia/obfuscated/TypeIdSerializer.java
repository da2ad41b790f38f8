package au.com.pribetia.obfuscated;

/**
 * Serializer that writes the type id as a JSON Object property field.
 */
public class TypeIdSerializer extends TypeSerializerBase
{
    public final String propertyName;

    public TypeIdSerializer(TypeIdResolver idRes, BeanProperty property, String propName)
    {
        super(idRes, property);
        propertyName = propName;
    }

    @Override
    public void writeTypePrefixForObject(Object value, JsonGenerator gen)
    {
        // Opens the object and writes the type id as its first property. The suffix must follow
        // later to close the object.
        gen.writeStartObject();
        final String typeId = idResolver.idFromValue(value);
        gen.writeStringField(propertyName, typeId);
    }

    @Override
    public void writeTypeSuffixForObject(Object value, JsonGenerator gen)
    {
        gen.writeEndObject();
    }
}
