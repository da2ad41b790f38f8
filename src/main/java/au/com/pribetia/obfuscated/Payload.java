package au.com.pribetia.obfuscated;

/**
 * What comes with a message to MessageDispatcher.handle; in the JSON copy, the role that
 * TypeSerializer fills.
 */
public interface Payload {
}
