package au.com.pribetia.obfuscated;

/**
 * Handler of the values of one type, as HandlerRegistry keeps them.
 */
public interface TypeHandler {
}
