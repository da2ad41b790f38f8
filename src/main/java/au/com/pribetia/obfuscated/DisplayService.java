package au.com.pribetia.obfuscated;

/**
 * The display client's service; only its name is used, as DisplayConfigPublisher's log tag.
 */
public final class DisplayService {
}
