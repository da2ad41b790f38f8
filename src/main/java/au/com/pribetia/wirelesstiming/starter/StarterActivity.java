/*
 * Hosts the starter client. On creation it starts the timing service with the Starter client type
 * and notification resources, sets up the toolbar, and reads the volume-rocker setting. On start
 * it adds the clock-sync and connection fragments if the fragment manager does not already hold
 * them, and it subscribes to RaceStarted so it can toast the accepted audio level. Volume keys are
 * always consumed. When the setting allows it, the first press turns the key's uptime-based down
 * time into wall-clock milliseconds and hands it to the service's client controller as the start
 * time.
 */
package au.com.pribetia.wirelesstiming.starter;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import au.com.pribetia.obfuscated.ClientType;
import au.com.pribetia.obfuscated.ConnectionFragment;
import au.com.pribetia.obfuscated.AppLog;
import au.com.pribetia.obfuscated.PreferenceChangeListener;
import au.com.pribetia.obfuscated.SyncClocksFragment;
import au.com.pribetia.obfuscated.WtBaseActivity;
import au.com.pribetia.wirelesstiming.event.RaceStarted;
import au.com.pribetia.wirelesstiming.service.WTServiceImpl;
import au.com.pribetia.wirelesstiming.settings.StarterSettingsActivity;

import de.greenrobot.event.EventBus;

@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
public final class StarterActivity extends WtBaseActivity {

    private static final String TAG = "WT.StarterActivity";
    /**
     * Set from settings in onCreate and checked only on volume key presses.
     */
    public boolean allowVolumeRockerToStartRace;

    /**
     * Registered on the default shared preferences in onCreate and unregistered in onDestroy.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new PreferenceChangeListener(this);

    public final Object startedEventSubscriber = new Object() {

        public void onEventMainThread(RaceStarted event) {
            AppLog.debug(TAG, "#onEvent : " + event);
            // A toast appears only for starts that carry an audio level, and the level is
            // formatted into the message.
            Integer audioLevel = event.audioLevel;
            if (audioLevel != null) {
                Toast toast = Toast.makeText(StarterActivity.this,
                        getString(R.string.message_audio_signal_accepted, audioLevel),
                        Toast.LENGTH_SHORT);
                // Display the message at the top
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
            }
        }
    };

    @Override
    public void refreshStatus() {
        // Always hides the navigation bar. From API 19, the immersive flag keeps it hidden while
        // the user interacts with the screen until they swipe from the edge; without that flag any
        // touch brings it back.
        int flags;
        if (Build.VERSION.SDK_INT >= 19) { // Build.VERSION_CODES.KITKAT
            // NB: SYSTEM_UI_FLAG_IMMERSIVE only currently available in Android 4.4+
            flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        } else {
            flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug(TAG, "onCreate");
        setContentView(R.layout.activity_main);

        Application application = getApplication();
        ClientType clientType = ClientType.Starter;
        // The extras give the service this activity class, the notification resource ids and the
        // Starter client type; startService runs on every creation, and a service that is already
        // running just receives the intent again.
        Intent serviceIntent = new Intent(application, WTServiceImpl.class);
        serviceIntent.putExtra("activityToStart", StarterActivity.class);
        serviceIntent.putExtra("notificationLargeIconResourceId", R.drawable.ic_toolbar);
        serviceIntent.putExtra("notificationTitleResourceId", R.string.service_title);
        serviceIntent.putExtra("notificationTextResourceId", R.string.service_text_starter);
        serviceIntent.putExtra("clientType", clientType);
        startService(serviceIntent);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(R.drawable.ic_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        defaultPreferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        allowVolumeRockerToStartRace = settings.isVolumeRocker();
    }

    @Override
    public void onDestroy() {
        AppLog.debug(TAG, "onDestroy");
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        AppLog.debug(TAG, "onStart");
        super.onStart();

        // Add the sync clocks and connection fragments, if they haven't already been created
        @SuppressWarnings("ConstantConditions") FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Looking the fragments up by tag stops a second copy being added when the activity
        // restarts or is recreated; both additions go into one committed transaction.
        SyncClocksFragment syncClocksFragment = (SyncClocksFragment) getSupportFragmentManager().findFragmentByTag("sync_clocks_tag");
        if (syncClocksFragment == null) {
            syncClocksFragment = new SyncClocksFragment();
            fragmentTransaction.add(R.id.syncClocks_container, syncClocksFragment, "sync_clocks_tag");
        }

        ConnectionFragment connectionFragment = (ConnectionFragment) getSupportFragmentManager().findFragmentByTag("connection_tag");
        if (connectionFragment == null) {
            connectionFragment = new ConnectionFragment();
            fragmentTransaction.add(R.id.connection_container, connectionFragment, "connection_tag");
        }

        fragmentTransaction.commit();
        // Paired with the unregister in onStop, so audio-level toasts only appear while the
        // activity is started.
        EventBus.getDefault().register(startedEventSubscriber);
    }

    @Override
    public void onStop() {
        AppLog.debug(TAG, "onStop");
        EventBus.getDefault().unregister(startedEventSubscriber);
        super.onStop();
    }

    @Override
    public Intent getPreferencesIntent() {
        return new Intent(this, StarterSettingsActivity.class);
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Other keys get the default handling. Volume keys are consumed whether or not the rocker
        // setting is on, so pressing them never changes the volume.
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP
                && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            handled = super.onKeyDown(keyCode, event);
        } else {
            // startTracking marks the key for long-press tracking and matching key-up delivery.
            event.startTracking();
            // Only the first down event can start a race; auto-repeat events from holding the key
            // have a repeat count above zero and are ignored.
            if (event.getRepeatCount() == 0) {
                if (allowVolumeRockerToStartRace) {
                    long keyDownTime = event.getDownTime();
                    // getDownTime uses the uptime clock, so adding the wall-clock minus uptime
                    // offset gives the epoch time of the press. For example, with the key down at
                    // 50,000 and uptime now 50,120 while wall time is 1,000,000,120, the offset is
                    // 999,950,000 and the start is 1,000,000,000, which is the moment of the press
                    // rather than when this code ran.
                    long ticksDiff = System.currentTimeMillis() - SystemClock.uptimeMillis();
                    long stopTimeMillisSinceEpoch = keyDownTime + ticksDiff;
                    AppLog.info(TAG, "#onKeyDown keyDownTime=" + event.getDownTime()
                            + " eventTime=" + event.getEventTime()
                            + " upTimeMillis=" + SystemClock.uptimeMillis()
                            + " stopTimeMillisSinceEpoch=" + stopTimeMillisSinceEpoch);
                    startRace(stopTimeMillisSinceEpoch);
                }
            }
            handled = true;
        }
        return handled;
    }

    /**
     * <p>Passes the race start time to the timing service.</p>
     *
     * @param stopTimeMillisSinceEpoch wall-clock time at which the volume key was pressed
     */
    private void startRace(long stopTimeMillisSinceEpoch) {
        AppLog.debug(TAG, "#startRace - localStartTime=" + stopTimeMillisSinceEpoch);
        // If the base activity has no service yet, the press is only logged and no start is
        // recorded.
        if (service != null) {
            WTServiceImpl serviceImpl = (WTServiceImpl) service;
            AppLog.debug("WT.WTServiceImpl", "#executeTimingAction localTimeMillis=" + stopTimeMillisSinceEpoch);
            serviceImpl.clientController.handleTimingAction(stopTimeMillisSinceEpoch, null);
        }
        else {
            AppLog.warn(TAG, "Attempting to startRace but WTService not yet initialised");
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume key-ups are consumed as well, matching onKeyDown; the rocker setting is only
        // logged here.
        final boolean handled;
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP
                && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            handled = super.onKeyUp(keyCode, event);
        } else {
            AppLog.debug(TAG, "onKeyUp keyCode=" + keyCode
                    + " allowVolumeRockerToStartRace=" + allowVolumeRockerToStartRace);
            handled = true;
        }
        return handled;
    }
}// end StarterActivity
