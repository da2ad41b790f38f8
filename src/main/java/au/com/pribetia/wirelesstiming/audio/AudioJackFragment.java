/*
 * Shows whether something is plugged into the audio jack by rewriting one text view from two
 * sources: EventBus audio-input events and the system headset-plug broadcast. onCreateView
 * inflates the view. onStart registers both listeners and shows or hides the view from the stored
 * audio-jack setting, and onStop unregisters both. Both sources only set the same text, so
 * whichever arrives last is shown.
 */
package au.com.pribetia.wirelesstiming.audio;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.pribetia.obfuscated.HeadsetPlugReceiver;
import au.com.pribetia.obfuscated.AudioInputConnected;
import au.com.pribetia.obfuscated.AudioInputDetected;
import au.com.pribetia.obfuscated.AudioInputDisconnected;
import au.com.pribetia.obfuscated.BaseRaceFragment;
import au.com.pribetia.obfuscated.AppLog;
import au.com.pribetia.obfuscated.AppSettings;
import au.com.pribetia.wirelesstiming.starter.R;

import de.greenrobot.event.EventBus;

/**
 * Fragment showing whether an audio input is connected to the audio jack.
 */
public final class AudioJackFragment extends BaseRaceFragment {
    private static final String TAG = "WT." + AudioJackFragment.class.getSimpleName();
    /**
     * Set in onCreateView, which the fragment lifecycle runs before onStart, so the listeners
     * registered there can use it.
     */
    public TextView connectionStatus;
    /**
     * Created anew in each onStart and kept so that onStop unregisters that same instance.
     */
    public HeadsetPlugReceiver broadcastReceiver;

    /**
     * Registered with EventBus as the subscriber. EventBus finds the onEventMainThread methods by
     * name and runs them on the main thread, which is why they may touch the view and carry the
     * unused warning suppression.
     */
    public Object eventSubscriber = new Object() {
        @SuppressWarnings("unused")
        public void onEventMainThread(AudioInputConnected event) {
            AppLog.log(TAG, "#onEvent : " + event);
            // The threshold carried by the event is shown in the connected message.
            connectionStatus.setText(getString(R.string.audioJack_connection_true, event.threshold));
        }

        @SuppressWarnings("unused")
        public void onEventMainThread(AudioInputDetected event) {
            AppLog.log(TAG, "#onEvent : " + event);
            // A detected input has no threshold, so the connected message is shown with 0.
            connectionStatus.setText(getString(R.string.audioJack_connection_true, 0));
        }

        @SuppressWarnings("unused")
        public void onEventMainThread(AudioInputDisconnected event) {
            AppLog.log(TAG, "#onEvent : " + event);
            connectionStatus.setText(R.string.audioJack_connection_false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log(TAG, "#onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        final View v = inflater.inflate(R.layout.fragment_audio_jack, container, false);
        connectionStatus = (TextView) v.findViewById(R.id.audioJackConnection);
        return v;
    }

    @Override
    public void onStart() {
        // The identity hash tells fragment instances apart in the log when start and stop
        // interleave.
        AppLog.log(TAG, "#onStart" + System.identityHashCode(this));
        super.onStart();
        EventBus.getDefault().register(eventSubscriber);

        final boolean audioJackEnabled = new AppSettings(this.context).isAudioJackInput();
        // The view is only hidden when audio-jack input is off, so events still update its text.
        connectionStatus.setVisibility(audioJackEnabled ? View.VISIBLE : View.GONE);

        broadcastReceiver = new HeadsetPlugReceiver() {

            @Override
            public void onHeadsetPlugged(boolean connected) {
                AppLog.log(TAG, "onHeadsetPlugged connected=" + connected);
                connectionStatus.setText(connected ? getString(R.string.audioJack_connection_true, 0) : getString(R.string.audioJack_connection_false));
            }
        };

        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering also delivers the last plug
        // state right away.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

    }

    @Override
    public void onStop() {
        AppLog.log(TAG, "#onStop" + System.identityHashCode(this));
        // Mirrors both registrations in onStart; a missing unregister would leave a stale
        // subscriber or a registered receiver after the fragment stops.
        EventBus.getDefault().unregister(eventSubscriber);
        getActivity().unregisterReceiver(broadcastReceiver);
        super.onStop();
    }
}
