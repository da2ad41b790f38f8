/*
 * Fieldless type whose toString prints only its name and empty braces.
 */
package au.com.pribetia.obfuscated;

public final class AudioInputDisconnected {
	@Override
	public String toString() {
		return "AudioInputDisconnected{}";
	}
}
