package au.com.pribetia.obfuscated;

/**
 * Holds the current version of the WTServer protocol.
 */
public final class ProtocolVersions {

	/**
	 * Every user of CURRENT_VERSION picks up a change made here.
	 */
	public static final ApiVersion CURRENT_VERSION = ApiVersion.Version_2;
	
}
