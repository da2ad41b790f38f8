package au.com.pribetia.obfuscated;

/**
 * Marker of the values that can write themselves as JSON.
 */
public interface JsonSerializable {
}
