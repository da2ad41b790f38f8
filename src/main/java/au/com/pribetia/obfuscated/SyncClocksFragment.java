/*
 * Shows the Recorder clock-sync state in one TextView. onCreateView finds the view and the app's
 * EventRouter. onStart registers a subscriber on the default EventBus and shows the router's last
 * sync, and onStop unregisters it. While the fragment is started, events delivered on the main
 * thread update the text.
 */
package au.com.pribetia.obfuscated;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.pribetia.wirelesstiming.starter.R;

import de.greenrobot.event.EventBus;

/**
 * Shows whether the clocks are synced with the Recorder, and the offset; StarterActivity adds it to
 * syncClocks_container.
 */
public final class SyncClocksFragment extends Fragment {
    public static final String TAG = LogTags.forClass(SyncClocksFragment.class, LogMessageBuilder.newBuilder("WT."));

    public TextView syncState;
    /**
     * Fetched in onCreateView, so it is set before onStart reads lastSync.
     */
    public EventRouter router;

    /**
     * Registered and unregistered in place of the fragment; its onEventMainThread methods receive
     * the events.
     */
    public final Object eventSubscriber = new Subscriber();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_sync_clocks, container, false);
        syncState = (TextView) view.findViewById(R.id.syncClocksState);
        router = ((BaseApplication) getActivity().getApplication()).getEventRouter();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(eventSubscriber);
        // Shows the current state right away, because events posted while the fragment was stopped
        // were not received.
        show(router.lastSync);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(eventSubscriber);
        super.onStop();
    }

    public final void show(final SyncClocksCompletedEvent sync) {
        // No sync is held yet, for example after a clock change clears it.
        if (sync == null) {
            syncState.setText(R.string.sync_clocks_not_synced);
        } else {
            // The offset in milliseconds fills the format argument of either string; e.g. an
            // offset of 42 shows 42 in the synced or wide-margin text.
            syncState.setText(getString(sync.marginIsAcceptable ? R.string.sync_clocks_synced
                    : R.string.sync_clocks_synced_wide_margin, sync.offset.millis));
        }
    }

    public final class Subscriber {
        public void onEventMainThread(final SyncClocksCompletedEvent e) {
            AppLog.debug(TAG, "#onEvent : " + e);
            show(e);
        }

        public void onEventMainThread(final SyncPendingEvent e) {
            // A pending event does not hide a known sync: the text changes to pending only while
            // no sync is held.
            if (router.lastSync == null) {
                syncState.setText(R.string.sync_clocks_pending);
            }
        }
    }
}
