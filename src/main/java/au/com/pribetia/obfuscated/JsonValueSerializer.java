/*
 * Serializes an object by calling one accessor method and writing what it returns. resolve runs
 * after construction and picks a fixed serializer for the method's declared return type, but only
 * when static typing is enabled or that type is final. Without one, serialize and
 * serializeWithType look up a serializer for each value from its runtime class. Reflective and
 * other failures are unwrapped and rethrown unchecked, with the method name added to the JSON
 * path.
 */
package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.annotation.JacksonStdImpl;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

@JacksonStdImpl
public class JsonValueSerializer extends StdSerializer<Object>
	implements ResolvableSerializer
{
	/**
	 * Method to use for serialization; never null.
	 */
	public final Method method;

	/**
	 * Property that represents method; needed for accessing
	 * annotations, type information.
	 */
	public final BeanProperty property;

	/**
	 * Serializer to use to write serialized value; assigned to
	 * when method is passed.
	 */
	public ValueSerializer<Object> valueSerializer;

	/**
	 * Flag set if the value is to be statically declared (usually
	 * the return value type is final)
	 */
	public boolean staticTyping;

	/*
	/**********************************************************
	/* Construction, initialization
	/**********************************************************
	 */

	public JsonValueSerializer(Method m,
			ValueSerializer<Object> ser, BeanProperty property)
	{
		super(Object.class);
		method = m;
		valueSerializer = ser;
		this.property = property;
	}

	/**
	 * Does nothing when a serializer was passed to the constructor. The lookup tries the
	 * provider's read-only map first, then the shared cache under its lock, and creates a
	 * serializer only when both miss.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void resolve(SerializerProvider provider)
	{
		if (valueSerializer == null)
		{
			// Static typing? Usually a bad idea, but let's consider.
			if (provider.config.isEnabled(SerializationConfig.Feature.USE_STATIC_TYPING)
					|| Modifier.isFinal(method.getReturnType().getModifiers())) {
				
				// The generic return type is used so that, for example, a List<String> return
				// keeps its element type instead of becoming a raw List.
				Type genericReturnType = method.getGenericReturnType();
				JavaType serializationType = provider.config.base.typeFactory.forType(genericReturnType, null);

				// look the serializer up in the read-only map, then in the shared cache, else create it
				DefaultSerializerProvider p2 = (DefaultSerializerProvider) provider;
				ReadOnlyClassToSerializerMap knownSerializers = p2.knownSerializers;
				// The map's reusable key is overwritten in place and set up for a typed lookup by
				// JavaType, with rawClass cleared, before find is called.
				SerializerCache.TypeKey key = knownSerializers.cacheKey;
				key.type = serializationType;
				key.rawClass = null;
				key.isTyped = true;
				key.hash = serializationType.hash - 2;
				ValueSerializer<Object> ser = knownSerializers.map.find(key);
				if (ser == null) {
					SerializerCache cache = p2.serializerCache;
					// The shared map is read under the cache's monitor with a freshly built key,
					// not the read-only map's reusable one.
					synchronized (cache) {
						ser = cache.sharedMap.get(new SerializerCache.TypeKey(serializationType, true));
					}
					if (ser == null) {
						// Created when neither cache has an entry; if the factory returns a
						// TypeSerializer, the value serializer is wrapped so type ids are written
						// together with the value.
						ser = p2.findValueSerializerForType(serializationType, property);
						TypeSerializer typeSer = p2.serializerFactory.createTypeSerializer(p2.config, serializationType, property);
						if (typeSer != null) {
							ser = new DefaultSerializerProvider.WrappedSerializer(typeSer, ser);
						}
					}
				}
				// From here on, serialize and serializeWithType use this serializer instead of
				// looking one up for each value.
				valueSerializer = ser;
				// Static only for the types _isValueSerializerStatic accepts and only when the
				// serializer class carries JacksonStdImpl.
				staticTyping = _isValueSerializerStatic(serializationType)
						&& (ser.getClass().getAnnotation(JacksonStdImpl.class) != null);
			}
		}
	}

	/**
	 * True only for the primitives int, boolean and double and for Integer, String, Boolean and
	 * Double; a long return type, for example, gives false, so no scalar type prefix or suffix is
	 * written around it.
	 */
	private boolean _isValueSerializerStatic(JavaType type)
	{
		Class<?> serType = type.rawClass;
		if (type.isPrimitive()) {
			return (serType == int.class)
					|| (serType == boolean.class)
					|| (serType == double.class);
		}
		return (serType == Integer.class)
				|| (serType == String.class)
				|| (serType == Boolean.class)
				|| (serType == Double.class);
	}

	/*
	/**********************************************************
	/* Serialization methods
	/**********************************************************
	 */

	@Override
	public void serialize(Object bean, JsonGenerator jgen, SerializerProvider provider)
	{
		// A null result from the accessor is written through the provider's null handling, so no
		// serializer is needed. Without a resolved serializer, one is found from the value's
		// runtime class: a method declared as Object that returns a String uses the String
		// serializer.
		try {
			Object value = method.invoke(bean);
			if (value == null) {
				provider.defaultSerializeNull(jgen);
				return;
			}
			ValueSerializer<Object> ser = valueSerializer;
			if (ser == null) {
				Class<?> c = value.getClass();
				ser = provider.findTypedValueSerializer(c, true, property);
			}
			ser.serialize(value, jgen, provider);
		} catch (Exception e) {
			// IOExceptions from writing are rethrown unchanged.
			if (e instanceof IOException) {
				throw sneakyThrow(e);
			}
			Throwable t =e;
			// Method.invoke wraps whatever the accessor throws in InvocationTargetException; the
			// loop removes those layers so the real cause is reported.
			while ((t instanceof InvocationTargetException)
					&& (t.getCause() != null)) {
				t = t.getCause();
			}
			// Errors are rethrown as they are and never wrapped into a mapping exception.
			if (t instanceof Error) {
				throw (Error) t;
			}
			// Anything else becomes a JsonMappingException whose path names the accessor, for
			// example "getValue()".
			throw sneakyThrow(JsonMappingException.wrapWithPath(t, bean, method.getName() + "()"));
		}
	}

	@Override
	public void serializeWithType(Object bean, JsonGenerator jgen,
			SerializerProvider provider, TypeSerializer typeSer)
	{
		try {
			Object value = method.invoke(bean);
			if (value == null) {
				provider.defaultSerializeNull(jgen);
				return;
			}
			ValueSerializer<Object> ser = valueSerializer;
			if (ser != null) {
				// With static typing, the type id is written as a scalar prefix and suffix around
				// the value, and both calls receive the bean rather than the returned value.
				if (staticTyping) {
					typeSer.writeTypePrefixForScalar(bean, jgen);
				}
				ser.serializeWithType(value, jgen, provider, typeSer);
				if (staticTyping) {
					typeSer.writeTypeSuffixForScalar(bean, jgen);
				}
				return;
			}
			// Without a resolved serializer, the value goes through the runtime-class serializer's
			// plain serialize, so typeSer is not used on this path.
			Class<?> c = value.getClass();
			provider.findTypedValueSerializer(c, true, property).serialize(value,
					jgen, provider);
		} catch (Exception e) {
			if (e instanceof IOException) {
				throw sneakyThrow(e);
			}
			Throwable t =e;
			while ((t instanceof InvocationTargetException)
					&& (t.getCause() != null)) {
				t = t.getCause();
			}
			if (t instanceof Error) {
				throw (Error) t;
			}
			throw sneakyThrow(JsonMappingException.wrapWithPath(t, bean, method.getName() + "()"));
		}
	}

	@Override
	public String toString()
	{
		return LogMessageBuilder.newBuilder("(@JsonValue serializer for method ").append(method.getDeclaringClass()).append("#").append(method.getName()).append(")").toString();
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

}
