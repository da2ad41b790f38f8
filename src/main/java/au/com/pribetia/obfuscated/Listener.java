package au.com.pribetia.obfuscated;

/**
 * Marker of the objects that are handed messages.
 */
public interface Listener {
}
