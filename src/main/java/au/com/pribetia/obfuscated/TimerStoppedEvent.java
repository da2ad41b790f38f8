/*
 * Stateless event whose toString returns a fixed label with empty braces.
 */
package au.com.pribetia.obfuscated;

public final class TimerStoppedEvent
{
    public TimerStoppedEvent()
    {
    }

    @Override
    public String toString()
    {
        return "TimerStoppedEvent{" + "}";
    }
}
