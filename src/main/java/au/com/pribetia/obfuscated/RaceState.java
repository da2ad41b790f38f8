package au.com.pribetia.obfuscated;

/**
 * State of a race as the Recorder reports it, in lifecycle order. The JSON carries the names.
 */
public enum RaceState {
    /**
     * The names are the JSON values; renaming a constant breaks reading the Recorder's messages.
     */
    Unmarshalled, Marshalled, Started, RaceFinalised
}
