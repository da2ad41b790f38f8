package au.com.pribetia.obfuscated;

/**
 * What a ValueResolver produces.
 */
public abstract class ResolvedValue {
}
