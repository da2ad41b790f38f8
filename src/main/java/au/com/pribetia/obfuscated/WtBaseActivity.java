/*
 * Provides the shared behaviour of the app's screens: binding to the timing service, asking for
 * runtime permissions, and handling the common menu items and hardware keys. onCreate binds the
 * service and builds settings and dialogHandler, which the later lifecycle callbacks rely on.
 * onStart registers eventSubscriber and posts request events to it, and onStop unregisters it.
 * Permission requests go out with numeric request codes, and onRequestPermissionsResult or
 * onActivityResult maps each code back to an event or to a follow-up step such as
 * requestTargetNetworks. service and networkCallback are filled in asynchronously and cleared in
 * onDestroy, so readers must allow for null.
 */
package au.com.pribetia.obfuscated;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import au.com.pribetia.wirelesstiming.service.WTServiceImpl;
import au.com.pribetia.wirelesstiming.starter.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Arrays;

/**
 * Subclasses supply the preferences intent, isRunning and refreshStatus; the base class calls
 * refreshStatus from onResume and whenever the window regains focus.
 */
@RequiresApi(api = 11)
public abstract class WtBaseActivity extends AppCompatActivity {
    public static final String TAG = LogTags.forClass(WtBaseActivity.class,
                                         new StringBuilder("WT.")
    );

    /**
     * Created in onCreate and shared by the key and menu handlers; back, home and the exit item
     * all show the exit dialog under the same tag, "alert_dialog".
     */
    public DialogHandler dialogHandler;

    /**
     * Built in onCreate from the application context; onStart and the event handlers read it, so
     * it must not be used before onCreate has run.
     */
    public AppSettings settings;
    /**
     * Set by serviceConnection once the bind completes, which happens after onCreate returns; null
     * before then, after a disconnect and after onDestroy.
     */
    public RecorderService service;
    /**
     * The same instance is passed to bindService in onCreate and to unbindService in onDestroy,
     * which requires the very object that was bound.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected (final ComponentName className, final IBinder binder) {
            // The binder is cast to WTServiceImpl.LocalBinder, so the service object is reached
            // directly rather than through a remote interface.
            service = ((WTServiceImpl.LocalBinder) binder).getService();
            AppLog.debug(WtBaseActivity.TAG, "#onServiceConnected");
        }

        @Override
        public void onServiceDisconnected (final ComponentName className) {
            AppLog.debug(WtBaseActivity.TAG, "#onServiceDisconnected");
            // Null after a disconnect; the send-logs menu item treats a null service as no known
            // recorder location.
            service = null;
        }
    };
    /**
     * Non-null only after requestTargetNetworks has filed a network request; it doubles as the
     * guard against requesting twice, and onDestroy unregisters and clears it.
     */
    public ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Registered with EventBus between onStart and onStop; greenrobot EventBus finds the
     * onEventMainThread methods by name and delivers each matching event on the main thread, so
     * the handlers may touch the UI.
     */
    public final Object eventSubscriber = new Object() {
        @SuppressWarnings("UnusedDeclaration")
        public void onEventMainThread(@NonNull
                                      final RequestChangeNetworkStatePermissionEvent event) {
            AppLog.debug(WtBaseActivity.TAG, "#onEvent " + event);
            // Below API 21 the event is ignored. With the permission already held the networks are
            // requested at once; otherwise the request goes out with code 5, and
            // onRequestPermissionsResult calls requestTargetNetworks if the user grants it.
            if (Build.VERSION.SDK_INT >= 21) {
                final PermissionHelper permissionHelper = new PermissionHelper(R.string.message_permission_rationale_change_network_state,
                   Manifest.permission.CHANGE_NETWORK_STATE
                );
                if (permissionHelper.hasPermission(WtBaseActivity.this)) {
                    requestTargetNetworks();
                } else {
                    permissionHelper.requestPermission(WtBaseActivity.this, 5);
                }
            }
        }

        @SuppressWarnings("UnusedDeclaration")
        public void onEventMainThread(@NonNull
                                      final RequestRecordAudioPermissionEvent event) {
            AppLog.debug(WtBaseActivity.TAG, "#onEvent " + event);
            final PermissionHelper permissionHelper = new PermissionHelper(R.string.message_permission_rationale_record_audio,
               Manifest.permission.RECORD_AUDIO
            );
            // Audio is asked for only while the audio jack input setting is on; the request uses
            // code 1, whose result comes back as a PermissionResultEvent.
            if (settings.isAudioJackInput()) {
                if (!permissionHelper.hasPermission(getApplicationContext())) {
                    permissionHelper.requestPermission(WtBaseActivity.this, 1);
                }
            }
        }

        @SuppressWarnings("UnusedDeclaration")
        public void onEventMainThread(@NonNull
                                      final RequestStartFromBackgroundPermissionEvent event) {
            AppLog.debug(WtBaseActivity.TAG, "#onEvent " + event);
            // The request uses code 7, and the outcome is checked in onActivityResult under that
            // code rather than in onRequestPermissionsResult.
            final AutoStartHelper permissionHelper = new AutoStartHelper();
            if (!permissionHelper.hasPermission(WtBaseActivity.this)) {
                permissionHelper.requestPermission(WtBaseActivity.this, 7);
            }
        }

        @SuppressWarnings("UnusedDeclaration")
        public void onEventMainThread(@NonNull
                                      final PermissionResultEvent event) {
            AppLog.debug(WtBaseActivity.TAG, "#onEvent " + event);
            // A refusal writes the "input.audiojack" preference straight to false and tells the
            // user why; a grant needs no action. apply() updates the in-memory preferences at once
            // and writes to disk in the background.
            if (!event.granted) {
                final SharedPreferences.Editor editor = settings.preferences.edit();
                editor.putBoolean("input.audiojack", false);
                editor.apply();
                AppLog.warn(WtBaseActivity.TAG, "Disabling AudioJackInput as RECORD_AUDIO permission was denied");
                Toast.makeText(WtBaseActivity.this, R.string.toast_audio_jack_requires_permission, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Asks the system for a network with Wi-Fi or Ethernet transport; a request listing several
     * transports is met by a network with any one of them.
     */
    public final void requestTargetNetworks () {
        if (Build.VERSION.SDK_INT >= 21) {
            AppLog.debug(WtBaseActivity.TAG,
               "#requestTargetNetworks networkCallback=" + networkCallback
            );
            // Every onStart can lead here, so the null check keeps repeated calls from filing a
            // second request with a second callback.
            if (networkCallback == null) {
                networkCallback = new TargetNetworkCallback();
                final NetworkRequest request = new NetworkRequest.Builder().addTransportType(
                   NetworkCapabilities.TRANSPORT_WIFI).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET).build();
                final ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
                connectivityManager.requestNetwork(request, networkCallback);
            }
        }
    }

    /**
     * Started by the preferences menu item.
     */
    public abstract Intent getPreferencesIntent ();

    public abstract boolean isRunning ();

    /**
     * Called from onResume and on every regain of window focus, so it should be cheap and safe to
     * call often.
     */
    public abstract void refreshStatus ();

    @Override
    public void onActivityResult (final int requestCode, final int resultCode, final Intent data) {
        AppLog.debug(WtBaseActivity.TAG,
           "#onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode
        );

        // Only code 7, the auto-start request, is acted on; other results are logged and nothing
        // more.
        switch (requestCode) {
            case 7:
                // If the user came back without granting the permission, the auto-start setting is
                // switched off; onStart posts the background-start request only while auto-start
                // is on.
                if (!new AutoStartHelper().hasPermission(this)) {
                    AppLog.debug(WtBaseActivity.TAG, "#onActivityResult canDrawOverlays=false");
                    settings.setAutoStart(false);
                }
                break;
        }
    }

    @Override
    public void onCreate (final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug(WtBaseActivity.TAG, "#onCreate - start");

        // bind to service
        bindService(new Intent(getApplication(),
                         WTServiceImpl.class
           ),
           serviceConnection,
           Context.BIND_AUTO_CREATE
        );

        // settings and dialogHandler are created here and used from onStart, the event handlers and
        // the key handlers, so they must be ready before those run.
        dialogHandler = new DialogHandler(getSupportFragmentManager());
        settings = new AppSettings(getApplicationContext());

        final ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Prefers Wi-Fi at the system level; on API 21 and up requestTargetNetworks later files
        // its own Wi-Fi or Ethernet request.
        connectivityManager.setNetworkPreference(ConnectivityManager.TYPE_WIFI);

        AppLog.debug(WtBaseActivity.TAG, "#onCreate - finish");
    }

    @Override
    public boolean onCreateOptionsMenu (final Menu menu) {
        AppLog.debug(WtBaseActivity.TAG, "#onCreateOptionsMenu");
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main,
           menu
        );
        return true;
    }

    @Override
    public void onDestroy () {
        AppLog.debug(WtBaseActivity.TAG, "#onDestroy");
        // unbind to service, bound in onCreate whether or not it has connected yet
        unbindService(serviceConnection);
        // Cleared by hand because unbindService does not call onServiceDisconnected, so the field
        // would otherwise keep pointing at the service.
        service = null;

        // networkCallback is only ever created on API 21 and up; unregistering it releases the
        // request made in requestTargetNetworks.
        if (networkCallback != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                final ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
            networkCallback = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown (final int keyCode, final KeyEvent event) {

        // Returning true consumes the key so the system takes no further action on it.
        switch (keyCode) {
            // ignore the headset hook button
            case KeyEvent.KEYCODE_HEADSETHOOK:
                return true;
            // disabling BACK
            case KeyEvent.KEYCODE_BACK:
                // Back never finishes the activity directly; leaving always goes through the exit
                // confirmation.
                final ExitConfirmDialogFragment dialog = new ExitConfirmDialogFragment();
                dialogHandler.showDialog(this, dialog, "alert_dialog");
                return true;
            default:
                AppLog.debug(WtBaseActivity.TAG,
                   "onKeyDown keyCode=" + keyCode + " event=" + event
                );
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyLongPress (final int keyCode, final KeyEvent event) {
        // Long presses of the headset button are swallowed as in onKeyDown; other keys keep the
        // default handling.
        switch (keyCode) {
            // ignore the headset hook button
            case KeyEvent.KEYCODE_HEADSETHOOK:
                return true;
            default:
                AppLog.debug(WtBaseActivity.TAG,
                   "onKeyLongPress keyCode=" + keyCode + " event=" + event
                );
                return super.onKeyLongPress(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected (final MenuItem item) {
        final int id = item.getItemId();

        // Home/up, like back and the exit item, asks for confirmation instead of leaving.
        if (id == android.R.id.home) {
            final ExitConfirmDialogFragment dialog = new ExitConfirmDialogFragment();
            dialogHandler.showDialog(this, dialog, "alert_dialog");
            return true;
        } else if (id == R.id.menu_preferences) {
            startActivity(getPreferencesIntent());
            return true;
        } else if (id == R.id.menu_sendLogs) {
            // Logs are read from the "logs" folder under the app's private files directory.
            final File logFileDir = new File(this.getFilesDir(), "logs");
            // The service is a WTServiceImpl once bound; before that no recorder location is known.
            final String recorderUrl = service == null ? null : ((WTServiceImpl) service).getRecorderUrl();
            // Without a bound service or a known recorder URL there is nowhere to upload, so the
            // user only gets a short toast.
            if (recorderUrl == null) {
                Toast.makeText(this, R.string.error_cannot_send_logs__no_recorder_location, Toast.LENGTH_SHORT).show();
            } else {
                // The upload targets the recorder's /sendlogs path and is tagged with screen and
                // client, e.g. a subclass named MainActivity with client id 42 gives the
                // description "MainActivity-42".
                final String sendLogsUrl = UrlBuilder.join(recorderUrl, "/sendlogs");
                final String activityName = this.getClass().getSimpleName();
                final String ourId = ((BaseApplication) this.getApplication()).getConnection().getClientId();
                final String description = activityName + "-" + ourId;
                new LogUploadTask(this, sendLogsUrl, description, logFileDir).execute();
            }
        } else if (id == R.id.menu_about) {
            final AboutDialogFragment dialog = new AboutDialogFragment();
            dialogHandler.showDialog(this, dialog, "about_dialog");
            return true;
        } else if (id == R.id.menu_exit) {
            final ExitConfirmDialogFragment dialog = new ExitConfirmDialogFragment();
            dialogHandler.showDialog(this, dialog, "alert_dialog");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause () {
        AppLog.debug(WtBaseActivity.TAG, "#onPause");
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult (final int requestCode,
                                            @NonNull
                                            final String[] permissions,
                                            @NonNull
                                            final int[] grantResults) {

        // Builds a readable form of the results for the log, e.g. {0, -1} becomes "[0, -1]"; the
        // length check adds a separator before each entry after the opening bracket.
        final StringBuffer grantsAsStrb = new StringBuffer("[");
        for (final int eachGrantResult : grantResults) {
            if (grantsAsStrb.length() > 1) {
                grantsAsStrb.append(", ");
            }
            grantsAsStrb.append(eachGrantResult);
        }
        grantsAsStrb.append("]");
        final String grantsAsStr = grantsAsStrb.toString();

        AppLog.debug(WtBaseActivity.TAG,
           "#onRequestPermissionsResult reqCode=" + requestCode + " permissions=" + Arrays.asList(
              permissions) + " grants=" + grantResults + " grantsAsStr=" + grantsAsStr + " grantsAsList=" + Arrays.asList(
              grantResults)
        );

        // Counts as granted only when there is at least one result and none is PERMISSION_DENIED:
        // [0, 0] gives true, [0, -1] gives false, and an empty array, as after a cancelled
        // request, gives false.
        boolean allPermissionsGranted = false;
        if (grantResults.length != 0) {
            allPermissionsGranted = true;
            for (final int eachGrantResult : grantResults) {
                if (eachGrantResult == PackageManager.PERMISSION_DENIED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
        }

        // Each code matches the one used when the request was sent: 1 for RECORD_AUDIO and 5 for
        // CHANGE_NETWORK_STATE from eventSubscriber. Codes 2 and 3 are answered with events, and
        // unknown codes go to the superclass.
        switch (requestCode) {
            case 1:
                EventBus.getDefault().post(new PermissionResultEvent(allPermissionsGranted));
                break;
            case 2:
                EventBus.getDefault().post(new UpdateDownloadRequestEvent(allPermissionsGranted));
                break;
            case 3:
                EventBus.getDefault().post(new TimeFormatter(allPermissionsGranted, 1));
                break;
            case 5:
                // Only a grant follows up; after a denial no network request is made until the
                // next onStart posts the request event again.
                if (allPermissionsGranted) {
                    requestTargetNetworks();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onRestart () {
        AppLog.debug(WtBaseActivity.TAG,
           "#onRestart connectedToWebSocket=" + ((BaseApplication) this.getApplication()).getConnection().isConnected()
        );
        super.onRestart();
    }

    @SuppressLint({"NewApi",
                   "InlinedApi",
                   "MissingPermission"
    })
    @Override
    public void onResume () {
        AppLog.debug(WtBaseActivity.TAG, "#onResume");
        super.onResume();

        // Runs after super.onResume so the subclass updates its display each time the screen
        // returns to the front.
        refreshStatus();

        // These flags let the window show over the lock screen, dismiss a non-secure keyguard,
        // turn the display on and keep it on while this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppLog.debug(WtBaseActivity.TAG, "#onRestart - finish");
    }

    @Override
    public void onSaveInstanceState (final Bundle outState) {
        super.onSaveInstanceState(outState);
        // cancelPendingInputEvents exists from API 19, hence the check; it drops queued clicks and
        // similar input so they are not delivered after the state has been saved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remove pending input events with cancelPendingInputEvents()
            final View v = findViewById(android.R.id.content);
            if (v != null) {
                v.cancelPendingInputEvents();
            }
        }
    }

    @Override
    public void onStart () {
        AppLog.debug(WtBaseActivity.TAG, "#onStart");
        super.onStart();
        // Registering before posting lets eventSubscriber receive the requests posted here; they
        // go out on every start, so a permission revoked in the meantime is asked for again.
        EventBus.getDefault().register(this.eventSubscriber);
        EventBus.getDefault().post(new RequestRecordAudioPermissionEvent());
        EventBus.getDefault().post(new RequestChangeNetworkStatePermissionEvent());

        // The background-start request is made only while auto-start is enabled in settings.
        if (settings.isAutoStart()) {
            EventBus.getDefault().post(new RequestStartFromBackgroundPermissionEvent());
        }
    }

    @Override
    public void onStop () {
        AppLog.debug(WtBaseActivity.TAG, "#onStop");
        // Pairs with the register in onStart; greenrobot EventBus refuses to register the same
        // subscriber twice, so skipping this would break the next onStart.
        EventBus.getDefault().unregister(this.eventSubscriber);
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged (final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppLog.debug(WtBaseActivity.TAG, "onWindowFocusChanged hasFocus=" + hasFocus);
        // Regaining focus, such as after a dialog or permission prompt closes, also refreshes the
        // status.
        if (hasFocus) {
            refreshStatus();
        }
    }

    /**
     * Marker event with no data, posted in onStart; toString only serves the "#onEvent" log line.
     */
    public static final class RequestRecordAudioPermissionEvent {
        @Override
        public String toString () {
            return "RequestRecordAudioPermissionEvent{" +
              '}';
        }
    }

    /**
     * Marker event posted in onStart; its handler does the API 21 check and the permission
     * request.
     */
    public static final class RequestChangeNetworkStatePermissionEvent {
        @Override
        public String toString () {
            return "RequestChangeNetworkStatePermissionEvent{" +
              '}';
        }
    }

    /**
     * Marker event posted in onStart only while auto-start is enabled.
     */
    public static final class RequestStartFromBackgroundPermissionEvent {
        @Override
        public String toString () {
            return "RequestStartFromBackgroundPermissionEvent{" +
              '}';
        }
    }
}
