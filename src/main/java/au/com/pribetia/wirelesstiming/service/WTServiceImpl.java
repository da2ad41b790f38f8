/*
 * Runs a foreground Android service that keeps this app in touch with a Recorder: it owns the
 * WebSocket connection, the locator that finds the Recorder's address, the client controller and a
 * set of helpers. onStartCommand builds each part lazily, skipping any field that is already
 * non-null, registers them on the default EventBus and then calls locateAndConnectToRecorder;
 * onDestroy unregisters them, releases what they hold and sets the fields back to null.
 * Disconnects, overdue pongs, Recorder events, connectivity broadcasts and address preference
 * changes all lead back to locateAndConnectToRecorder. That method only asks the locator to start
 * when manual timekeeping is off, no connection is open or in progress, and a network exists.
 * Delayed retries go through reconnectTask on the handler, and a socket opening or the locator
 * finishing cancels them.
 */
package au.com.pribetia.wirelesstiming.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v7.preference.PreferenceManager;

import au.com.pribetia.obfuscated.AppVersion;
import au.com.pribetia.obfuscated.AppSettings;
import au.com.pribetia.obfuscated.AudioInputHelper;
import au.com.pribetia.obfuscated.BaseApplication;
import au.com.pribetia.obfuscated.ClientController;
import au.com.pribetia.obfuscated.ClientType;
import au.com.pribetia.obfuscated.ClockSync;
import au.com.pribetia.obfuscated.ConnectedEvent;
import au.com.pribetia.obfuscated.SocketOpenedEvent;
import au.com.pribetia.obfuscated.DisconnectEvent;
import au.com.pribetia.obfuscated.DisplayConfigPublisher;
import au.com.pribetia.obfuscated.EventRouter;
import au.com.pribetia.obfuscated.ServerTimeLoggerFactory;
import au.com.pribetia.obfuscated.HeartbeatMonitor;
import au.com.pribetia.obfuscated.KeepAliveHelper;
import au.com.pribetia.obfuscated.LocatorFinishedEvent;
import au.com.pribetia.obfuscated.AppLog;
import au.com.pribetia.obfuscated.NullClientController;
import au.com.pribetia.obfuscated.PongOverdueEvent;
import au.com.pribetia.obfuscated.RecorderEvent;
import au.com.pribetia.obfuscated.RecorderLocator;
import au.com.pribetia.obfuscated.RecorderMonitor;
import au.com.pribetia.obfuscated.RecorderService;
import au.com.pribetia.obfuscated.RouterState;
import au.com.pribetia.obfuscated.StarterClientController;
import au.com.pribetia.obfuscated.TimeChangeHelper;
import au.com.pribetia.obfuscated.TimeKeeperClientController;
import au.com.pribetia.obfuscated.UrlBuilder;
import au.com.pribetia.obfuscated.VibrationHelper;
import au.com.pribetia.obfuscated.VolumeRockerHelper;
import au.com.pribetia.obfuscated.WebSocketManager;
import au.com.pribetia.wirelesstiming.event.RaceStarted;
import au.com.pribetia.wirelesstiming.event.WatchStopped;
import au.com.pribetia.wirelesstiming.starter.R;

import de.greenrobot.event.EventBus;
import de.tavendo.autobahn.WebSocket;

import java.util.Arrays;
import java.util.Collection;

/**
 * Service that keeps in touch with the Recorder. It owns the Recorder connection, the Recorder
 * locator, the Client controller and the related helpers.
 */
@RequiresApi(api = android.os.Build.VERSION_CODES.HONEYCOMB)
public final class WTServiceImpl extends Service implements RecorderService {
    private static final String TAG = "WT.WTServiceImpl";

    /**
     * Individual preference keys that determine the address that will be used to connect to the Recorder
     * <p>
     * Any of these keys changing will cause a running location or connection attempt to be restarted
     */
    public static final Collection<String> serverSettingKeys = Arrays.asList(new String[]{
            "recorder.host",
            "recorder.port",
            "recorder.beacon.port",
            "recorder.beacon.port.broadcast",
            "recorder.auto.locate"});

    /**
     * The Binder remote clients use to communicate with this Service
     */
    public final IBinder binder = new LocalBinder();

    /**
     * Handler used for delaying Recorder reconnect attempts
     */
    public final Handler handler = new Handler();

    /**
     * Intent for the Activity that the Notification opens and that is started when a Race starts
     * or the watch stops while the app is hidden.
     */
    public Intent activityIntent;

    /**
     * Foreground Notification built when this Service is started that allows the user to return to the Activity class
     */
    public Notification notification;

    /**
     * Default shared preferences. It stays null until the first onStartCommand, so a non-null
     * value also shows that preferenceListener is already registered and must not be registered
     * again.
     */
    public SharedPreferences preferences;
    /**
     * This field and the ones below stay null until onStartCommand creates them, and onDestroy
     * sets them back to null. Each creation step in onStartCommand is guarded by a null check, so
     * repeated start commands reuse the running instances.
     */
    public WebSocketManager recorderConnection;
    public RecorderLocator recorderLocator;
    public ClientController clientController;
    public ClockSync clockSync;
    public RecorderMonitor recorderMonitor;
    public HeartbeatMonitor heartbeatMonitor;
    /**
     * Registered on the application context rather than on the service, so onDestroy unregisters
     * it through the same application object.
     */
    public BroadcastReceiver connectivityReceiver;
    /**
     * Partial wake lock acquired once per service lifetime in onStartCommand and released in
     * onDestroy. It keeps the CPU running while the screen is off.
     */
    public PowerManager.WakeLock wakeLock;
    public AudioInputHelper audioInputHelper;
    public VolumeRockerHelper volumeRockerHelper;
    public TimeChangeHelper timeChangeHelper;
    public VibrationHelper vibrationHelper;
    public KeepAliveHelper keepAliveHelper;

    /**
     * Taken from the application in onCreate. Its subscriber is registered with priority 100, so
     * it receives events ahead of the locator and connection, which use priority 5.
     */
    public EventRouter eventRouter;

    public boolean skipUpdateCheck;

    /**
     * Created in onCreate, which runs before any start command. locateAndConnectToRecorder and the
     * disconnect handler read it to check whether manual timekeeping is on.
     */
    public AppSettings settings;

    /**
     * Listen for important events
     */
    public final Object eventSubscriber = new Object() {
        // Cancels any pending delayed retry once a location attempt has finished, so a retry
        // queued after an earlier failed connect does not start a second, redundant location.
        @SuppressWarnings("UnusedDeclaration")
        public void onEventAsync(LocatorFinishedEvent e) {
            AppLog.debug(TAG, "#onEvent : " + e);
            handler.removeCallbacks(reconnectTask);
        }

        /**
         * Locate and (re)connect to the Recorder
         */
        @SuppressWarnings("UnusedDeclaration")
        public void onEventMainThread(RecorderEvent e) {
            // Each Recorder event leads to a location attempt on the main thread.
            // locateAndConnectToRecorder returns early when a connection is already open or
            // opening, so repeated events do not stack attempts.
            AppLog.debug(TAG, "#onEvent : " + e);

            locateAndConnectToRecorder();
        }

        // The watch stopping brings the Activity forward, but only when no Activity of the app is
        // started, as decided in startActivityIfRequired.
        @SuppressWarnings("UnusedDeclaration")
        public void onEventMainThread(WatchStopped e) {
            startActivityIfRequired(WTServiceImpl.this);
        }

        /**
         * Start the Activity class when a Race has started and the app is hidden
         */
        @SuppressWarnings("UnusedDeclaration")
        public void onEventMainThread(RaceStarted e) {
            // Passes the enclosing service instance, because inside this anonymous subscriber a
            // plain this would refer to the subscriber object.
            startActivityIfRequired(WTServiceImpl.this);
        }

        /**
         * Cancel a scheduled location attempt
         */
        @SuppressWarnings("UnusedDeclaration")
        public void onEventAsync(SocketOpenedEvent e) {
            // A socket that has opened makes a queued ten-second retry unnecessary, so it is
            // removed before it can fire and start a new location while the socket is live.
            AppLog.debug(TAG, "#onEvent : " + e);
            handler.removeCallbacks(reconnectTask);
        }

        /**
         * Locate and connect to a Recorder
         */
        @SuppressWarnings("UnusedDeclaration")
        public void onEventAsync(ConnectedEvent e) {
            // locateAndConnectToRecorder returns early when the connection reports connected or
            // connecting. So this call only starts a location if, by the time it runs, the
            // connection is in neither state.
            AppLog.debug(TAG, "#onEvent : " + e);

            locateAndConnectToRecorder();
        }

        /**
         * Locate and connect to a Recorder
         */
        @SuppressWarnings("UnusedDeclaration")
        public void onEventAsync(DisconnectEvent e) {
            // The checks run in a fixed order. A normal close ends handling first, then manual
            // timekeeping blocks any retry, and only then is the close reason used to choose
            // between a delayed retry and an immediate one.
            AppLog.debug(TAG, "#onEvent : " + e);

            // A normal disconnect (reason 1) is not followed by a reconnect
            if (e.reason == WebSocket.ConnectionHandler.CLOSE_NORMAL) {
                AppLog.debug(TAG, "Normal disconnect. Not attempting to reconnect");
                return;
            }

            // Do not attempt to connect if manual stop watch is engaged
            if (settings.isManualTimekeeper()) {
                return;
            }

            // Could not connect (reason 2), so locate the Recorder again after a delay
            if (e.reason == WebSocket.ConnectionHandler.CLOSE_CANNOT_CONNECT) {
                AppLog.debug(TAG, "Could not connect WebSocket - scheduling Recorder location attempt");

                // The delay is 1000 * 10 = 10000 ms, so a connect failure waits ten seconds before
                // reconnectTask runs. This stops a Recorder that cannot be reached from being
                // hammered in a tight loop.
                handler.postDelayed(reconnectTask, 1000 * 10);
            } else {
                AppLog.debug(TAG, "Immediate Recorder location and connection attempt");

                locateAndConnectToRecorder();
            }
        }

        /**
         * If we have not received a pong within the grace period then assume we are no longer connected
         */
        @SuppressWarnings("UnusedDeclaration")
        public void onEventAsync(PongOverdueEvent e) {
            // byMillis is how far past the expected time the pong is. The link is treated as dead
            // and a new location is started, which the connected and connecting checks in
            // locateAndConnectToRecorder skip if the socket still reports itself open.
            AppLog.debug(TAG, "#onPongOverdue byMillis=" + e.byMillis + " locating and connecting to Recorder");

            locateAndConnectToRecorder();
        }
    };

    /**
     * Scheduled only by the cannot-connect branch of the disconnect handler, and removed when a
     * socket opens, when the locator finishes, or in onDestroy.
     */
    public final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            // removeCallbacks drops any further copies of this task still queued on the handler.
            // Combined with the ten-second delay, this leaves at most one location attempt coming
            // from this task.
            AppLog.debug(TAG, "reattempt locateAndConnectToRecorder");
            // Remove pending runs of this task so there is never more than 1 location job scheduled
            handler.removeCallbacks(this);
            locateAndConnectToRecorder();
        }
    };

    /**
     * React to preference changes that require a new Websocket connection or location attempt
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // These three values are captured once, at the time of the change, and the restart
            // decision below uses this snapshot rather than reading the state again.
            final boolean serverSetting = serverSettingKeys.contains(key);
            final boolean connecting = recorderConnection.isConnecting();
            final boolean locating;
            // The locating flag is read while holding the locator's monitor, so the read matches
            // the locator's own synchronized updates.
            synchronized (recorderLocator) {
                locating = recorderLocator.locating;
            }

            if (serverSetting) {
                AppLog.debug(TAG, "#onSharedPreferencesChanged"
                        + " key=" + key
                        + " serverSetting=" + serverSetting
                        + " isLocating=" + locating
                        + " isConnecting=" + connecting);

                // A location in progress is restarted so it picks up the new address settings; a
                // connection in progress is given up and located again. When neither is running,
                // nothing happens here.
                if (locating) {
                    AppLog.debug(TAG, "#onSharedPreferencesChanged - Will restart location attempt");
                    // stopLocating runs before startLocating, so the restarted attempt reads the
                    // changed address keys, such as recorder.host or recorder.port, from scratch.
                    recorderLocator.stopLocating();
                    recorderLocator.startLocating();
                } else if (connecting) {
                    AppLog.debug(TAG, "#onSharedPreferencesChanged - Will restart connection attempt");
                    // The half-open connection is dropped first. Otherwise
                    // locateAndConnectToRecorder would see isConnecting as true and ignore the
                    // request.
                    recorderConnection.disconnect();
                    locateAndConnectToRecorder();
                }
            }
        }
    };

    /**
     * Start the main Activity if not already visible
     */
    public static void startActivityIfRequired(WTServiceImpl service) {
        // The app counts as hidden when the application's started Activity count is zero or below.
        // For example, a count of 0 starts the Activity, while a count of 1 leaves the visible
        // Activity alone.
        final boolean appHidden = service.getWtApplication().startedActivityCount <= 0;
        AppLog.debug(TAG, "#startActivityIfRequired - appHidden=" + appHidden);
        if (appHidden) {
            // activityIntent carries FLAG_ACTIVITY_NEW_TASK, which Android requires when an
            // Activity is started from a Service context. It is null after onDestroy, so this
            // relies on the service still being started.
            service.startActivity(service.activityIntent);
        }
    }

    // --------------------------
    // Lifecycle
    // --------------------------

    @Override
    public void onCreate() {
        // Sets up only the app-wide subscribers. Everything that depends on the start Intent, such
        // as the client type and notification resources, waits for onStartCommand.
        AppLog.debug(TAG, "#onCreate");

        super.onCreate();

        settings = new AppSettings(getApplicationContext());

        eventRouter = getWtApplication().getEventRouter();

        final ServerTimeLoggerFactory subscriptions = ServerTimeLoggerFactory.INSTANCE;
        // EventBus rejects registering a subscriber that is already registered. The check keeps a
        // recreated service from failing on the shared singleton subscriber, which can still be
        // registered from an earlier instance.
        if (!EventBus.getDefault().isRegistered(subscriptions.eventSubscriber)) {
            EventBus.getDefault().register(subscriptions.eventSubscriber);
        }

        // The router is put back to IDLE each time the service is created, so it does not carry
        // state over from a previous service instance.
        eventRouter.state = RouterState.IDLE;
        if (!EventBus.getDefault().isRegistered(eventRouter.eventSubscriber)) {
            EventBus.getDefault().register(eventRouter.eventSubscriber, 100);
        }
    }

    /**
     * Synchronized with onDestroy so that building and tearing down the same fields never
     * interleave. The system may call this many times, and each call after the first mostly finds
     * the fields already set.
     */
    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.debug(TAG, "#onStartCommand notification=" + notification);

        // A private preferences file named "service" holds the start configuration. This lets a
        // restart without an Intent rebuild the same Activity target, notification and client
        // type.
        final SharedPreferences prefs = getSharedPreferences("service", MODE_PRIVATE);

        // The start configuration comes from the Intent and is persisted for future runs.
        // If the intent is null then the configuration persisted last time is used.
        final Class activityToStart;
        final int resIdNotificationLargeIcon;
        final int resIdNotificationTitle;
        final int resIdNotificationText;
        final ClientType clientType;
        // A non-null Intent is the source of truth, and its values overwrite the persisted copy. A
        // null Intent, as the system can pass on restart, falls back to the last values saved
        // here.
        if (intent != null) {
            activityToStart = (Class) intent.getSerializableExtra("activityToStart");

            resIdNotificationLargeIcon = intent.getIntExtra("notificationLargeIconResourceId", 0);
            resIdNotificationTitle = intent.getIntExtra("notificationTitleResourceId", 0);
            resIdNotificationText = intent.getIntExtra("notificationTextResourceId", 0);
            clientType = (ClientType) intent.getSerializableExtra("clientType");

            // Persist for when the Service is restarted
            final SharedPreferences.Editor edit = prefs.edit();
            // The class is stored by its name because Class objects cannot go into
            // SharedPreferences. Class.forName turns the name back into a class in the null-Intent
            // branch.
            edit.putString("activityToStart", activityToStart.getName());
            edit.putInt("notificationLargeIconResourceId", resIdNotificationLargeIcon);
            edit.putInt("notificationTitleResourceId", resIdNotificationTitle);
            edit.putInt("notificationTextResourceId", resIdNotificationText);
            // The client type is saved by its ordinal and read back with values()[ordinal]. For
            // example, ordinal 1 is restored as the second declared constant, so reordering the
            // enum constants would change which type a restart restores.
            edit.putInt("clientType", clientType.ordinal());
            edit.apply();
        } else {
            // No Intent, so use the persisted configuration
            final String clazz = prefs.getString("activityToStart", "NoClassDefined");
            try {
                activityToStart = Class.forName(clazz);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("Cannot find initial Activity : " + clazz);
            }
            // Found the Activity class so retrieve the remaining persisted values
            resIdNotificationLargeIcon = prefs.getInt("notificationLargeIconResourceId", 0);
            resIdNotificationTitle = prefs.getInt("notificationTitleResourceId", 0);
            resIdNotificationText = prefs.getInt("notificationTextResourceId", 0);

            // A missing clientType entry defaults to ordinal 0, the first declared ClientType
            // constant.
            clientType = ClientType.values()[prefs.getInt("clientType", 0)];
        }

        // region Configuration
        if (preferences == null) {
            // Register for changes to the Recorder address so we can reconnect
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Any change in the default preferences now reaches preferenceListener, which reacts
            // only to the keys listed in serverSettingKeys.
            preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        }

        if (recorderLocator == null) {
            recorderLocator = new RecorderLocator(getWtApplication());
            // Priority 5 places the locator after the event router, at priority 100, and ahead of
            // default-priority subscribers in EventBus delivery order.
            EventBus.getDefault().register(recorderLocator.eventSubscriber, 5);
        }

        if (recorderConnection == null) {
            // The connection is built with the client type from this start command. Because of the
            // null guard, a later command with a different type does not rebuild it.
            recorderConnection = new WebSocketManager(getWtApplication(), clientType);
            if (EventBus.getDefault().isRegistered(recorderConnection.eventSubscriber)) {
                AppLog.debug(WebSocketManager.TAG, "#onCreate aborted - already registered");
            } else {
                AppLog.debug(WebSocketManager.TAG, "#onCreate");
                EventBus.getDefault().register(recorderConnection.eventSubscriber, 5);
            }
        }

        if (clientController == null) {
            // Created before the volume rocker helper, which is handed this controller. onCreate
            // is called straight away so the controller is initialised before anything else uses
            // it.
            clientController = createClient(clientType);
            clientController.onCreate();
        }

        if (recorderMonitor == null) {
            recorderMonitor = new RecorderMonitor(getWtApplication());
            recorderMonitor.start();
        }

        if (clockSync == null) {
            clockSync = new ClockSync(getWtApplication());
            clockSync.start();
        }

        // Cache the Activity so we can start it if we need to bring the user to our main screen

        if (activityIntent == null) {
            // Cached once and reused by the notification's PendingIntent and by
            // startActivityIfRequired. CLEAR_TOP brings back an existing instance of the Activity
            // instead of stacking a new one on top of it.
            this.activityIntent = new Intent(this, activityToStart);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // The notification is built and startForeground is called with id 1 only once per service
        // lifetime. Running in the foreground lets the service keep the Recorder link while the
        // app is hidden.
        if (notification == null) {
            // Build a Notification that brings the user back to the main activity from anywhere
            notification = buildNotification(activityIntent, resIdNotificationLargeIcon, resIdNotificationTitle, resIdNotificationText);
            // Run as a foreground Service
            startForeground(1, notification);
        }

        if (timeChangeHelper == null) {
            // Listens for wall-clock and time zone changes through a receiver registered on the
            // helper's context. onDestroy unregisters it on that same context.
            timeChangeHelper = new TimeChangeHelper(getWtApplication());
            AppLog.debug(TimeChangeHelper.TAG, "#onCreate");
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            timeChangeHelper.context.registerReceiver(timeChangeHelper.timeChangeReceiver, filter);
        }

        // endregion

        if (audioInputHelper == null) {
            AppLog.debug(TAG, "#onStartCommand - creating AudioInputHelper");
            audioInputHelper = new AudioInputHelper(getWtApplication());
            audioInputHelper.start();
        }

        // Only Starter and TimeKeeper clients get volume-key input. Display and other types skip
        // this helper, and onDestroy checks for null before tearing it down.
        if (clientType == ClientType.Starter || clientType == ClientType.TimeKeeper) {
            if (volumeRockerHelper == null) {
                AppLog.debug(TAG, "#onStartCommand - creating VolumeRockerHelper. ClientType=" + clientType);
                volumeRockerHelper = new VolumeRockerHelper(getWtApplication(), clientController);
                volumeRockerHelper.start();
            }
        }

        if (keepAliveHelper == null) {
            keepAliveHelper = new KeepAliveHelper(getWtApplication());
            AppLog.debug(KeepAliveHelper.TAG, "#onCreate");
            // active is set to true before the subscriber is registered, and onDestroy sets it to
            // false before unregistering, so the helper is never registered while inactive.
            keepAliveHelper.active = true;
            if (!EventBus.getDefault().isRegistered(keepAliveHelper.eventSubscriber)) {
                EventBus.getDefault().register(keepAliveHelper.eventSubscriber);
            }
        }

        // The vibration helper is created only if the VIBRATE permission is granted. Without it
        // the field stays null and onDestroy skips its teardown.
        if (checkCallingOrSelfPermission("android.permission.VIBRATE") == PackageManager.PERMISSION_GRANTED) {
            if (vibrationHelper == null) {
                vibrationHelper = new VibrationHelper(getWtApplication());
                AppLog.debug(VibrationHelper.TAG, "#onCreate");
                if (!EventBus.getDefault().isRegistered(vibrationHelper.eventSubscriber)) {
                    EventBus.getDefault().register(vibrationHelper.eventSubscriber);
                }
            }
        }

        // Called on every start command, not just the first, because it is not guarded by a null
        // check like the other parts.
        getWtApplication().getConnection().start();

        // This service's own subscriber is registered after the connection, locator and controller
        // exist. Its handlers use those fields, so an event arriving earlier would find them null.
        if (!EventBus.getDefault().isRegistered(eventSubscriber)) {
            EventBus.getDefault().register(eventSubscriber);
        }

        // Locate the Recorder again whenever network connectivity changes
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
            // This receiver fires on any connectivity change. It calls locateAndConnectToRecorder
            // only when a connected network is present.
            getWtApplication().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        if (heartbeatMonitor == null) {
            heartbeatMonitor = new HeartbeatMonitor(getApplicationContext());
            heartbeatMonitor.start();
        }

        // Start locating and connecting to the Recorder
        locateAndConnectToRecorder();

        // Keep the CPU running while this Service is alive
        if (wakeLock == null) {
            final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running but lets the screen turn off.
            this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Wylas::ServerMonitor");
            wakeLock.acquire();
        }

        // START_REDELIVER_INTENT asks the system to restart the service after it is killed and to
        // pass the last Intent again. The persisted fallback covers a restart that delivers null
        // instead.
        return START_REDELIVER_INTENT;
    }

    @Override
    public synchronized void onDestroy() {
        // Teardown runs roughly in the reverse order of setup. It stops what can still raise
        // events, such as the heartbeat, connectivity receiver and own subscriber, before the
        // connection and locator that those events would use.
        AppLog.debug(TAG, "#onDestroy");

        // Stop the heartbeat monitor first
        if (heartbeatMonitor != null) {
            // The pinger's running flag is cleared under both the monitor's and the pinger's
            // locks, matching how those objects guard it. Then the reference is dropped so the
            // stopped pinger is not reused.
            synchronized (heartbeatMonitor) {
                final HeartbeatMonitor.Pinger pinger = heartbeatMonitor.pinger;
                if (pinger != null) {
                    synchronized (pinger) {
                        pinger.running = false;
                    }
                    heartbeatMonitor.pinger = null;
                }
            }
            heartbeatMonitor = null;
        }

        if (connectivityReceiver != null) {
            getWtApplication().unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }

        EventBus.getDefault().unregister(eventSubscriber);
        // Removes a pending ten-second retry so it cannot call locateAndConnectToRecorder after
        // the connection and locator fields are null.
        handler.removeCallbacks(reconnectTask);

        getWtApplication().getConnection().stop();

        if (vibrationHelper != null) {
            AppLog.debug(VibrationHelper.TAG, "#onDestroy");
            EventBus.getDefault().unregister(vibrationHelper.eventSubscriber);
            // The vibration helper's player is released so its resources are freed when the
            // service ends.
            vibrationHelper.player.release();
            vibrationHelper = null;
        }

        if (keepAliveHelper != null) {
            AppLog.debug(KeepAliveHelper.TAG, "#onDestroy");
            keepAliveHelper.active = false;
            EventBus.getDefault().unregister(keepAliveHelper.eventSubscriber);
            keepAliveHelper = null;
        }

        if (audioInputHelper != null) {
            audioInputHelper.stop();
            audioInputHelper = null;
        }

        if (volumeRockerHelper != null) {
            AppLog.debug(VolumeRockerHelper.TAG, "#onDestroy");
            // The helper's preference listener and volume receiver are both unregistered, on the
            // helper's own context, before the reference is dropped.
            PreferenceManager.getDefaultSharedPreferences(volumeRockerHelper.context)
                    .unregisterOnSharedPreferenceChangeListener(volumeRockerHelper.preferenceListener);
            volumeRockerHelper.context.unregisterReceiver(volumeRockerHelper.volumeReceiver);
            volumeRockerHelper = null;
        }

        if (timeChangeHelper != null) {
            AppLog.debug(TimeChangeHelper.TAG, "#onDestroy");
            timeChangeHelper.context.unregisterReceiver(timeChangeHelper.timeChangeReceiver);
            timeChangeHelper = null;
        }

        activityIntent = null;

        if (clockSync != null) {
            // Under clockSync's monitor, its subscriber is removed and notifyAll wakes every
            // thread waiting on that monitor, so a waiting thread is released instead of staying
            // blocked.
            synchronized (clockSync) {
                AppLog.debug(ClockSync.TAG, "onDestroy()");
                EventBus.getDefault().unregister(clockSync.eventSubscriber);
                clockSync.notifyAll();
            }
            clockSync = null;
        }

        if (recorderMonitor != null) {
            recorderMonitor.stop();
            recorderMonitor = null;
        }

        if (clientController != null) {
            clientController.onDestroy();
            clientController = null;
        }

        // The listener is unregistered on the default preferences looked up again here. Without
        // this, preferenceListener would keep reaching a destroyed service's connection and
        // locator.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .unregisterOnSharedPreferenceChangeListener(preferenceListener);

        if (recorderConnection != null) {
            AppLog.debug(WebSocketManager.TAG, "#onDestroy");
            // The socket is disconnected before its subscriber is unregistered, so events from
            // that disconnect can still be delivered to the connection's subscriber.
            recorderConnection.disconnect();
            EventBus.getDefault().unregister(recorderConnection.eventSubscriber);
            recorderConnection = null;
        }

        if (recorderLocator != null) {
            // The locator is shut down last among the network parts, after the connection, since
            // connection handling can ask it to locate again.
            recorderLocator.shutdown();
            recorderLocator = null;
        }

        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        // The router and the singleton logger subscriber were registered in onCreate and are
        // removed here, so a new service instance can register them again without tripping the
        // registration check.
        EventBus.getDefault().unregister(eventRouter.eventSubscriber);

        EventBus.getDefault().unregister(ServerTimeLoggerFactory.INSTANCE.eventSubscriber);

        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        AppLog.debug(TAG, "#onRebind");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppLog.debug(TAG, "#onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Every bind gets the same LocalBinder, through which an in-process client reaches this
     * instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        AppLog.debug(TAG, "#onBind");

        return binder;
    }

    /**
     * Build a Notification with the supplied title and text. If the Android version supports it then a
     * Notification Channel is set up for it.
     */
    public final Notification buildNotification(Intent activity, int largeIconResId, int titleResId, int textResId) {
        // Request code 0 and flags 0 are used, so the system may return an existing PendingIntent
        // for an equal Intent instead of creating a new one.
        final PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                activity,
                0);

        final Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), largeIconResId);

        final NotificationCompat.Builder builder;

        // On Android O and later, a notification needs a registered channel. Creating a channel
        // with an existing id again does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String channel = "com.pribetia.wirelesstiming.service";

            // Register a Notification Category type channel
            final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(channel, getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));

            builder = new NotificationCompat.Builder(getApplicationContext(), channel);
        } else {
            // Just use the constructor
            builder = new NotificationCompat.Builder(this);
        }

        return builder
                .setSmallIcon(R.drawable.ic_notification_small)
                .setLargeIcon(largeIcon)
                .setContentTitle(getString(titleResId))
                .setContentText(getString(textResId))
                .setContentIntent(pendingIntent)
                .build();
    }

    /**
     * The app's versionCode is wrapped in an AppVersion and handed to the controller. Starter,
     * TimeKeeper and Display each get their own controller, and any other type gets a
     * NullClientController.
     */
    public final ClientController createClient(ClientType clientType) {
        final Context context = getApplicationContext();
        final PackageManager pm = context.getPackageManager();
        final AppVersion clientVersion;

        try {
            final PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            clientVersion = new AppVersion(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package is not expected to fail, so a failure is turned
            // into IllegalStateException instead of returning without a controller.
            throw new IllegalStateException("No packageInfo found for '" + context.getPackageName() + "'");
        }

        switch (clientType) {
            case Starter:
                return new StarterClientController(getWtApplication(), clientVersion);

            case TimeKeeper:
                return new TimeKeeperClientController(getWtApplication(), clientVersion);
            case Display:
                return new DisplayConfigPublisher(getWtApplication(), clientVersion);
            default:
                return new NullClientController();
        }
    }

    /**
     * The connected state is read under the connection's monitor, and disconnect is called only
     * when the socket reports it is open. Calling this without an open socket does nothing.
     */
    public void disconnectSocket() {
        // Only disconnect when connected
        final boolean connected;
        synchronized (recorderConnection) {
            connected = recorderConnection.connection.isConnected();
        }
        if (connected) {
            AppLog.debug(TAG, "disconnecting from Socket");
            recorderConnection.disconnect();
        }
    }

    public final BaseApplication getWtApplication() {
        return (BaseApplication) getApplication();
    }

    /**
     * Each guard returns before any location starts. In order: manual timekeeping, a connection
     * already in progress, an open connection, then no active network. Only when all of them pass
     * does the locator start.
     */
    public final void locateAndConnectToRecorder() {
        // Do not connect or locate if manual stop watch is engaged
        if (settings.isManualTimekeeper()) {
            AppLog.debug(TAG, "#locateAndConnectToRecorder - manualStopWatch - ignoring connection request");
            return;
        }

        // Ensure two connection attempts don't occur at once
        if (recorderConnection.isConnecting()) {
            AppLog.debug(TAG, "#locateAndConnectToRecorder - ignoring as we are already connecting to Recorder");
            return;
        }

        // Don't autolocate if we are already connected
        final boolean connected;
        // The connection's monitor guards the socket's connected state, as in disconnectSocket.
        synchronized (recorderConnection) {
            connected = recorderConnection.connection.isConnected();
        }
        if (connected) {
            AppLog.debug(TAG, "#locateAndConnectToRecorder - ignoring as we are already connected to Recorder");
            return;
        }

        // A null active network info means there is no default network. Location is skipped, and
        // the connectivity receiver triggers a new attempt when a network comes up.
        final boolean notConnectedToNetwork = recorderConnection.connectivityManager.getActiveNetworkInfo() == null;

        if (notConnectedToNetwork) {
            AppLog.debug(TAG, "#locateAndConnectToRecorder - ignoring as we have no network connection");
        } else {
            AppLog.debug(TAG, "#locateAndConnectToRecorder - will start locating recorder");
            recorderLocator.startLocating();
        }
    }

    /**
     * Returns null until the locator has found an address. Otherwise it joins the http scheme with
     * the located address, which is host and port as the locator reports it.
     */
    public String getRecorderUrl() {
        final String uri = recorderLocator.serverAddress;
        if (uri == null) {
            return null;
        }

        return UrlBuilder.join("http://", uri);
    }

    /**
     * Binder used to communicate with the service
     */
    public class LocalBinder extends Binder {
        /**
         * Returns the running service itself, so bound clients call its public methods and fields
         * directly in the same process.
         */
        public WTServiceImpl getService() {
            return WTServiceImpl.this;
        }
    }

    /**
     * Locates and connects to the Recorder when the network comes online
     */
    public class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Online requires an active network that also reports itself connected. A network that
            // is present but still connecting counts as offline here.
            final boolean online = networkInfo != null && networkInfo.isConnected();

            AppLog.debug(TAG, "#onReceive networkInfo=" + networkInfo);
            AppLog.debug(TAG, "#onReceive online=" + online);

            if (!online) {
                AppLog.debug(TAG, "#onReceive network is not online - nothing to do");
            } else {
                AppLog.debug(TAG, "#onReceive - connecting to WebSocket");

                // The user may have just switched networks so see if we can find the Recorder
                locateAndConnectToRecorder();
            }
        }
    }
}
