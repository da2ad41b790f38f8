package au.com.pribetia.obfuscated;

/**
 * Type variable bindings used to resolve a member's generic type.
 */
public abstract class TypeResolver {
}
