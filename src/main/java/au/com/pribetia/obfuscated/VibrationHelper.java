/*
 * Gives vibration and sound feedback for race events. Marshalled, started and stopped events each
 * give one 100 ms buzz and a beep. A failure with exactly one attempt left, a max-attempts event
 * and a RecorderEvent each start a burst of five buzzes spaced 300 ms apart, unless the message is
 * a WTPing. Handlers run on the main thread through EventBus, and the burst is chained through a
 * Handler so it never blocks that thread; eventSubscriber must be registered on the bus for any of
 * this to happen.
 */
package au.com.pribetia.obfuscated;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;

import au.com.pribetia.wirelesstiming.event.RaceMarshalled;
import au.com.pribetia.wirelesstiming.event.RaceStarted;
import au.com.pribetia.wirelesstiming.event.WTPing;
import au.com.pribetia.wirelesstiming.event.WatchStopped;
import au.com.pribetia.wirelesstiming.starter.R;

public final class VibrationHelper {

	public static final String TAG = LogTags.forClass(VibrationHelper.class, LogMessageBuilder.newBuilder("WT."));
	public Vibrator vibrator;
	public MediaPlayer player;
	public final Handler handler;
	public final Object eventSubscriber = new EventsSubscriber();

	public VibrationHelper(BaseApplication hostApp) {
		// The player and vibrator are obtained once. Handler() binds to the Looper of the
		// constructing thread, so this object must be built on a thread that has one, and every
		// BuzzRepeater runs there.
		player = MediaPlayer.create(hostApp, R.raw.beep_7);
		vibrator = (Vibrator) hostApp.getSystemService(Context.VIBRATOR_SERVICE);
		handler = new Handler();
	}

	public static void buzzAndPlay(VibrationHelper vibe) {
		vibe.vibrator.vibrate(100);
		vibe.player.start();
	}

	public static void scheduleBuzz(VibrationHelper vibe) {
		// Posts the first of five buzzes to the handler instead of running it inline.
		vibe.handler.post(vibe.new BuzzRepeater(5));
	}

	public class BuzzRepeater implements Runnable {

		public final int remainingNotifications;

		public BuzzRepeater(int remainingNotifications) {
			this.remainingNotifications = remainingNotifications;
		}

		@Override
		public void run() {
			AppLog.debug(TAG, LogMessageBuilder.newBuilder("#run BuzzRepeater remainingNotifications=").append(remainingNotifications).toString());
			buzzAndPlay(VibrationHelper.this);
			// Each run posts a new repeater with one fewer left; starting at 5, buzzes come at
			// roughly 0, 300, 600, 900 and 1200 ms, and the chain stops when none are left.
			int left = remainingNotifications - 1;
			if(left > 0) {
				handler.postDelayed(new BuzzRepeater(left), 300);
			}
		}
	};

	/**
	 * subscribes to various events and vibrates the phone in order to provide audiable feedback
	 */
	private final class EventsSubscriber {
		public void onEventMainThread(RaceMarshalled event) {
			AppLog.debug(TAG, "#onEvent : " + event);
			buzzAndPlay(VibrationHelper.this);
		}
		public void onEventMainThread(RaceStarted event) {
			AppLog.debug(TAG, "#onEvent : " + event);
			buzzAndPlay(VibrationHelper.this);
		}
		public void onEventMainThread(WatchStopped event) {
			AppLog.debug(TAG, "#onEvent : " + event);
			buzzAndPlay(VibrationHelper.this);
		}
    	public void onEventMainThread(MessageFailedEvent event) {
    		AppLog.debug(TAG, "#onEvent : " + event);
    		// Fires only when exactly one attempt is left, so a failing message starts the burst
    		// once rather than at every failure; WTPing messages never buzz.
    		if(event.nrAttemptsLeft == 1 && !(event.message instanceof WTPing)) {
    			scheduleBuzz(VibrationHelper.this);
    		}
    	}
    	public void onEventMainThread(MaxAttemptsEvent event) {
    		AppLog.debug(TAG, "#onEvent : " + event);
    		// Ping messages are left out here as well.
    		if(!(event.message instanceof WTPing)) {
    			scheduleBuzz(VibrationHelper.this);
    		}
    	}
    	public void onEventMainThread(RecorderEvent event) {
    		AppLog.debug(TAG, "#onEvent : " + event);
    		if(!(event.message instanceof WTPing)) {
    			scheduleBuzz(VibrationHelper.this);
    		}
    	}
	}
}
