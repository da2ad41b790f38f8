package au.com.pribetia.obfuscated;

/**
 * Session with a serializer for null values.
 */
public abstract class DefaultSession extends Session {
    /**
     * This class doesn't set it; it stays null until assigned.
     */
    public BaseSerializer nullSerializer;
}
