package au.com.pribetia.obfuscated;

/**
 * The client-type specific part of the timing service (starter, timekeeper or display), created
 * and destroyed with WTServiceImpl, that turns a timing input into the message its client sends.
 */
public interface ClientController {

    /**
     * Paired with onDestroy; both follow WTServiceImpl's lifecycle.
     */
    void onCreate();

    void onDestroy();

    /**
     * Handles a timing input (a volume key, a headset signal or a retry) made at localTimeMillis,
     * device epoch time; audioLevel is the signal level 0-100 of an audio input, else null.
     */
    void handleTimingAction(long localTimeMillis, Integer audioLevel);
}
