/*
 * Key for ordering scheduled commands. compareTo sorts by nextTimeout first, so the earliest due
 * command comes first, and breaks ties on messageId. Two keys compare as 0 only when both fields
 * match, which agrees with equals and hashCode, so commands due at the same time stay distinct in
 * a sorted collection.
 */
package au.com.pribetia.obfuscated;

/**
 * Orders scheduled commands by due time, then by message id.
 */
public final class ScheduleKey implements Comparable<ScheduleKey> {
    public final long messageId;
    public final long nextTimeout;

    public ScheduleKey(long messageId, long nextTimeout) {
        this.messageId = messageId;
        this.nextTimeout = nextTimeout;
    }

    @Override
    public int compareTo(ScheduleKey other) {
        // Compares with < rather than subtracting, so timeouts far apart cannot overflow an int
        // result; e.g. 100 against 250 gives -1.
        if (nextTimeout != other.nextTimeout) {
            return nextTimeout < other.nextTimeout ? -1 : 1;
        }
        return messageId < other.messageId ? -1 : (messageId == other.messageId ? 0 : 1);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ScheduleKey)) return false;
        ScheduleKey that = (ScheduleKey) o;
        return messageId == that.messageId && nextTimeout == that.nextTimeout;
    }

    @Override
    public int hashCode() {
        // Folds each long's high 32 bits into its low 32 bits with XOR, as Long.hashCode does,
        // then combines the two with 31, so equal keys give equal hashes.
        return (int) (messageId ^ (messageId >>> 32)) * 31 + (int) (nextTimeout ^ (nextTimeout >>> 32));
    }

    @Override
    public String toString() {
        return "ScheduleKey{messageId=" + messageId + ", nextTimeout=" + nextTimeout + '}';
    }
}
