package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.databind.DeserializationContext;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Collects, per external property, its type id and its buffered value in whatever order they
 * arrive, and sets the property once both are present.
 */
public class ExternalTypeHandler
{
	public final ExternalProperty[] properties;
	public final HashMap<String, Integer> propertyIndex;

	/**
	 * Actual type id values from the input
	 */
	public final String[] typeIds;

	/**
	 * Values for the "external property", if found from the input
	 */
	public final TokenBuffer[] buffers;

	/*
	/**********************************************************
	/* Construction
	/**********************************************************
	 */

	public ExternalTypeHandler(ExternalProperty[] properties,
			HashMap<String, Integer> propertyIndex,
			String[] typeIds, TokenBuffer[] buffers) {
		super();
		this.properties = properties;
		this.propertyIndex = propertyIndex;
		this.typeIds = null;
		this.buffers = null;
	}

	/**
	 * Per-parse copy: shares the property table and name index, with fresh empty arrays one slot
	 * per property.
	 */
	public ExternalTypeHandler(ExternalTypeHandler h)
	{
		properties = h.properties;
		propertyIndex = h.propertyIndex;
		int len = properties.length;
		typeIds = new String[len];
		buffers = new TokenBuffer[len];
	}

	/*
	/**********************************************************************
	/* Helper classes
	/**********************************************************************
	 */

	public final static class ExternalProperty
	{
		public final SettableBeanProperty property;
		public final String typeIdName;

		public ExternalProperty(SettableBeanProperty p, String typePropertyName) {
			property = p;
			this.typeIdName = typePropertyName;
		}
	}

	/**
	 * Holds the collected external properties and their indexes.
	 */
	public static class Builder
	{
		public final ArrayList<ExternalProperty> externalProperties = new ArrayList<>();
		public final HashMap<String, Integer> propertyIndexMap = new HashMap<>();


	}

	/*
	/**********************************************************
	/* Public API: handling of external properties
	/**********************************************************
	 */

	@SuppressWarnings("resource")
	public final void deliverBufferedValue(JsonParser p, DeserializationContext ctxt,
			Object bean, int index) {
		TokenBuffer tb = new TokenBuffer(p.getCodec());
		tb.writeStartArray();
		// the only tricky thing here is that we have a copy of the stream up
		// til now, but we haven't passed that to parser yet. so we need to handle
		// that too
		tb.writeString(typeIds[index]);

		// Requires both typeIds[index] and buffers[index] to be set; a null buffer fails here.
		JsonParser p2 = buffers[index].asParser(p);
		p2.nextToken();
		tb.copyCurrentStructure(p2);
		tb.writeEndArray();
		JsonParser p3 = tb.asParser(p);
		p3.nextToken();
		properties[index].property.deserializeAndSet(p3, ctxt, bean);
	}

	public Object complete(JsonParser p, DeserializationContext ctxt, Object bean)
			
	{
		// Runs after the input is read: value without type id fails, type id without value fails,
		// neither is skipped, both are delivered.
		for (int i = 0, len = properties.length; i < len; ++i) {
			String typeId = typeIds[i];
			if (typeId == null) {
				// let's see if we hvae buffered a value; perhaps type id was after value?
				if (buffers[i] != null) {
					/* careful: null value is only ok if we have something like
					 * property name; but not for type id...
					 */
					throw sneakyThrow(ctxt.mappingException("Missing external type id property '"+properties[i].typeIdName+"'"));
				}
			} else {
				if (buffers[i] == null) {
					SettableBeanProperty prop = properties[i].property;
					throw sneakyThrow(ctxt.mappingException("Missing property '"+prop.name+"' for external type id '"+properties[i].typeIdName));
				}
				deliverBufferedValue(p, ctxt, bean, i);
			}
		}
		return bean;
	}

	/**
	 * @return true if the property was one of the external properties, false otherwise
	 */
	public boolean handlePropertyValue(JsonParser p, DeserializationContext ctxt,
			String propName, Object bean) {
		/* Ok: kind of complicate... by default, we just buffer things.
		 * But: if we have all required ids (or missing ones don't matter),
		 * we'll also immediately handle it.
		 */
		Integer I = propertyIndex.get(propName);
		// Not an external property name; the caller handles it as usual.
		if (I == null) {
			return false;
		}
		int index = I.intValue();
		boolean canDeserialize = false;
		// A type id and its value share one index; comparing with typeIdName tells which half
		// arrived.
		if (propName.equals(properties[index].typeIdName)) {
			typeIds[index] = p.getText();
			p.skipChildren();
			/* also need to consider case of missing POJO; can happen when
			 * type id is Visible (or otherwise exposed via property)
			 */
			if (bean != null && buffers[index] != null) {
				canDeserialize = true;
			}
		} else { // just a regular property value; need to buffer
			TokenBuffer tb = new TokenBuffer(p.getCodec());
			tb.copyCurrentStructure(p);
			buffers[index] = tb;
			// but do we have the type id yet? If so, can handle
			if (bean != null && typeIds[index] != null) {
				canDeserialize = true;
			}
		}
		if (canDeserialize) {
			deliverBufferedValue(p, ctxt, bean, index);
			// clear stored data, to avoid deliver twice
			typeIds[index] = null;
			buffers[index] = null;
		}
		// True also when the value was only buffered.
		return true;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
