/*
 * Gives race screens shared plumbing: onAttach caches the application, its context, the activity's
 * content view and a dialog helper, and binds to the timing service, which onDetach unbinds.
 * Subclasses reach the connection and event router through the application, and show or dismiss
 * tagged dialogs through the helper. FlashRunnable flashes the content view white a set number of
 * times on the fragment's handler.
 */
package au.com.pribetia.obfuscated;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import au.com.pribetia.wirelesstiming.service.WTServiceImpl;
import au.com.pribetia.wirelesstiming.starter.R;

/**
 * Base fragment that binds to WTServiceImpl while attached. recorderService is null until the binding
 * connects and again after a disconnect.
 */
public abstract class BaseRaceFragment extends Fragment {

    public static final String TAG = LogTags.forClass(BaseRaceFragment.class, LogMessageBuilder.newBuilder("WT."));

    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * constructs the fragment.
     */
    public final Handler handler = new Handler();

    public BaseApplication app;
    public Context context;
    public DialogHandler dialogHandler;

    public View rootView;

    public RecorderService recorderService;
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the binder is the service's in-process LocalBinder.
            recorderService = ((WTServiceImpl.LocalBinder) service).getService();
            AppLog.debug(TAG, "#onServiceConnected for " + this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AppLog.debug(TAG, "#onServiceDisconnected");
            recorderService = null;
        }
    };

    /**
     * dialogHandler is set only in onAttach, so this and the other dialog methods need the
     * fragment to be attached first.
     */
    public synchronized boolean isDialogShowing(final String tag) {
        return dialogHandler.isShowing(tag);
    }

    /**
     * Dismisses the dialog shown under tag; may be called off the main thread.
     */
    public final void dismissDialog(final String tag) {
        dialogHandler.dismissDialog(tag);
    }

    public final Connection getConnection() {
        return app.getConnection();
    }

    public final EventRouter getEventRouter() {
        return app.getEventRouter();
    }

    public final synchronized boolean hasFragmentWithTag(String tag) {
        return getFragmentManager().findFragmentByTag(tag) != null;
    }

    @Override
    public void onAttach(final Activity activity) {
        AppLog.debug(TAG, new StringBuilder().append("#onAttach").append(System.identityHashCode(this)).toString());
        super.onAttach(activity);
        // This content view is the one FlashRunnable and restoreBackground recolour.
        rootView = activity.findViewById(android.R.id.content);
        context = activity.getApplicationContext();
        app = (BaseApplication) getActivity().getApplication();
        // A new helper on each attach, built on the fragment manager current at that time.
        dialogHandler = new DialogHandler(getFragmentManager());
        Intent intent = new Intent(getActivity(), WTServiceImpl.class);
        // BIND_AUTO_CREATE starts the service if needed. recorderService is only set later in
        // onServiceConnected, so it is still null when onAttach returns.
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDetach() {
        AppLog.debug(TAG, new StringBuilder().append("#onDetach ").append(System.identityHashCode(this)).toString());
        // Unbinds whether or not onServiceConnected has delivered a service, as onAttach bound it.
        getActivity().unbindService(serviceConnection);
        // Cleared here because unbinding does not deliver onServiceDisconnected.
        recorderService = null;
        super.onDetach();
    }

    @RequiresApi(api = 11)
    public synchronized final void popPreviousAndShowAlertDialog(final DialogFragment dialog, final String tag) {
        dialogHandler.showDialog(getActivity(), dialog, tag);
    }

    public final Runnable restoreBackground = new Runnable() {
        @Override
        public void run() {
            // Shared by every flash to return the content view to transparent.
            rootView.setBackgroundResource(R.color.Transparent);
        }
    };

    public class FlashRunnable implements Runnable {

        public final String tag;
        public final int remainingFlashes;

        public FlashRunnable(final String tag, final int remainingFlashes) {
            this.tag = tag;
            this.remainingFlashes = remainingFlashes;
        }

        @Override
        public void run() {
            AppLog.debug(TAG, new StringBuilder().append("#run FlashOnAndOff id=").append(tag).append(" remainingNotifications=").append(remainingFlashes).toString());
            rootView.setBackgroundResource(R.color.White);
            handler.postDelayed(restoreBackground, 100L);
            // Each run schedules a fresh runnable with one fewer flash. With remainingFlashes 3:
            // white at 0 ms, transparent at 100, next run at 300 turns it white, transparent at
            // 400, last run at 600, transparent at 700, then remaining reaches 0 and nothing more
            // is posted. A start value of 1 or less gives exactly one flash.
            int remaining = remainingFlashes - 1;
            if (remaining > 0) {
                handler.postDelayed(new BaseRaceFragment.FlashRunnable(tag, remaining), 300L);
            }
        }
    }
}
