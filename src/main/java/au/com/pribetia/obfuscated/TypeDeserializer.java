/*
 * Contract for type-aware deserializers: implementers report how the type id is included and under
 * which property name, and decode values from a typed structure, a plain value, a string or a
 * number.
 */
package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DeserializationContext;

public abstract class TypeDeserializer {

	public abstract JsonTypeInfo.As getTypeInclusion();

	public abstract String getPropertyName();

	public abstract Object deserializeWithType(JsonParser jp, DeserializationContext ctxt);

	public abstract Object deserialize(JsonParser jp, DeserializationContext ctxt);

	public abstract Object deserializeFromString(JsonParser p, DeserializationContext ctxt);

	public abstract Object deserializeFromNumber(JsonParser p, DeserializationContext ctxt);
}
