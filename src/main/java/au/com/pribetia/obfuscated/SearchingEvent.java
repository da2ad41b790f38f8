/*
 * Stateless event; toString returns a fixed label.
 */
package au.com.pribetia.obfuscated;

public final class SearchingEvent
{
    @Override
    public String toString()
    {
        return "StartedLocatingRecorder{}";
    }
}
