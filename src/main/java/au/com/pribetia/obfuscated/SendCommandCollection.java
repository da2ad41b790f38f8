/*
 * Tracks outgoing commands in three maps: a TreeMap ordered by ScheduleKey, and two maps keyed by
 * messageId, one for unsent commands and one for commands awaiting acknowledgement.
 * storeAwaitingAck fills the scheduled and unacknowledged maps, peekNext reads the lowest
 * scheduled key, and removeMessage clears an id from all three. Each method locks the instance.
 */
package au.com.pribetia.obfuscated;

import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public final class SendCommandCollection {
  public final NavigableMap<ScheduleKey, SendCommand> scheduled = new TreeMap<>();
  public final Map<Long, SendCommand> unsent = new HashMap<>();
  public final Map<Long, SendCommand> unacknowledged = new HashMap<>();
  public final TaggedLogger logger;

  public SendCommandCollection(final TaggedLogger logger) {
    this.logger = logger;
  }

  public synchronized void storeAwaitingAck(final SendCommand command) {
    // A duplicate is logged with a stack trace but still stored, replacing the earlier
    // unacknowledged entry.
    if (unacknowledged.containsKey(command.messageId)) {
      AppLog.warn(logger.tag, "MessageCollection asked to store duplicate requiring ACK : " + command, new IllegalStateException());
    }
    final ScheduleKey scheduleKey = new ScheduleKey(command.messageId, command.nextTimeout);
    scheduled.put(scheduleKey, command);
    unacknowledged.put(command.messageId, command);
  }

  public synchronized SendCommand peekNext() {
    // Takes the lowest key in the map's ordering and leaves the entry in place; an empty map gives
    // null.
    final Map.Entry<ScheduleKey, SendCommand> next = scheduled.firstEntry();
    if (next == null) {
      return null;
    }
    return next.getValue();
  }

  /**
   * Removes the message with the given messageId from the three collections maintained here for tracking outgoing messages.
   *
   * @param messageId The message identifier
   * @return the message that was removed from the collections
   */
  public synchronized SendCommand removeMessage(long messageId) {
    // If an id is in both maps, the unsent command is the one returned.
    final SendCommand removed = unsent.containsKey(messageId) ? unsent.get(messageId) : unacknowledged.get(messageId);
    unsent.remove(messageId);
    unacknowledged.remove(messageId);
    if (removed != null) {
      // The key is rebuilt from the id and the command's current nextTimeout, so the scheduled
      // entry is removed only if this key equals the one stored.
      final ScheduleKey scheduleKey = new ScheduleKey(messageId, removed.nextTimeout);
      scheduled.remove(scheduleKey);
    } else {
      logger.log("#removeMessage could not find MessageMap entry for messageId=" + messageId);
    }
    return removed;
  }

  @Override
  public synchronized String toString() {
    return LogMessageBuilder.newBuilder("SendCommandCollection{unsent=")
                            .append(unsent).append(" unacknowledged=").append(unacknowledged).append('}')
                            .toString();
  }
}
