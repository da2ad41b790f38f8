/*
 * Marker interface with no methods.
 */
package au.com.pribetia.obfuscated;

public interface RecorderService {
}
