package au.com.pribetia.obfuscated;

/**
 * Interface for values that can write themselves with type information.
 */
public interface JsonSerializableWithType extends JsonSerializable
{
    /**
     * Writes the value with the generator, wrapped in the type information of typeSer.
     */
    public void serializeWithType(JsonGenerator gen, Session provider, TypeSerializer typeSer);
}
