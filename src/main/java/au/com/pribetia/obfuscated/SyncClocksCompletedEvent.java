/*
 * Carries the result of a clock sync: the offset, its statistics, and whether the margin was
 * acceptable.
 */
package au.com.pribetia.obfuscated;

public final class SyncClocksCompletedEvent {
  public final ClockOffset offset;
  public final SyncClockStats stats;

  public final boolean marginIsAcceptable;

  public SyncClocksCompletedEvent(ClockOffset offset, SyncClockStats stats) {
    this.offset = offset;
    this.stats = stats;
    // The flag is copied from stats at construction, so stats must not be null.
    this.marginIsAcceptable = stats.marginIsAcceptable;
  }

  @Override
  public String toString() {
    return LogMessageBuilder.newBuilder("SyncClocksCompletedEvent{offset=")
      .append(offset)
      .append(", stats=").append(stats)
      .append('}')
      .toString();
  }
}
