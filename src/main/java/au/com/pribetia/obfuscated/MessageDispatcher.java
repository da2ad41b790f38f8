package au.com.pribetia.obfuscated;

/**
 * Interface for classes that can dispatch messages.
 */
public interface MessageDispatcher extends Listener
{
    /**
     * Called for each incoming message together with its session and payload.
     */
    public void handle(Message message, Session session, Payload payload);
}
