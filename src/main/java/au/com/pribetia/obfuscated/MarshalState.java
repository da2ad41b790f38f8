/*
 * Lists three marshalling states, from not yet marshalled to completed.
 */
package au.com.pribetia.obfuscated;

public enum MarshalState
{
    NotYetMarshalled,
    InProgress, Completed
}
