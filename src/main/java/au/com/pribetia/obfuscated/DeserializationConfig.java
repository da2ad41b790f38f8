package au.com.pribetia.obfuscated;

/**
 * Settings of a read.
 */
public abstract class DeserializationConfig {
}
