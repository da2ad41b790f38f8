package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.databind.DeserializationConfig;

/**
 * Abstract source of value deserializers, chosen by config, type and property.
 */
public abstract class DeserializerProvider
{
	/**
	 * Factory method used to obtain a deserializer for the given type and property.
	 */
	public abstract ValueDeserializer<Object> createDeserializer(DeserializationConfig config,
			JavaType valueType, BeanProperty property);
}
