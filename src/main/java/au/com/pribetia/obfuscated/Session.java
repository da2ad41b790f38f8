package au.com.pribetia.obfuscated;

/**
 * Session of one write: finds the serializer for a class.
 */
public abstract class Session {
    /**
     * Finds the serializer for type when writing property.
     */
    public abstract BaseSerializer findSerializer(Class<?> type, boolean cache, BeanProperty property);
}
