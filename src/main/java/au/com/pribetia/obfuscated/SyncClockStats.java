package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Stats of one clock sync (SyncClocksCompletedEvent, and the "stats" sent to the Recorder in EndOSyncEvent).
 * The margin of error is half the shortest round trip; minRoundTripMillis is -1 when no response came.
 */
public final class SyncClockStats {
    public final int nrRequests;
    public final int nrResponses;
    /**
     * This is -1 with no response, so check nrResponses before halving it. For example, a 40 ms
     * round trip gives a 20 ms margin.
     */
    public final long minRoundTripMillis;
    public final boolean marginIsAcceptable;

    public SyncClockStats(@JsonProperty("nrRequests") int nrRequests,
                          @JsonProperty("nrResponses") int nrResponses,
                          @JsonProperty("minRoundTripMillis") long minRoundTripMillis,
                          @JsonProperty("marginIsAcceptable") boolean marginIsAcceptable) {
        this.nrRequests = nrRequests;
        this.nrResponses = nrResponses;
        this.minRoundTripMillis = minRoundTripMillis;
        this.marginIsAcceptable = marginIsAcceptable;
    }

    @Override
    public String toString() {
        return "SyncClockStats{nrRequests=" + nrRequests + ", nrResponses=" + nrResponses
                + ", minRoundTripMillis=" + minRoundTripMillis + ", marginIsAcceptable=" + marginIsAcceptable + '}';
    }
}
