package au.com.pribetia.obfuscated;

/**
 * Type of a race's event (Race, RaceDetail). No constant is referenced by the app, so none is listed.
 */
public enum EventType {
}
