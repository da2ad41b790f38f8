package au.com.pribetia.obfuscated;

import au.com.pribetia.wirelesstiming.event.AcknowledgementMessage;
import au.com.pribetia.wirelesstiming.event.SyncClocksResponse;
import au.com.pribetia.wirelesstiming.event.WTPong;

import de.greenrobot.event.EventBus;

/**
 * Sends the messages that need an answer from the Recorder and keeps each one until it is
 * acknowledged or cancelled. The Resender sends it again when its answer is overdue
 * (MessageFailedEvent with the attempts left) and gives up after the last attempt
 * (MaxAttemptsEvent). A send without a connection drops the message and posts RecorderEvent.
 */
public final class ReliableSender {
    /** How long to wait for the answer to one send. */
    public static final long ACK_TIMEOUT_MILLIS = 2000;
    /** Sends of one message, the first one included. */
    public static final int MAX_ATTEMPTS = 3;

    public final TaggedLogger logger;
    /** When false a message is sent once and given up when its answer is overdue. */
    public final boolean resendUnacknowledged;
    public final SendCommandCollection queuedMessages;
    public final Resender resender = new Resender();
    public final Object eventSubscriber = new EventsSubscriber();

    public ReliableSender(TaggedLogger logger, boolean resendUnacknowledged) {
        this.logger = logger;
        this.resendUnacknowledged = resendUnacknowledged;
        this.queuedMessages = new SendCommandCollection(logger);
    }

    /**
     * Sends the message now and keeps it until answered; a message held under the same id is
     * replaced.
     */
    public void send(Message message, MessageRecipient target) {
        Object failure;
        synchronized (this) {
            // Removing the held message first means only the new send is tracked under this id.
            if (queuedMessages.unacknowledged.containsKey(message.messageId)) {
                queuedMessages.removeMessage(message.messageId);
            }
            failure = attempt(message, target, 0);
        }
        // Events are posted only after the lock is released, so subscribers never run while this
        // sender is locked.
        post(failure);
    }

    /**
     * Stores the message before writing it, so an answer that arrives at once finds it. Returns
     * the RecorderEvent to post when there is no connection, else null.
     */
    private Object attempt(Message message, MessageRecipient target, int nrPreviousAttempts) {
        // The command is stored before the write. For a first send, nrPreviousAttempts 0 gives
        // nrSendAttempts 1, due at now + 2000 ms.
        queuedMessages.storeAwaitingAck(new SendCommand(message.messageId, message,
                System.currentTimeMillis() + ACK_TIMEOUT_MILLIS, nrPreviousAttempts + 1, target, target.toString()));
        try {
            target.send(message, nrPreviousAttempts);
        } catch (NotConnectedException e) {
            // Removing the command means the Resender never resends a message that was not
            // written.
            queuedMessages.removeMessage(message.messageId);
            logger.log("#send not connected - dropped message=" + message);
            return new RecorderEvent(message, e);
        } catch (RuntimeException e) {
            // Removes the command for the same reason, then passes the exception on to the caller.
            queuedMessages.removeMessage(message.messageId);
            throw e;
        }
        // Wakes the Resender so it works out its wait again, since the new command may be due
        // before the one it was waiting for.
        synchronized (resender) {
            resender.notifyAll();
        }
        return null;
    }

    /**
     * Called by the Resender when the answer to the command is overdue.
     */
    public void onAnswerOverdue(SendCommand command) {
        Object failure = null;
        Object resendFailure = null;
        synchronized (this) {
            // Answered, cancelled or replaced since the Resender looked at it.
            if (queuedMessages.unacknowledged.get(command.messageId) != command) {
                return;
            }
            queuedMessages.removeMessage(command.messageId);
            // With resending, the answer to the first send being overdue leaves 3 - 1 = 2
            // attempts, and the third leaves 0. Without resending, 1 - 1 = 0, so the first overdue
            // answer gives up.
            int attemptsLeft = (resendUnacknowledged ? MAX_ATTEMPTS : 1) - command.nrSendAttempts;
            logger.log("#onAnswerOverdue attemptsLeft=" + attemptsLeft + " command=" + command);
            if (attemptsLeft <= 0) {
                failure = new MaxAttemptsEvent(command.message);
            } else {
                failure = new MessageFailedEvent(command.message, attemptsLeft);
                resendFailure = attempt(command.message, command.recipient, command.nrSendAttempts);
            }
        }
        // MessageFailedEvent is always posted before any RecorderEvent from the resend.
        post(failure);
        post(resendFailure);
    }

    /**
     * Forgets the message with this id, if it is held.
     */
    public synchronized void drop(long messageId, Object reason) {
        if (queuedMessages.unacknowledged.containsKey(messageId)) {
            queuedMessages.removeMessage(messageId);
            logger.log("#drop messageId=" + messageId + " reason=" + reason);
        }
    }

    private static void post(Object event) {
        if (event != null) {
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Drops a held message on its answer or on its cancellation.
     */
    public final class EventsSubscriber {
        public void onEvent(AcknowledgementMessage event) {
            drop(event.acknowledgedMessageId, event);
        }

        public void onEvent(SyncClocksResponse event) {
            drop(event.acknowledgedMessageId, event);
        }

        public void onEvent(WTPong event) {
            // A pong answers the ping that has its id.
            drop(event.pingMessageId, event);
        }

        public void onEvent(CancelMessageEvent event) {
            drop(event.messageId, event);
        }
    }

    /**
     * Waits on itself until the first held message is due, then hands it to onAnswerOverdue. Runs
     * until running is cleared and it is notified.
     */
    public final class Resender implements Runnable {
        public boolean running;

        @Override
        public void run() {
            logger.log("#run Resender started");
            while (true) {
                SendCommand due;
                synchronized (this) {
                    if (!running) {
                        break;
                    }
                    SendCommand next = queuedMessages.peekNext();
                    // An empty queue gives 0, and wait(0) waits until notified. For example, a
                    // command due in 500 ms gives wait(500).
                    long waitMillis = next == null ? 0 : next.nextTimeout - System.currentTimeMillis();
                    if (next == null || waitMillis > 0) {
                        try {
                            // wait(0) waits until notified.
                            wait(waitMillis);
                        } catch (InterruptedException e) {
                            // An interrupt stops the thread, and running is cleared to record
                            // that.
                            running = false;
                            break;
                        }
                        continue;
                    }
                    due = next;
                }
                // This is called outside the Resender's lock. onAnswerOverdue takes the sender's
                // lock, and attempt() then locks the Resender. Holding the Resender's lock here
                // would take the two locks in the opposite order and could deadlock.
                onAnswerOverdue(due);
            }
            logger.log("#run Resender finished");
        }

        @Override
        public String toString() {
            return "Resender{running=" + running + '}';
        }
    }
}
