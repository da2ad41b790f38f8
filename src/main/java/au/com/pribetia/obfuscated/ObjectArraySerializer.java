/*
 * Writes the elements of an Object[] with one of three strategies chosen per call: a single fixed
 * element serializer when one was given or found by resolve, the value type serializer path when
 * type info is needed, or a per-class lookup through the growing dynamicSerializers cache. With
 * static typing, resolve must run before serializing for the fixed serializer to be used;
 * otherwise elements fall to the per-class paths. All three paths report a failing element by its
 * array index.
 */
package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.annotation.JacksonStdImpl;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

@JacksonStdImpl
public class ObjectArraySerializer
    extends ArraySerializerBase<Object[]>
    implements ResolvableSerializer
{
    /**
     * Declared type of contained elements.
     */
    public final JavaType elementType;

    /**
     * Whether the element serializer is looked up once, when resolving.
     */
    public final boolean staticTyping;

    /**
     * Serializer used for every element, once it is known.
     */
    public ValueSerializer<Object> valueSerializer;

    /**
     * Serializers found so far for the runtime classes of the elements.
     */
    public SerializerCache dynamicSerializers;

    /**
     * The field elementType stores the declared element type elemType. The per-class cache
     * always starts empty.
     */
    public ObjectArraySerializer(JavaType elemType, boolean staticTyping,
            TypeSerializer vts, BeanProperty property,
            ValueSerializer<Object> elementSerializer)
    {
        // Registers Object[] as the handled type with the base class, along with the type
        // serializer and property.
        super(Object[].class, vts, property);
        this.elementType = elemType;
        this.staticTyping = staticTyping;
        // Every new instance, including copies made by _withValueTypeSerializer, starts with an
        // empty per-class cache.
        dynamicSerializers = SerializerCache.Empty.INSTANCE;
        valueSerializer = elementSerializer;
    }

    @Override
    public void resolve(SerializerProvider provider)
    {
        // if static typing is needed, and serializer not yet found, need to fetch it
        if (staticTyping && valueSerializer == null) {
            // Looks up the declared element type once, so every element later shares this
            // serializer regardless of its runtime class.
            valueSerializer = provider.findValueSerializerForType(elementType, beanProperty);
        }
    }

    @Override
    public ContainerSerializerBase<?> _withValueTypeSerializer(TypeSerializer vts)
    {
        // Passes the current valueSerializer along, so a copy that already has one is not looked
        // up again by resolve.
        return new ObjectArraySerializer(elementType, staticTyping, vts, beanProperty,
                valueSerializer);
    }

    @Override
    public void serializeContents(Object value, JsonGenerator gen,
            SerializerProvider provider)
        throws IOException
    {
        Object[] values = (Object[]) value;
        final int len = values.length;
        // An empty array writes no elements and touches no cache.
        if (len == 0) {
            return;
        }
        // A fixed serializer wins over the typed path; serializeContentsUsing applies the type
        // serializer itself when one is set.
        if (valueSerializer != null) {
            serializeContentsUsing(values, gen, provider, valueSerializer);
            return;
        }
        if (valueTypeSerializer != null) {
            serializeTypedContents(values, gen, provider);
            return;
        }
        // Declared outside the try so the catch can name the failing element and index.
        int i = 0;
        Object elem = null;
        try {
            // Lookups in this loop use this snapshot; entries added during the call are stored in
            // the field for later calls.
            final SerializerCache serializers = dynamicSerializers;

            for (; i < len; ++i) {
                elem = values[i];
                if (elem == null) {
                    provider.defaultSerializeNull(gen);
                } else {
                    Class<?> cc = elem.getClass();
                    ValueSerializer<Object> serializer = serializers.serializerFor(cc);
                    if (serializer == null) {
                        // Nope, need to register it...
                        if (elementType.hasGenericTypes()) {
                            SerializerCache.SerializerAndMap result = serializers.findAndAddSerializerForType(
                                    provider.constructSpecializedType(elementType, cc), provider, beanProperty);
                            SerializerCache sc = result.map;
                            // Adding may return a new cache object; it is stored back only when it
                            // differs.
                            if (serializers != sc) {
                                dynamicSerializers = sc;
                            }
                            serializer = result.serializer;
                        } else {
                            SerializerCache.SerializerAndMap result = serializers.findAndAddSerializer(cc, provider, beanProperty);
                            SerializerCache sc = result.map;
                            if (serializers != sc) {
                                dynamicSerializers = sc;
                            }
                            serializer = result.serializer;
                        }
                    }
                    serializer.serialize(elem, gen, provider);
                }
            }
        } catch (IOException ioe) {
            // I/O errors from the generator pass through unwrapped.
            throw ioe;
        } catch (Exception e) {
            Throwable cause = e;
            // Strips reflection wrappers so the real cause is reported; a wrapper with no cause
            // stops the unwrapping.
            while (cause instanceof InvocationTargetException && cause.getCause() != null) {
                cause = cause.getCause();
            }
            // Errors such as OutOfMemoryError are rethrown as they are rather than turned into a
            // mapping exception.
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            // Wraps with the element and its index, e.g. a failure on values[3] gives a path entry
            // for index 3.
            throw JsonMappingException.wrapWithPath(cause, elem, i);
        }
    }

    /**
     * Used when elements need type info and no fixed serializer exists; unlike the untyped loop,
     * lookup always goes by runtime class without specializing a generic declared type.
     */
    private void serializeTypedContents(Object[] value, JsonGenerator gen,
            SerializerProvider provider) throws IOException
    {
        Object elem = null;
        final TypeSerializer typeSer = valueTypeSerializer;
        final SerializerCache serializers = dynamicSerializers;
        final int len = value.length;
        for (int i = 0; i < len; ++i) {
            try {
                elem = value[i];
                if (elem == null) {
                    provider.defaultSerializeNull(gen);
                } else {
                    Class<?> cc = elem.getClass();
                    ValueSerializer<Object> serializer = serializers.serializerFor(cc);
                    if (serializer == null) {
                        // Nope, need to register it...
                        SerializerCache.SerializerAndMap result = serializers.findAndAddSerializer(cc, provider, beanProperty);
                        serializer = result.serializer;
                        SerializerCache sc = result.map;
                        if (serializers != sc) {
                            dynamicSerializers = sc;
                        }
                    }
                    serializer.serializeWithType(elem, gen, provider, typeSer);
                }
            } catch (IOException ioe) {
                throw ioe;
            } catch (Exception e) {
                Throwable cause = e;
                while (cause instanceof InvocationTargetException && cause.getCause() != null) {
                    cause = cause.getCause();
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw JsonMappingException.wrapWithPath(cause, elem, i);
            }
        }
    }

    /**
     * Applies one serializer to every non-null element, adding type info only when a value type
     * serializer is set; nulls always go to the provider's null handling.
     */
    private void serializeContentsUsing(Object[] value, JsonGenerator gen,
            SerializerProvider provider, ValueSerializer<Object> ser)
        throws IOException
    {
        final int len = value.length;
        TypeSerializer typeSer = valueTypeSerializer;
        Object elem = null;
        for (int i = 0; i < len; ++i) {
            try {
                elem = value[i];
                if (elem == null) {
                    provider.defaultSerializeNull(gen);
                } else if (typeSer == null) {
                    ser.serialize(elem, gen, provider);
                } else {
                    ser.serializeWithType(elem, gen, provider, typeSer);
                }
            } catch (IOException ioe) {
                throw ioe;
            } catch (Exception e) {
                Throwable cause = e;
                while (cause instanceof InvocationTargetException && cause.getCause() != null) {
                    cause = cause.getCause();
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw JsonMappingException.wrapWithPath(cause, elem, i);
            }
        }
    }
}
