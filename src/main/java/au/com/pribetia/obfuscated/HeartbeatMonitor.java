package au.com.pribetia.obfuscated;

import android.content.Context;

import au.com.pribetia.wirelesstiming.event.WTPing;
import au.com.pribetia.wirelesstiming.event.WTPong;

import de.greenrobot.event.EventBus;

/**
 * Heartbeat with the Recorder. While connected, the Pinger sends a WTPing asking for a pong every
 * PING_INTERVAL_MILLIS, with at most one unanswered; when no WTPong has come PONG_OVERDUE_MILLIS after that ping
 * it posts PongOverdueEvent, on which the connection is dropped (RecorderMonitor) and the Recorder located and
 * connected again (WTServiceImpl). The service stops it by clearing the Pinger's running flag.
 */
public final class HeartbeatMonitor {
    public static final String TAG = LogTags.forClass(HeartbeatMonitor.class, LogMessageBuilder.newBuilder("WT."));

    /**
     * Not final, so they can change at run time; with 5000 and 15000, about three beats pass after
     * a ping before its pong counts as overdue.
     */
    public static long PING_INTERVAL_MILLIS = 5000;
    public static long PONG_OVERDUE_MILLIS = 15000;

    public final Context context;
    public Pinger pinger;

    public HeartbeatMonitor(final Context context) {
        this.context = context;
    }

    public synchronized void start() {
        // Once a Pinger exists, later calls do nothing; this class never clears it.
        if (pinger == null) {
            pinger = new Pinger(((BaseApplication) context.getApplicationContext()).getConnection());
            pinger.running = true;
            EventBus.getDefault().register(pinger);
            new Thread(pinger, TAG).start();
        }
    }

    public static final class Pinger implements Runnable {
        public final Connection connection;
        public boolean running;
        /**
         * Local time the unanswered ping was sent at; 0 when none is outstanding.
         */
        public long pingSentMillis;

        public Pinger(final Connection connection) {
            this.connection = connection;
        }

        @Override
        public void run() {
            try {
                // wait releases the lock, so onEventAsync can clear a ping during the interval.
                synchronized (this) {
                    while (running) {
                        beat();
                        wait(PING_INTERVAL_MILLIS);
                    }
                }
            } catch (InterruptedException e) {
                AppLog.warn(TAG, "#run interrupted", e);
            } finally {
                // Unregisters however the loop ends, including on interrupt.
                EventBus.getDefault().unregister(this);
            }
            AppLog.debug(TAG, "#run - finished");
        }

        public final synchronized void beat() {
            if (!connection.isConnected()) {
                // A dropped connection forgets the outstanding ping; the next connected beat sends
                // a fresh one.
                pingSentMillis = 0;
                return;
            }
            final long now = System.currentTimeMillis();
            // At most one ping is outstanding: none is sent until a pong or the overdue check
            // clears pingSentMillis.
            if (pingSentMillis == 0) {
                pingSentMillis = now;
                connection.sender.send(new WTPing(EventFactory.nextId(), now, true));
            } else if (now - pingSentMillis >= PONG_OVERDUE_MILLIS) {
                // For example, sent at 1000 and now 17000 gives an overdue of 1000 ms.
                final long byMillis = now - pingSentMillis - PONG_OVERDUE_MILLIS;
                AppLog.warn(TAG, "#beat pong overdue by " + byMillis + " ms");
                // Cleared so that the next beat sends a new ping instead of posting the overdue
                // event again.
                pingSentMillis = 0;
                EventBus.getDefault().post(new PongOverdueEvent(byMillis));
            }
        }

        /**
         * Any pong clears the outstanding ping, whichever ping it answers.
         */
        public synchronized void onEventAsync(final WTPong pong) {
            pingSentMillis = 0;
        }
    }
}
