/*
 * Shows the state of the link to a recorder server in a text label and the options menu. It turns
 * connection, locating, version and error events from an EventBus into dialogs, toasts and
 * reconnect calls on the recorder service, which it reaches by casting recorderService to
 * WTServiceImpl. The anonymous eventSubscriber receives events only between onStart and onStop,
 * while it is registered. Dialogs are shown through popPreviousAndShowAlertDialog under string
 * tags such as "locating_recorder_dialog", and later events dismiss them by the same tags. Button
 * presses come back through onPositiveButton and onNegativeButton with request codes 1 (hide
 * locator dialog), 2 (upgrade) and 3 (reconnect after max attempts), and while the race state is
 * Started several dialogs are replaced by short toasts.
 */
package au.com.pribetia.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import au.com.pribetia.wirelesstiming.event.ClientConfigResponse;
import au.com.pribetia.wirelesstiming.event.CommsErrorMessage;
import au.com.pribetia.wirelesstiming.event.RaceMarshalled;
import au.com.pribetia.wirelesstiming.event.WTPing;
import au.com.pribetia.wirelesstiming.event.WTPong;
import au.com.pribetia.wirelesstiming.service.WTServiceImpl;
import au.com.pribetia.wirelesstiming.starter.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import org.acra.ACRA;
import org.apache.log4j.Logger;

@RequiresApi(11)
public final class ConnectionFragment extends BaseRaceFragment implements DialogButtonListener {
    /**
     * Log tag passed to every AppLog call here and used directly for the log4j and logcat output
     * in the comms error handler.
     */
    public static final String TAG = LogTags.forClass(ConnectionFragment.class, LogMessageBuilder.newBuilder("WT."));
    public TextView connectionStateView;
    /**
     * Loaded in onCreateView from the connection_state string array and indexed by ConnectionState
     * ordinal, so the array order must match the enum order Disconnected, Searching, Connecting,
     * Connected.
     */
    public String[] connectionStateNames;
    /**
     * These four menu fields stay null until onCreateOptionsMenu runs; updateMenuItems checks only
     * connectMenuItem before touching all four.
     */
    public MenuItem connectMenuItem;
    public MenuItem disconnectMenuItem;
    public MenuItem connectInDropdownMenuItem;
    public MenuItem disconnectInDropdownMenuItem;
    public MenuItem updateApkMenuItem;
    /**
     * Last error shown by onErrorLocatingRecorder, kept so that a repeat of the same error does
     * not replace a dialog that is still open.
     */
    public LocatorError lastLocatorError;
    /**
     * Captured once in onAttach from the activity's isRunning; it decides dialog versus toast for
     * server errors, and dialog versus automatic reconnect when max attempts are exceeded.
     */
    public boolean dialogsEnabled;
    public AppSettings appSettings;
    /**
     * Both versions are set together by the ClientConfigResponse handler when the update check
     * runs and stay null until then; the conversion error handler treats a null clientVersion as
     * equal versions.
     */
    public AppVersion clientVersion;
    public AppVersion recorderVersion;
    /**
     * Taken from the application context in onAttach and used by the DisconnectEvent handler to
     * test whether any network is active.
     */
    public ConnectivityManager connectivityManager;
    // Earliest time at which the next connection failure toast may be shown
    public long nextToastTime = 0L;
    /**
     * Handler created with the fragment and used for the one-minute auto-dismiss of upgrade
     * dialogs and for posting FlashRunnable.
     */
    public final Handler handler = new Handler();

    /**
     * Static helper taking the fragment explicitly; the Connected, Disconnect and ConnectionFailed
     * handlers call it to close the dialog opened on ConnectingEvent.
     */
    public static void dismissConnectingToRecorderDialog(final ConnectionFragment fragment) {
        AppLog.debug(TAG, "#dismissConnectingToRecorderDialog");
        fragment.dismissDialog("connecting_to_recorder_dialog");
    }

    /**
     * Synchronized on the fragment, the same lock showSearchDialog takes, so swapping between the
     * searching dialog and the error dialog does not interleave. It does nothing while the
     * connection is up; otherwise it sets the label to Disconnected and reports the error once per
     * distinct error.
     */
    public static void onErrorLocatingRecorder(final ConnectionFragment fragment, final LocatorError error, final boolean locatedViaMulticast, final String causeMessage) {
        synchronized (fragment) {
            fragment.dismissDialog("locating_recorder_dialog");
            if (!fragment.getConnection().isConnected()) {
                AppLog.debug(TAG, "#onErrorLocatingRecorder showing errorLocatingRecorder dialog : " + fragment.isDialogShowing("error_locating_recorder_dialog"));
                fragment.updateConnectionState(ConnectionState.Disconnected);
                // Shows a report when the error differs from the last one or when no error dialog
                // is open; a repeated ioErrorAutoLocate while its dialog is still showing is
                // skipped entirely.
                if (!error.equals(fragment.lastLocatorError) || !fragment.isDialogShowing("error_locating_recorder_dialog")) {
                    // An old dialog is dismissed only when the error has changed; when the error
                    // is the same the dialog is already gone, so there is nothing to close.
                    if (!error.equals(fragment.lastLocatorError)) {
                        fragment.dismissDialog("error_locating_recorder_dialog");
                    }
                    // Recorded before the message is built so the next call compares against this
                    // error even if showing fails.
                    fragment.lastLocatorError = error;
                    final String message = fragment.buildLocatorErrorMessage(error, locatedViaMulticast, causeMessage);

                    // During a started race a short toast is used instead of a dialog that would
                    // block the screen.
                    final RaceState raceState = fragment.getEventRouter().state.raceState;
                    if (!RaceState.Started.equals(raceState)) {
                        // Request code 1 sends the Hide button to onPositiveButton, which only
                        // logs it.
                        final AlertDialogFragment dialog = AlertDialogFragment.create(fragment.getActivity(), R.string.info_title_looking_for_recorder_server, message, R.string.alert_dialog_hide, null, fragment, 1);
                        fragment.popPreviousAndShowAlertDialog(dialog, "error_locating_recorder_dialog");
                    } else {
                        Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public void onNegativeButton(final int requestCode) {
        // Request code 2 comes from the upgrade dialogs and 3 from the max attempts dialog;
        // declining only logs.
        if (requestCode ==2) {
            AppLog.debug(TAG, "#onNegativeButton user DOESN'T want to upgrade client");
        } else if (requestCode ==3) {
            AppLog.debug(TAG, "#onNegativeButton user doesn't want to reconnect after maxAttemptsExceeded");
        }
    }

    @Override
    public void onPositiveButton(final int requestCode) {
        // Dispatches on the request code given when each dialog was created: 1 only logs, 2 starts
        // the APK download and 3 reconnects.
        if (requestCode ==1) {
            AppLog.debug(TAG, "#onPositiveButton user wants to hide the RecorderLocator dialog");
        } else if (requestCode ==2) {
            downloadApk();
            AppLog.debug(TAG, "#onPositiveButton user wants to upgrade client");
        } else if (requestCode ==3) {
            // Closing the socket before locating again makes the new attempt start from a
            // disconnected state, the same sequence used for automatic reconnects in the
            // MaxAttemptsEvent handler.
            AppLog.debug(TAG, "#onPositiveButton user wants to reconnect after maxAttemptsExceeded");
            ((WTServiceImpl) recorderService).disconnectSocket();
            ((WTServiceImpl) recorderService).locateAndConnectToRecorder();
        }
    }

    /**
     * Builds the download address from the service's recorder URL, the path "/apps/" and an APK
     * name taken from the last segment of the package name, then starts ApkDownloadTask once
     * storage permission, mounted external storage and a download folder are all in place.
     */
    public final void downloadApk() {
        final String recorderUrl = ((WTServiceImpl) recorderService).getRecorderUrl();
        AppLog.debug(TAG, "#downloadApk recorderUrl=" + recorderUrl);
        // Without a recorder URL there is nothing to build the address from, so only a toast is
        // shown.
        if (recorderUrl == null) {
            Toast.makeText(getActivity(), R.string.error_cannot_download_update__no_recorder_location, Toast.LENGTH_SHORT).show();
        } else {
            final String packageName = context.getPackageName();
            // For a package name "a.b.starter" this gives "starter.apk"; with no dot, lastIndexOf
            // returns -1 and the whole name is used.
            final String apkName = packageName.substring(packageName.lastIndexOf('.') + 1) + ".apk";
            final String downloadUrl = UrlBuilder.join(recorderUrl, "/apps/", apkName);

            AppLog.debug(TAG, "#downloadApk downloading apk=" + apkName + " from " + downloadUrl);
            final FragmentActivity activity = getActivity();
            final ApkDownloader downloader = new ApkDownloader(activity, downloadUrl);
            // The download does not start on this path; the UpdateDownloadRequestEvent handler
            // below calls downloadApk again when its granted flag is true.
            if (!downloader.storagePermission.hasPermission(activity)) {
                downloader.storagePermission.requestPermission(activity, 2);
            } else if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                AppLog.warn(ApkDownloader.TAG, "No writable external storage - cannot download APK");
                Toast.makeText(activity, activity.getString(R.string.error_cannot_download_update__no_writable_external_storage), Toast.LENGTH_SHORT).show();
            } else {
                // A "downloads" folder under the app's external files directory; the mkdirs result
                // is ignored and existence is checked afterwards, so an already existing folder
                // also passes.
                final File downloadFolder = new File(activity.getExternalFilesDir(null), "downloads");
                downloadFolder.mkdirs();
                if (downloadFolder.exists() && downloadFolder.isDirectory()) {
                    new ApkDownloadTask(activity, downloadUrl, downloadFolder).execute();
                } else {
                    AppLog.warn(ApkDownloader.TAG, "Unable to create folder to hold download : " + downloadFolder);
                    Toast.makeText(activity, activity.getString(R.string.error_cannot_download_update__cannot_create_download_folder), Toast.LENGTH_SHORT).show();
                }
            }
            // Logged on every branch once a URL exists, including the permission and storage
            // failure branches.
            AppLog.debug(TAG, "#downloadApk downloading");
        }
    }

    /**
     * @return a user friendly message describing the error
     */
    @SuppressWarnings("SpellCheckingInspection")
    public final String buildLocatorErrorMessage(final LocatorError error, final boolean locatedViaMulticast, final String causeMessage) {
        // Picks a string resource for each LocatorError. For the listener and beacon errors the
        // text names the multicast or broadcast channel, and for a manual locate it shows the
        // configured host and port.
        final String message;
        switch (error) {
        case beaconCannotBeParsed:
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The port matches the channel: the beacon port for multicast, otherwise the broadcast
            // port.
            final int beaconPort = locatedViaMulticast ? AppSettings.getBeaconPort(prefs) : AppSettings.getBroadcastPort(prefs);
            final int mesageStringId = locatedViaMulticast ? R.string.message_channel_multicast : R.string.message_channel_broadcast;
            final String channelDescription = getString(mesageStringId);
            message = getString(R.string.info_message_could_not_parse_beacon_message, channelDescription, beaconPort);
            break;
        case listenerCannotBeStarted:
            final int mesageStringId1 = locatedViaMulticast ? R.string.message_channel_multicast : R.string.message_channel_broadcast;
            final String channelDescription1 = getString(mesageStringId1);
            // causeMessage is used only in this case; the other callers in this class pass null.
            message = getString(R.string.info_message_could_not_start_beacon_listener, channelDescription1, causeMessage);
            break;
        case ioErrorManualLocate:
            final SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Host and port are read from the saved settings, so the message shows where the app
            // tried to connect rather than anything learned from the network.
            final String hostOrIp = AppSettings.getHost(prefs1);
            final String portValue = AppSettings.getPort(prefs1);
            message = getString(R.string.info_message_no_recorder_at_location, hostOrIp, portValue);
            break;
        case ioErrorAutoLocate:
            message = getString(R.string.info_message_network_error_locating_recorder);
            break;
        // Reached by any value not listed above.
        default:
            message = getString(R.string.info_message_unknown_error_connecting_to_server);
            break;
        }
        return message;
    }

    public final void updateConnectionState(final ConnectionState state) {
        // Needs onCreateView to have run, since both the names array and the text view are set
        // there; an array shorter than the enum would throw on lookup.
        final String stateString = connectionStateNames[state.ordinal()];
        AppLog.debug(TAG, "#updateConnectionState state=" + state + " stateString=" + stateString);
        connectionStateView.setText(stateString);
    }

    /**
     * Toolbar items are shown or hidden, while the dropdown items stay visible and are only
     * enabled or disabled, each pair reflecting the current connection.
     */
    public final void updateMenuItems() {
        if (connectMenuItem != null) {
            final boolean connected = getConnection().isConnected();
            AppLog.debug(TAG, "#updateMenuItems - connected = " + connected);
            connectMenuItem.setVisible(!connected);
            disconnectMenuItem.setVisible(connected);
            connectInDropdownMenuItem.setEnabled(!connected);
            disconnectInDropdownMenuItem.setEnabled(connected);
        } else {
            AppLog.debug(TAG, "#updateMenuItems - no menuItems");
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getConnection().isConnected()) {
            AppLog.debug(TAG, "#onActivityCreated - connected to Recorder. Frag=" + System.identityHashCode(this) + " Activity=" + System.identityHashCode(getActivity()));
        } else {
            AppLog.debug(TAG, "#onActivityCreated - not connected to Recorder. Frag=" + System.identityHashCode(this) + " Activity=" + System.identityHashCode(getActivity()));
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        AppLog.debug(TAG, "#onAttach Frag=" + this + " Activity=" + getActivity());
        super.onAttach(activity);
        appSettings = new AppSettings(context);
        dialogsEnabled = ((WtBaseActivity) activity).isRunning();
        connectivityManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        AppLog.debug(TAG, "#onCreate Frag=" + System.identityHashCode(this) + " Activity=" + System.identityHashCode(getActivity()));
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The found items are cached so later events can toggle them through updateMenuItems.
        inflater.inflate(R.menu.connection, menu);
        connectMenuItem = menu.findItem(R.id.menu_connect);
        disconnectMenuItem = menu.findItem(R.id.menu_disconnect);
        connectInDropdownMenuItem = menu.findItem(R.id.menu_connect_in_dropdown);
        disconnectInDropdownMenuItem = menu.findItem(R.id.menu_disconnect_in_dropdown);

        updateApkMenuItem = menu.findItem(R.id.menu_update_apk);
        AppLog.debug(TAG, "#onCreateOptionsMenu - APK Flavour - google");
        AppLog.debug(TAG, "#onCreateOptionsMenu - Hide/Disable UpdateApk=" + Boolean.TRUE);
        // The update item is always hidden here; downloads can still start from the upgrade
        // dialogs through request code 2.
        updateApkMenuItem.setVisible(false);
        // Syncs the freshly inflated items with the current connection, since no event may arrive
        // to do it.
        updateMenuItems();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle instanceState) {
        AppLog.debug(TAG, "#onCreateView Frag=" + System.identityHashCode(this) + " instanceState=" + instanceState + " Activity=" + System.identityHashCode(getActivity()));
        super.onCreateView(inflater, container, instanceState);

        // Caches the label and the state names that updateConnectionState needs.
        final View rootView = inflater.inflate(R.layout.fragment_connection, container, false);
        connectionStateView = (TextView) rootView.findViewById(R.id.connectionState);
        connectionStateNames = getResources().getStringArray(R.array.connection_state);
        return rootView;
    }

    @Override
    public void onDestroy() {
        AppLog.debug(TAG, "#onDestroy Frag=" + System.identityHashCode(this) + " Activity=" + System.identityHashCode(getActivity()) + " connectedToWebSocket=" + getConnection().isConnected());
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        AppLog.debug(TAG, "#onDestroyView Frag=" + System.identityHashCode(this) + " Activity=" + System.identityHashCode(getActivity()) + " connectedToWebSocket=" + getConnection().isConnected());
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean handled;
        final int itemId = item.getItemId();
        // Both connect items start locating; the toolbar disconnect item only logs yet still
        // reports the selection as handled, while the dropdown one closes the socket.
        if (itemId == R.id.menu_connect) {
            AppLog.debug(TAG, "#onOptionsItemSelected - connect to Server");
            ((WTServiceImpl) recorderService).locateAndConnectToRecorder();
            handled = true;
        } else if (itemId == R.id.menu_disconnect) {
            AppLog.debug(TAG, "#onOptionsItemSelected - ignoring MainActivity disconnect from Server");
            handled = true;
        } else if (itemId == R.id.menu_connect_in_dropdown) {
            AppLog.debug(TAG, "#onOptionsItemSelected from DropDown - connect to Server");
            ((WTServiceImpl) recorderService).locateAndConnectToRecorder();
            handled = true;
        } else if (itemId == R.id.menu_disconnect_in_dropdown) {
            AppLog.debug(TAG, "#onOptionsItemSelected from DropDown - disconnect from Server");
            ((WTServiceImpl) recorderService).disconnectSocket();
            handled = true;
        } else if (itemId == R.id.menu_update_apk) {
            AppLog.debug(TAG, "#onOptionsItemSelected - update apk");
            downloadApk();
            // After starting the download, the superclass result is returned rather than true.
            handled = super.onOptionsItemSelected(item);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onPause() {
        AppLog.debug(TAG, "#onPause Frag=" + System.identityHashCode(this) + " Activity=" + System.identityHashCode(getActivity()) + " connectedToWebSocket=" + getConnection().isConnected());
        super.onPause();
    }

    @Override
    public void onResume() {
        // Rebuilds the label from the service, since events sent while the fragment was stopped
        // were not delivered: Connected, then Searching if the locator is running, then
        // Connecting. If none apply the label keeps its previous text.
        super.onResume();
        updateMenuItems();
        if (getConnection().isConnected()) {
            updateConnectionState(ConnectionState.Connected);
        } else {
            final boolean searching;
            // A null service counts as not searching and, below, as not connecting.
            if (recorderService == null) {
                searching = false;
            } else {
                final RecorderLocator locator = ((WTServiceImpl) recorderService).recorderLocator;
                // The locating flag is read while holding the locator's own monitor.
                synchronized (locator) {
                    searching = locator.locating;
                }
            }
            if (searching) {
                updateConnectionState(ConnectionState.Searching);
            } else {
                final boolean connecting = recorderService != null && ((WTServiceImpl) recorderService).recorderConnection.isConnecting();
                if (connecting) {
                    updateConnectionState(ConnectionState.Connecting);
                }
            }
        }
        final ConnectionProbe probe = new ConnectionProbe(this);
        // A new local handler, separate from the field, drives the ResumeCheckRunnable posted 200
        // ms after resume with a ConnectionProbe for this fragment.
        final Handler handler = new Handler();
        handler.postDelayed(new ResumeCheckRunnable(this, handler, probe), 200);

        AppLog.debug(TAG, "#onResume Frag=" + System.identityHashCode(this) + " Activity=" + System.identityHashCode(getActivity()) + " connectedToWebSocket=" + getConnection().isConnected());
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.debug(TAG, "#onStart Frag=" + System.identityHashCode(this) + " Activity=" + System.identityHashCode(getActivity()) + " connectedToWebSocket=" + getConnection().isConnected());
        // Registering in onStart and unregistering in onStop limits event delivery to the started
        // period; the two calls must stay paired or the bus keeps a reference to this subscriber.
        EventBus.getDefault().register(eventSubscriber);
    }

    @Override
    public void onStop() {
        AppLog.debug(TAG, "#onStop Frag=" + System.identityHashCode(this) + " Activity=" + System.identityHashCode(getActivity()) + " connectedToWebSocket=" + getConnection().isConnected());
        EventBus.getDefault().unregister(eventSubscriber);
        super.onStop();
    }

    /**
     * The bus dispatches by method name and parameter type: onEventMainThread methods run on the
     * main thread and onEventAsync on a background thread.
     */
    public final Object eventSubscriber = new Object() {
        @SuppressWarnings({"UnusedDeclaration", "SpellCheckingInspection"})
        public void onEventMainThread(final ConnectingEvent event) {
            AppLog.debug(TAG, "#onEvent : " + event);
            updateConnectionState(ConnectionState.Connecting);
            final RaceState raceState = getEventRouter().state.raceState;
            if (!RaceState.Started.equals(raceState)) {
                showConnectingToRecorderDialog();
            }
        }

        private void showConnectingToRecorderDialog() {
            AppLog.debug(TAG, "#showConnectingToRecorderDialog");
            final Context activity = getActivity();
            final AlertDialogFragment dialog = AlertDialogFragment.create(activity, R.string.info_title_connecting_to_recorder_server, activity.getString(R.string.info_message_connecting_to_recorder_server), R.string.alert_dialog_ok, null, null, 0);
            popPreviousAndShowAlertDialog(dialog, "connecting_to_recorder_dialog");
        }

        @SuppressWarnings({"UnusedDeclaration", "SpellCheckingInspection"})
        public void onEventMainThread(final ConnectedEvent event) {
            AppLog.debug(TAG, "#onEvent : " + event);
            // The menu is updated before the label, then the connecting dialog is closed.
            updateMenuItems();
            updateConnectionState(ConnectionState.Connected);

            dismissConnectingToRecorderDialog(ConnectionFragment.this);
        }

        @SuppressWarnings({"UnusedDeclaration", "SpellCheckingInspection", "deprecation"})
        public void onEventMainThread(final ClientConfigResponse event) {
            AppLog.debug(TAG, "#onEvent : " + event);

            dismissDialog("locating_recorder_dialog");
            dismissDialog("error_locating_recorder_dialog");
            if (((WTServiceImpl) recorderService).skipUpdateCheck) {
                AppLog.debug(TAG, "Skipping update check because user has previously ignored");
            } else {
                final Context context = ConnectionFragment.this.context;
                final PackageManager packageManager = context.getPackageManager();
                try {
                    final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                    clientVersion = new AppVersion(packageInfo.versionCode);
                } catch (final PackageManager.NameNotFoundException e) {
                    // Failing to find this app's own package is turned into an unchecked exception
                    // that leaves the handler.
                    throw new IllegalStateException("No packageInfo found for '" + context.getPackageName() + "'");
                }
                recorderVersion = new AppVersion((event.availableClientVersion == null) ? event.recorderVersionCode : event.availableClientVersion);
                final int clientInfoVersionDelta = clientVersion.compareTo(recorderVersion);
                AppLog.debug(TAG, "clientVersion=" + clientVersion + " versionAvailableAtRecorder=" + recorderVersion + " clientInfo#compareTo(server)=" + clientInfoVersionDelta);
                if (clientInfoVersionDelta < 0) {
                    ((WTServiceImpl) recorderService).skipUpdateCheck = true;
                    updateMenuItems();
                    AppLog.debug(TAG, "#showUpgradeDialog - creating new dialog");
                    final ApplicationInfo applicationInfo = getActivity().getApplicationInfo();
                    final CharSequence applicationLabel = getActivity().getPackageManager().getApplicationLabel(applicationInfo);
                    final String messageTxt = getString(R.string.info_message_update_available, applicationLabel, clientVersion.versionName, recorderVersion.versionName);
                    final AlertDialogFragment dialog = AlertDialogFragment.create(getActivity(), R.string.info_title_update_available, messageTxt, R.string.alert_dialog_ok, R.string.alert_dialog_cancel, ConnectionFragment.this, 2);
                    AppLog.debug(TAG, "#showUpgradeDialog - displaying new dialog");
                    popPreviousAndShowAlertDialog(dialog, "upgrade_client");

                    // When the setting is on, the dialog closes itself after 60000 ms, one minute,
                    // if the user has not answered.
                    if (appSettings.isTimeoutUpgradeDialog()) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        }, 60000);
                    }
                }
            }
        }

        @SuppressWarnings({"unused", "deprecation"})
        public void onEventMainThread(final UpdateDownloadRequestEvent event) {
            AppLog.debug(TAG, "#onEvent : " + event);
            if (event.granted) {
                downloadApk();
            }
        }

        @SuppressWarnings({"unused", "deprecation"})
        public void onEventMainThread(final UpdateDownloadedEvent event) {
            AppLog.debug(TAG, "#onEvent : " + event);
            if (Build.VERSION.SDK_INT >= 24) {
                final String authority = getString(R.string.file_provider_authority);
                final Uri apkURI = FileProvider.getUriForFile(context, authority, event.apkFile);

                AppLog.debug(TAG, "Installing update using FileProvider URI : " + apkURI);
                final Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.setData(apkURI);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } else {
                final Uri apkUri = Uri.fromFile(event.apkFile);

                AppLog.debug(TAG, "Installing update using file URI : " + apkUri);
                final Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.setData(apkUri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

        @SuppressWarnings("unused")
        public void onEventAsync(final WTPong event) {
            dismissDialog("locating_recorder_dialog");
            dismissDialog("error_locating_recorder_dialog");
        }

        @SuppressWarnings("unused")
        public void onEventMainThread(final CommsErrorMessage event) {
            final String errorMessage = "Error from server : " + event.error;
            if (AppLog.log4jEnabled) {
                Logger.getLogger(TAG).error(errorMessage);
            }
            if (AppLog.logcatEnabled) {
                Log.e(TAG, errorMessage);
            }
            if (dialogsEnabled) {
                final AlertDialogFragment dialog = AlertDialogFragment.createWithMessage(getActivity(), R.string.error_title_message_failed, event.error);
                popPreviousAndShowAlertDialog(dialog, "alert_dialog");
            } else {
                Toast.makeText(getActivity(), event.error, Toast.LENGTH_SHORT).show();
            }
        }

        @SuppressWarnings("unused")
        public void onEventMainThread(final DisconnectEvent event) {
            AppLog.debug(TAG, "#onEvent : " + event);
            updateMenuItems();
            updateConnectionState(ConnectionState.Disconnected);
            dismissConnectingToRecorderDialog(ConnectionFragment.this);
            if (event.reason == 2 || event.reason == 3) {
                final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // A null active network info is taken to mean no network at all, which gets its
                // own dialog under the locating tag instead of a locator error.
                final boolean noNetworkAvailable = networkInfo == null;
                if (noNetworkAvailable) {
                    dismissDialog("error_locating_recorder_dialog");
                    final RaceState raceState = getEventRouter().state.raceState;
                    if (!RaceState.Started.equals(raceState)) {
                        final AlertDialogFragment dialog = AlertDialogFragment.createWithTitleRes(getActivity(), R.string.info_title_looking_for_network, R.string.info_message_network_error_locating_recorder, R.string.alert_dialog_hide, ConnectionFragment.this, 1);
                        popPreviousAndShowAlertDialog(dialog, "locating_recorder_dialog");
                    } else {
                        Toast.makeText(getActivity(), R.string.info_message_network_error_locating_recorder, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // With a network present, the failure is reported as an auto or manual locate
                    // error by the same path as IoErrorEvent, with the multicast flag false.
                    final LocatorError error = AppSettings.isAutoLocate(sharedPreferences) ? LocatorError.ioErrorAutoLocate : LocatorError.ioErrorManualLocate;
                    onErrorLocatingRecorder(ConnectionFragment.this, error, false, null);
                }
            }
        }

        @SuppressWarnings("unused")
        public void onEventMainThread(final IoErrorEvent event) {
            AppLog.debug(TAG, "#onEvent : " + event);
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            final boolean autoLocate = AppSettings.isAutoLocate(sharedPreferences);
            final LocatorError error = autoLocate ? LocatorError.ioErrorAutoLocate : LocatorError.ioErrorManualLocate;
            onErrorLocatingRecorder(ConnectionFragment.this, error, event.multicast, null);
        }

        @SuppressWarnings("SpellCheckingInspection")
        public void onEventMainThread(final SearchingEvent event) {
            AppLog.debug(TAG, "#onEvent : " + event);
            updateConnectionState(ConnectionState.Searching);
            final RaceState raceState = getEventRouter().state.raceState;
            if (!RaceState.Started.equals(raceState)) {
                showSearchDialog();
            }
        }

        private void showSearchDialog() {
            // Takes the same fragment lock as onErrorLocatingRecorder and closes any error dialog
            // first, so the searching dialog replaces it.
            synchronized (ConnectionFragment.this) {
                dismissDialog("error_locating_recorder_dialog");

                AppLog.debug(TAG, "#showSearchDialog - creating new dialog");
                final AlertDialogFragment dialog = AlertDialogFragment.createWithTitleRes(getActivity(), R.string.info_title_looking_for_recorder_server, R.string.info_message_looking_for_recorder_server, R.string.alert_dialog_hide, ConnectionFragment.this, 1);
                AppLog.debug(TAG, "#showSearchDialog dialog=" + dialog);
                popPreviousAndShowAlertDialog(dialog, "locating_recorder_dialog");
            }
        }

        @SuppressWarnings({"unused", "SpellCheckingInspection"})
        public void onEventMainThread(final ConnectionFailedEvent event) {
            AppLog.debug(TAG, "#onEvent : " + event);
            updateConnectionState(ConnectionState.Disconnected);
            dismissConnectingToRecorderDialog(ConnectionFragment.this);
            // Throttles toasts to one per 4000 ms: failures at 0, 1500 and 4500 ms show toasts at
            // 0 and 4500 only, because at 1500 the next allowed time of 4000 has not passed.
            if (nextToastTime < System.currentTimeMillis()) {
                final String message = getResources().getString(R.string.error_message_connection_failed_to_uri, event.host, event.port);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                nextToastTime = System.currentTimeMillis() + 4000;
            }
        }

        @SuppressWarnings({"UnusedDeclaration", "SpellCheckingInspection"})
        public void onEventMainThread(final MaxAttemptsEvent event) {
            AppLog.debug(TAG, "#onEvent : " + event);
            if (event.message instanceof WTPing) {
                if (dialogsEnabled) {
                    AppLog.debug(TAG, "#onMaxAttemptsExceeded - ask user if they want to reconnect");
                    final String message = getString(R.string.error_message_failed_max_attempts);
                    final AlertDialogFragment errorAlertDialog = AlertDialogFragment.create(getActivity(), R.string.error_title_message_failed_max_attempts, message, R.string.alert_dialog_reconnect, R.string.alert_dialog_cancel, ConnectionFragment.this, 3);
                    popPreviousAndShowAlertDialog(errorAlertDialog, "alert_dialog");

                    handler.post(ConnectionFragment.this.new FlashRunnable("CANT_SEND_MESSAGE", 5));
                } else {
                    AppLog.debug(TAG, "#onMaxAttemptsExceeded - auto reconnecting");
                    ((WTServiceImpl) recorderService).disconnectSocket();
                    ((WTServiceImpl) recorderService).locateAndConnectToRecorder();
                }
            }
        }

        public void onEventMainThread(final BeaconMessageNotParsed event) {
            AppLog.debug(TAG, "#onEvent : " + event);
            // The multicast flag picks both the channel text and the port shown in the message.
            onErrorLocatingRecorder(ConnectionFragment.this, LocatorError.beaconCannotBeParsed, event.multicastMessage, null);
        }

        @SuppressWarnings({"SpellCheckingInspection", "unused"})
        public void onEventMainThread(final ListenerStartFailedEvent event) {
            AppLog.debug(TAG, "#onEvent : " + event);
            // The event's reason text becomes the cause shown in the listener error message.
            onErrorLocatingRecorder(ConnectionFragment.this, LocatorError.listenerCannotBeStarted, event.multicast, event.reason);
        }

        @SuppressWarnings({"UnusedDeclaration", "SpellCheckingInspection"})
        public void onEventMainThread(final LocatedEvent event) {
            // Both located and finished clear the searching and error dialogs, the same pair
            // closed on ClientConfigResponse and WTPong.
            AppLog.debug(TAG, "#onEvent : " + event);
            dismissDialog("locating_recorder_dialog");
            dismissDialog("error_locating_recorder_dialog");
        }

        @SuppressWarnings("unused")
        public void onEventMainThread(final LocatorFinishedEvent event) {
            AppLog.debug(TAG, "#onEvent : " + event);
            dismissDialog("locating_recorder_dialog");
            dismissDialog("error_locating_recorder_dialog");
        }

        @SuppressWarnings("unused")
        public void onEventMainThread(final RaceMarshalled event) {
            // Closes whichever dialog holds the "alert_dialog" tag, shared by the server error and
            // max attempts dialogs.
            AppLog.debug(TAG, "#onEvent : " + event);
            dismissDialog("alert_dialog");
        }

        @SuppressWarnings({"unused", "SpellCheckingInspection"})
        public void onEventMainThread(final MessageConversionErrorEvent event) {
            // A null clientVersion means no update check has run, so the delta is taken as 0 and
            // the error is reported rather than blamed on an old client.
            final int clientInfoVersionDelta = clientVersion == null ? 0 : clientVersion.compareTo(recorderVersion);
            AppLog.debug(TAG, "messageConversionError : clientVersion=" + clientVersion + " recorderVersion=" + recorderVersion + " clientInfo#compareTo(server)=" + clientInfoVersionDelta);
            if (clientInfoVersionDelta < 0) {
                // The tag check keeps a second conversion dialog from being stacked on an open
                // one.
                final boolean dialogShowing = isDialogShowing("message conversion error");
                if (!dialogShowing) {
                    AppLog.debug(TAG, "#show conversion error dialog - creating new dialog");
                    final ApplicationInfo applicationInfo = getActivity().getApplicationInfo();
                    final CharSequence applicationLabel = getActivity().getPackageManager().getApplicationLabel(applicationInfo);
                    final String messageTxt = getString(R.string.info_message_message_conversion_failed_update_available, clientVersion.versionName, recorderVersion.versionName);
                    final AlertDialogFragment dialog = AlertDialogFragment.create(getActivity(), R.string.info_title_message_conversion_failed, messageTxt, R.string.alert_dialog_ok, R.string.alert_dialog_cancel, ConnectionFragment.this, 2);
                    AppLog.debug(TAG, "#show conversion error dialog - displaying new dialog");
                    popPreviousAndShowAlertDialog(dialog, "message conversion error");

                    if (appSettings.isTimeoutUpgradeDialog()) {
                        // Posted with the same 60000 ms delay as the upgrade dialog's timeout.
                        handler.postDelayed(new DismissDialogRunnable(dialog), 60000);
                    }
                }
            } else {
                // When the client is not older, the failure is logged and sent silently to ACRA
                // wrapped in an IOException that keeps the original cause.
                AppLog.error(TAG, "Could not convert message: " + event.message, event.cause);
                ACRA.getErrorReporter().handleSilentException(new IOException("Could not convert : " + event.message, event.cause));
            }
        }
    };

    @SuppressWarnings("UnusedDeclaration")
    public enum LocatorError {
        listenerCannotBeStarted, beaconCannotBeParsed, ioErrorManualLocate, ioErrorAutoLocate
    }

    @SuppressWarnings("SpellCheckingInspection")
    public enum ConnectionState {
        Disconnected, Searching, Connecting, Connected
    }
}
