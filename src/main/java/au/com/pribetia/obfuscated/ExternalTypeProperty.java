/*
 * Type deserializer for the external-property inclusion style: the type id is read from a sibling
 * property whose name is stored here, while id resolution and the default implementation come from
 * TypeDeserializerBase.
 */
package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

public class ExternalTypeProperty extends TypeDeserializerBase {

	public final String propertyName;

	public ExternalTypeProperty(JavaType commonType, TypeIdResolver idResolver, BeanProperty property, Class<?> defaultImpl, String propertyName) {
		super(commonType, idResolver, property, defaultImpl);

		this.propertyName = propertyName;
	}

	@Override
	public String getPropertyName() {
		return propertyName;
	}

	@Override
	public JsonTypeInfo.As getTypeInclusion() {
		return JsonTypeInfo.As.EXTERNAL_PROPERTY;
	}
}
