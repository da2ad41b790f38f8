package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DeserializationConfig;

import java.util.Collection;

/**
 * Self-typed builder: T is the implementing class, so chained setters return the concrete builder.
 * Deserializers are returned as TypeDeserializer.
 */
public interface TypeResolverBuilder<T extends TypeResolverBuilder<T>>
{
    /**
     * Sets the kind of type id to use and the resolver for it.
     *
     * @param idType Kind of type id
     * @param idResolver Type id resolver
     *
     * @return Builder for call chaining
     */
    public abstract T init(JsonTypeInfo.Id idType, TypeIdResolver idResolver);

    /**
     * Sets how the type id is included in the content.
     *
     * @param includeAs Inclusion mechanism for the type id
     *
     * @return Builder for call chaining
     */
    public abstract T inclusion(JsonTypeInfo.As includeAs);

    /**
     * Sets the default implementation type.
     *
     * @return Builder for call chaining
     */
    public abstract T defaultImpl(Class<?> defaultImpl);

    /**
     * @return Default implementation type of this builder
     */
    public abstract Class<?> getDefaultImpl();

    /**
     * Sets the name of the property that holds the type id.
     */
    public abstract T typeProperty(String propName);

    /**
     * Builds the type serializer.
     */
    public abstract TypeSerializer buildTypeSerializer(SerializationConfig config, JavaType baseType,
      Collection<NamedType> subtypes, BeanProperty forProperty);

    /**
     * Builds the type deserializer.
     */
    public abstract TypeDeserializer buildTypeDeserializer(DeserializationConfig config, JavaType baseType,
      Collection<NamedType> subtypes, BeanProperty forProperty);
}
