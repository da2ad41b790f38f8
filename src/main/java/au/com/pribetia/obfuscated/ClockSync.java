/*
 * Measures the offset between the local clock and the Recorder's. Handlers in Subscriber set a
 * request flag and wake the worker thread, which runs sync rounds. In each round the worker gives
 * Subscriber an awaited message id and waits on the same monitor until Subscriber stores the
 * matching response or a timeout passes. Registration of eventSubscriber serves as the running
 * flag, so start must register before it launches the thread.
 */
package au.com.pribetia.obfuscated;

import au.com.pribetia.wirelesstiming.event.ClientConfigResponse;
import au.com.pribetia.wirelesstiming.event.EndOSyncEvent;
import au.com.pribetia.wirelesstiming.event.SyncClocksRequest;
import au.com.pribetia.wirelesstiming.event.SyncClocksResponse;

import de.greenrobot.event.EventBus;

/**
 * Syncs the local clock with the Recorder's after each ClientConfigResponse and on each SyncPendingEvent, while
 * connected. On its own thread it sends NR_ROUNDS SyncClocksRequests one at a time; from the round with the
 * shortest round trip, offset = serverTime - (sent + received) / 2. It posts SyncClocksCompletedEvent when a
 * response came and tells the Recorder with EndOSyncEvent. The thread waits on this object's monitor and ends
 * once eventSubscriber is unregistered (WTServiceImpl#onDestroy, which then calls notifyAll).
 */
public final class ClockSync implements Runnable {
    public static final String TAG = LogTags.forClass(ClockSync.class, LogMessageBuilder.newBuilder("WT."));

    /**
     * Counts requests sent, so unanswered rounds use up rounds too.
     */
    public static final int NR_ROUNDS = 10;
    /**
     * Per-request wait, so with ten rounds a sync spends at most about ten seconds waiting.
     */
    public static final long RESPONSE_TIMEOUT_MILLIS = 1000;
    /**
     * Largest margin of error (half the shortest round trip) for which the offset counts as accurate.
     */
    public static final long MAX_MARGIN_MILLIS = 50;

    public final BaseApplication app;
    /**
     * Whether this is registered with EventBus is the running state that isRunning reads.
     */
    public final Object eventSubscriber = new Subscriber();

    // Guarded by this
    public boolean syncRequested;
    /**
     * Stays -1 while no request is outstanding, so responses that arrive then are dropped.
     */
    public long awaitedMessageId = -1;
    public SyncClocksResponse response;

    public ClockSync(final BaseApplication app) {
        this.app = app;
    }

    public synchronized void start() {
        if (!EventBus.getDefault().isRegistered(eventSubscriber)) {
            EventBus.getDefault().register(eventSubscriber);
        }
        // Registering first matters: a thread started while unregistered would see isRunning false
        // and exit at once.
        new Thread(this, TAG).start();
    }

    public final boolean isRunning() {
        return EventBus.getDefault().isRegistered(eventSubscriber);
    }

    public synchronized void requestSync() {
        // This is a boolean, so several requests during one sync collapse into a single follow-up
        // sync.
        syncRequested = true;
        notifyAll();
    }

    @Override
    public void run() {
        try {
            while (true) {
                synchronized (this) {
                    while (!syncRequested && isRunning()) {
                        wait();
                    }
                    if (!isRunning()) {
                        break;
                    }
                    // Cleared before sync runs, so a request that arrives during it causes one
                    // more sync.
                    syncRequested = false;
                }
                sync();
            }
        } catch (InterruptedException e) {
            AppLog.warn(TAG, "#run interrupted", e);
        }
        AppLog.debug(TAG, "#run - finished");
    }

    public final void sync() throws InterruptedException {
        final Connection connection = app.getConnection();
        long minRoundTrip = -1;
        long offset = 0;
        int nrResponses = 0;
        int nrRequests = 0;
        while (nrRequests < NR_ROUNDS && connection.isConnected() && isRunning()) {
            final SyncClocksRequest request = new SyncClocksRequest(EventFactory.nextId());
            synchronized (this) {
                // Set before sending, so a fast response cannot arrive before it is expected.
                awaitedMessageId = request.messageId;
                response = null;
            }
            final long sentMillis = System.currentTimeMillis();
            connection.sender.send(request);
            nrRequests++;
            final SyncClocksResponse answer;
            synchronized (this) {
                final long deadline = sentMillis + RESPONSE_TIMEOUT_MILLIS;
                long remaining;
                // The remaining time is recomputed on each pass because wait can return early; for
                // example, a request sent at 1000 and woken at 1300 waits 700 more.
                while (response == null && isRunning() && (remaining = deadline - System.currentTimeMillis()) > 0) {
                    wait(remaining);
                }
                answer = response;
                // Reset so that a late answer to this request is not taken for the next one.
                awaitedMessageId = -1;
            }
            if (answer == null) {
                AppLog.debug(TAG, "#sync no response to " + request);
                continue;
            }
            final long receivedMillis = answer.receiptTime != null ? answer.receiptTime : System.currentTimeMillis();
            final long roundTrip = receivedMillis - sentMillis;
            nrResponses++;
            if (minRoundTrip < 0 || roundTrip < minRoundTrip) {
                minRoundTrip = roundTrip;
                // Example: sent at 1000, received at 1040 and serverTime 5020 give a midpoint of
                // 1020 and an offset of 4000; the round trip of 40 means a margin of 20.
                offset = answer.serverTime - (sentMillis + receivedMillis) / 2;
            }
        }
        if (nrRequests == 0 || !isRunning()) {
            return;
        }
        final SyncClockStats stats = new SyncClockStats(nrRequests, nrResponses, minRoundTrip,
                nrResponses > 0 && minRoundTrip / 2 <= MAX_MARGIN_MILLIS);
        AppLog.info(TAG, "#sync offset=" + offset + " " + stats);
        if (nrResponses > 0) {
            EventBus.getDefault().post(new SyncClocksCompletedEvent(new ClockOffset(offset), stats));
        }
        // When every round times out, EndOSyncEvent is still sent with success false, while no
        // offset is posted locally.
        if (connection.isConnected()) {
            connection.sender.send(new EndOSyncEvent(EventFactory.nextId(), nrResponses > 0, stats));
        }
    }

    public final class Subscriber {
        public void onEvent(final SyncClocksResponse e) {
            synchronized (ClockSync.this) {
                // Responses to earlier or other requests are ignored.
                if (e.acknowledgedMessageId == awaitedMessageId) {
                    response = e;
                    ClockSync.this.notifyAll();
                }
            }
        }

        public void onEventAsync(final ClientConfigResponse e) {
            requestSync();
        }

        public void onEventAsync(final SyncPendingEvent e) {
            requestSync();
        }
    }
}
