package au.com.pribetia.obfuscated;

/**
 * Type handler whose type id is read from a sibling property named propertyName, not from inside
 * the value.
 */
public class ExternalTypeProperty extends ValueCodecBase {

	public final String propertyName;

	public ExternalTypeProperty(JavaType commonType, TypeIdResolver idResolver, BeanProperty property, Class<?> defaultImpl, String propertyName) {
		super(commonType, idResolver, property, defaultImpl);

		this.propertyName = propertyName;
	}

	@Override
	public String getTypeId() {
		return propertyName;
	}

	@Override
	public TypeInfo.Inclusion getInclusion() {
		return TypeInfo.Inclusion.EXTERNAL_PROPERTY;
	}
}
