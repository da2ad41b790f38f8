/*
 * Contract for turning values into string type ids and string ids back into JavaType instances.
 */
package au.com.pribetia.obfuscated;

abstract public interface TypeIdResolver
{
    public abstract void registerSubtypes(JavaType baseType);

    public abstract String idFromValue(Object value);

    abstract String idFromValueAndType(Object value, Class<?> suggestedType);

    public abstract JavaType typeFromId(String id);
}
