package au.com.pribetia.obfuscated;

/**
 * Named snapshots of the EventRouter. IDLE (no race known) is where it starts and what the service resets it to.
 */
public final class RouterState {
    /**
     * One shared instance: every reset to IDLE uses this same snapshot.
     */
    public static final RaceSnapshot IDLE = new RaceSnapshot(RaceState.Unmarshalled, null, null, null, 0);
}
