/*
 * Tests ReliableSender on its own, without the app. A fresh sender is paired with a Recipient that
 * records each write, or throws NotConnectedException while offline. A Reports subscriber collects
 * the failure events posted on the default EventBus. The sender's eventSubscriber is registered on
 * the bus as well, so posted acknowledgements, responses, pongs and cancels reach it and drop held
 * messages. The resender runs on a thread only in the resend test, and tearDown clears running and
 * wakes it. Queue contents are always read while holding sender.queuedMessages.
 */
package au.com.pribetia.obfuscated;

import au.com.pribetia.wirelesstiming.AppHarness;
import au.com.pribetia.wirelesstiming.event.AcknowledgementMessage;
import au.com.pribetia.wirelesstiming.event.ClientConfigRequest;
import au.com.pribetia.wirelesstiming.event.RaceStarted;
import au.com.pribetia.wirelesstiming.event.SyncClocksRequest;
import au.com.pribetia.wirelesstiming.event.SyncClocksResponse;
import au.com.pribetia.wirelesstiming.event.WTPing;
import au.com.pribetia.wirelesstiming.event.WTPong;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules the senders keep: when and how often an unanswered message is resent, what drops it, what a send without a connection reports. */
@RunWith(RobolectricTestRunner.class)
public class ReliableSenderTest {

    private final AppHarness h = new AppHarness(System.out);
    private final ReliableSender sender = new ReliableSender(new TaggedLogger("WT.ReliableSender"), true);
    private final Recipient recipient = new Recipient();
    private final Reports reports = new Reports();

    /** Records each write (its time and the attempts before it); throws NotConnectedException while offline. */
    private static final class Recipient implements MessageRecipient {
        /**
         * Copy-on-write, as the resender's thread may append to these lists while the test thread
         * reads them.
         */
        final List<Long> times = new CopyOnWriteArrayList<Long>();
        final List<Integer> previousAttempts = new CopyOnWriteArrayList<Integer>();
        final List<Message> written = new CopyOnWriteArrayList<Message>();
        /**
         * volatile, so a change made on the test thread is seen by whichever thread calls send.
         */
        volatile boolean offline;

        /**
         * Returns the time of the write. When offline it throws before recording anything, so the
         * lists hold only writes that went through.
         */
        @Override public Long send(Message message, int nrPreviousAttempts) throws NotConnectedException {
            if (offline) {
                throw new NotConnectedException();
            }
            long now = System.currentTimeMillis();
            times.add(now);
            previousAttempts.add(nrPreviousAttempts);
            written.add(message);
            return now;
        }
    }

    /**
     * Public class with public onEvent methods, the naming that this EventBus uses to find
     * subscriber methods.
     */
    public static final class Reports {
        public final List<Object> events = new CopyOnWriteArrayList<Object>();

        public void onEvent(MessageFailedEvent e) {
            events.add(e);
        }

        public void onEvent(MaxAttemptsEvent e) {
            events.add(e);
        }

        public void onEvent(RecorderEvent e) {
            events.add(e);
        }
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(reports);
        // Registered so that answers and cancels posted on the bus reach the sender.
        EventBus.getDefault().register(sender.eventSubscriber);
    }

    @After
    public void tearDown() throws Exception {
        // Under the resender's monitor, running is cleared and any thread waiting on that monitor
        // is woken, so it can see the change.
        synchronized (sender.resender) {
            sender.resender.running = false;
            sender.resender.notifyAll();
        }
        h.stop();
    }

    @Test
    public void unansweredMessageIsResentWhenDueUntilItsAttemptsRunOut() throws Exception {
        // Set before the thread starts, so the resender's loop does not end at once.
        synchronized (sender.resender) {
            sender.resender.running = true;
        }
        new Thread(sender.resender).start();
        RaceStarted start = new RaceStarted(41, 3, 1000L, null);
        sender.send(start, recipient);
        assertTrue(h.waitUntil(() -> reports.events.stream().anyMatch(e -> e instanceof MaxAttemptsEvent), 30000));

        // Three writes in all: the first with 0 previous attempts, then two resends with 1 and 2.
        assertEquals(Arrays.asList(0, 1, 2), recipient.previousAttempts);
        for (int i = 1; i < recipient.times.size(); i++) {
            long gap = recipient.times.get(i) - recipient.times.get(i - 1);
            // Each resend comes no sooner than the acknowledgement timeout, with 50 ms of slack
            // for timing.
            assertTrue("resent after " + gap + " ms", gap >= ReliableSender.ACK_TIMEOUT_MILLIS - 50);
        }
        // The events come in order: two MessageFailedEvents with 2 and then 1 attempts left, then
        // a MaxAttemptsEvent carrying the very message that was sent.
        MessageFailedEvent first = (MessageFailedEvent) reports.events.get(0);
        MessageFailedEvent second = (MessageFailedEvent) reports.events.get(1);
        assertEquals(2, first.nrAttemptsLeft);
        assertEquals(1, second.nrAttemptsLeft);
        assertEquals(3, reports.events.size());
        assertSame(start, ((MaxAttemptsEvent) reports.events.get(2)).message);
        // Once its attempts run out, the message is gone from both the unacknowledged map and the
        // schedule.
        synchronized (sender.queuedMessages) {
            assertTrue(sender.queuedMessages.unacknowledged.isEmpty());
            assertTrue(sender.queuedMessages.scheduled.isEmpty());
        }
    }

    @Test
    public void answerOrCancelDropsTheHeldMessage() {
        sender.send(new RaceStarted(1, 3, 1000L, null), recipient);
        sender.send(new SyncClocksRequest(2), recipient);
        sender.send(new WTPing(3, 1000L, true), recipient);
        sender.send(new RaceStarted(4, 3, 1000L, null), recipient);
        sender.send(new RaceStarted(5, 3, 1000L, null), recipient);
        // Each answer names the message it answers by id: the acknowledgement answers 1, the
        // clocks response 2 and the pong 3, while the cancel names 4 directly. Only 5 stays held,
        // with a single schedule entry.
        EventBus.getDefault().post(new AcknowledgementMessage(100, 1));
        EventBus.getDefault().post(new SyncClocksResponse(101, 5000L, 2));
        EventBus.getDefault().post(new WTPong(102, 3, 1000L, 5000L));
        EventBus.getDefault().post(new CancelMessageEvent(4));
        synchronized (sender.queuedMessages) {
            // The keys are Long message ids, hence 5L.
            assertEquals(Arrays.asList(5L), Arrays.asList(sender.queuedMessages.unacknowledged.keySet().toArray()));
            assertEquals(1, sender.queuedMessages.scheduled.size());
        }
    }

    @Test
    public void dispatchHoldsOnlyWhatTheRecorderAnswersAndReportsASendWithoutConnection() {
        // The dispatcher writes every message to the recipient but holds only some of them: the
        // RaceStarted is held and the ClientConfigRequest is not.
        DispatchingSender dispatch = new DispatchingSender(sender, recipient);
        RaceStarted start = new RaceStarted(1, 3, 1000L, null);
        ClientConfigRequest register = new ClientConfigRequest(2, null, null);
        dispatch.send(start);
        dispatch.send(register);
        assertEquals(Arrays.asList(start, register), recipient.written);
        synchronized (sender.queuedMessages) {
            assertEquals(Arrays.asList(1L), Arrays.asList(sender.queuedMessages.unacknowledged.keySet().toArray()));
        }

        // While offline, each send fails with NotConnectedException and the dispatcher posts a
        // RecorderEvent for it. Nothing new is held, so the map still has only id 1.
        recipient.offline = true;
        RaceStarted unsent = new RaceStarted(3, 3, 1000L, null);
        dispatch.send(unsent);
        dispatch.send(register);
        assertEquals(2, reports.events.size());
        assertSame(unsent, ((RecorderEvent) reports.events.get(0)).message);
        assertTrue(((RecorderEvent) reports.events.get(0)).error instanceof NotConnectedException);
        assertSame(register, ((RecorderEvent) reports.events.get(1)).message);
        synchronized (sender.queuedMessages) {
            assertEquals(Arrays.asList(1L), Arrays.asList(sender.queuedMessages.unacknowledged.keySet().toArray()));
        }
    }
}
