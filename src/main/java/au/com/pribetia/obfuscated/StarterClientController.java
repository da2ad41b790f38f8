/*
 * Runs a starter device. Start inputs, from audio samples or other timing actions, are converted
 * to server time and sent as RaceStarted or RaceStartedBeforeReady, depending on the current race
 * state. An event listener, registered in onCreate, follows race events to decide when audio
 * samples count as a start, and it restarts an elapsed-time ticker. One Handler runs that ticker
 * every 100 ms while the race is Started, and it resends the device config every 5 minutes.
 * onDestroy removes both callbacks and unregisters the listener and the battery monitor.
 */
package au.com.pribetia.obfuscated;

import android.os.Handler;

import au.com.pribetia.wirelesstiming.event.ClientConfigResponse;
import au.com.pribetia.wirelesstiming.event.DeviceConfigChanged;
import au.com.pribetia.wirelesstiming.event.MeetSelected;
import au.com.pribetia.wirelesstiming.event.RaceFinalised;
import au.com.pribetia.wirelesstiming.event.RaceMarshalled;
import au.com.pribetia.wirelesstiming.event.RaceReset;
import au.com.pribetia.wirelesstiming.event.RaceStarted;
import au.com.pribetia.wirelesstiming.event.RaceStartedBeforeReady;

import de.greenrobot.event.EventBus;

public class StarterClientController implements ClientController {

  public static final String TAG = LogTags.forClass(StarterClientController.class, LogMessageBuilder.newBuilder("WT."));

  public final Connection messenger;
  public final AppVersion appVersion;
  public final SyncClocks syncClocks;
  /**
   * The race state is read from here on each call, not cached, so each check sees the current
   * snapshot.
   */
  public final EventRouter raceStateHolder;

  public final BatteryMonitor batteryMonitor;

  public StarterClientController(final BaseApplication application, AppVersion appVersion) {
    this.appVersion = appVersion;
    messenger = application.getConnection();
    syncClocks = new SyncClocks(application.getEventRouter());
    raceStateHolder = application.getEventRouter();
    batteryMonitor = new BatteryMonitor(application);
  }

  /**
   * Handles a start input. Sends RaceStarted when the race is Marshalled, or RaceStartedBeforeReady
   * when the race has not started yet. If the clocks are not synced the input is retried a second later.
   */
  @Override
  public synchronized void handleTimingAction(long timeMillis, Integer input) {
    AppLog.debug(TAG, "Handling input for Starter");

    // Read once, so the state check and the raceId sent below come from the same snapshot.
    final RaceSnapshot raceSnapshot = raceStateHolder.state;

    // A null result means clock sync has not finished, so no server time can be derived yet.
    Long serverStartMillis = syncClocks.toServerTime(timeMillis);

    if (serverStartMillis == null) {
      // SyncClocks not completed - retry later
      AppLog.debug(TAG, "SyncClocks not completed - deferring RaceStarted until after SyncClocks");

      // The delayed retry gets the original device time and input, not the time of the retry.
      handler.postDelayed(new DelayedStopAction(this, timeMillis, input), 1000);

      EventBus.getDefault().post(new SyncPendingEvent());
      return;
    }

    final RaceState raceState = raceSnapshot.raceState;

    // Marshalled sends RaceStarted with the raceId. Any state other than Marshalled or Started
    // sends RaceStartedBeforeReady without a raceId. Started sends nothing, so a second input
    // after the start is dropped.
    if (RaceState.Marshalled == raceState) {
      raceStateHolder.setServerStartMillis(serverStartMillis);

      AppLog.debug(TAG, "Sending RaceStarted message - serverStartMillis=" + serverStartMillis);
      Integer raceId = raceSnapshot.raceId;
      // Each outgoing message takes the next EventFactory.counter value.
      RaceStarted raceStarted = new RaceStarted(EventFactory.counter++, raceId, serverStartMillis, input);
      messenger.sender.send(raceStarted);
    }
    else if (RaceState.Started != raceState) {  // if already started, ignore subsequent RaceStarted
      // not yet marshalled: send RaceStartedBeforeReady
      AppLog.debug(TAG, "Sending RaceStartedBeforeReady message - serverStartMillis=" + serverStartMillis);
      RaceStartedBeforeReady raceStartedBeforeReady = new RaceStartedBeforeReady(EventFactory.counter++, serverStartMillis);
      messenger.sender.send(raceStartedBeforeReady);
    }
  }

  @Override
  public void onDestroy() {
    // Stops both self-rescheduling runnables so neither keeps posting after destruction.
    handler.removeCallbacks(elapsedTimeTicker);
    handler.removeCallbacks(configSender);
    batteryMonitor.unregister();
    EventBus.getDefault().unregister(eventListener);
  }

  @Override
  public void onCreate() {
    // The guard stops repeated onCreate calls from registering the listener twice; 5 is the
    // priority passed to EventBus.
    if (!EventBus.getDefault().isRegistered(eventListener))
      EventBus.getDefault().register(eventListener, 5);
    batteryMonitor.register();
  }


  /*
   * Starter sends its device config to the controller when a ClientConfigResponse
   * is received, and then every 5 minutes while connected.
   */
  public final Handler handler = new Handler();

  /**
   * In greenrobot EventBus, onEventAsync methods run on a background thread, while Handler posts
   * run on the thread that created the Handler.
   */
  public final Object eventListener = new Object() {
    // Arms audio-triggered starts: true after Marshalled, Finalised or Reset, and false once
    // Started.
    public boolean listeningToAudioSamples = false;

    public void onEventAsync(final ClientConfigResponse event) {
      AppLog.debug(TAG, "#onEvent : " + event);
      // Listening stays on unless the reported race is already Started.
      listeningToAudioSamples = (event.currentRaceState != RaceState.Started);
      // send the config now, replacing any queued (delayed) config send
      handler.removeCallbacks(configSender);
      // Removing first and then posting at the front sends the config at once and leaves a single
      // self-rescheduling configSender chain.
      handler.postAtFrontOfQueue(configSender);
      startTicker();
    }

    public void onEventAsync(final MeetSelected event) {
      AppLog.debug(TAG, "#onEvent : " + event);
      listeningToAudioSamples = (event.currentRaceState != RaceState.Started);
      startTicker();
    }

    public void onEventAsync(RaceMarshalled event) {
      AppLog.debug(TAG, "#onEvent : " + event);
      listeningToAudioSamples = true;
    }

    public void onEventAsync(RaceStarted event) {
      AppLog.debug(TAG, "#onEvent : " + event);
      listeningToAudioSamples = false;
      startTicker();
    }

    public void onEventAsync(RaceFinalised event) {
      AppLog.debug(TAG, "#onEvent : " + event);
      listeningToAudioSamples = true;
    }

    public void onEventAsync(RaceReset event) {
      AppLog.debug(TAG, "#onEvent : " + event);
      listeningToAudioSamples = true;
    }

    public void onEventAsync(AudioSamplesEvent event) {
      AppLog.debug(TAG, "#onEvent " + event + " listeningToAudioSamples=" + listeningToAudioSamples);
      if (listeningToAudioSamples) {
        // Cleared before handling, so one loud sample yields at most one start action until
        // another race event re-arms it.
        listeningToAudioSamples = false;
        // This may run on an EventBus background thread while retries run on the Handler thread,
        // which is why handleTimingAction is synchronized.
        handleTimingAction(event.timeMillis, event.level);
      }
    }
  };

  /** (Re)starts the elapsed time ticker; it runs only while the race is Started. */
  public void startTicker() {
    // Removing first keeps a single ticker loop; without it, each call would add another 100 ms
    // chain.
    handler.removeCallbacks(elapsedTimeTicker);
    handler.post(elapsedTimeTicker);
  }

  /**
   * Posts the time since the race start, in Recorder time, every 100 ms for the stopwatch, and
   * stops once the race is no longer Started.
   */
  public final Runnable elapsedTimeTicker = new Runnable() {
    @Override
    public void run() {
      final RaceSnapshot raceSnapshot = raceStateHolder.state;
      // Returning without reposting ends the loop, so startTicker must be called again to resume.
      if (raceSnapshot.raceState != RaceState.Started) {
        return;
      }
      Long serverNowMillis = syncClocks.toServerTime(System.currentTimeMillis());
      if (serverNowMillis != null) {
        // For example, a server time of 12,500 with a startTime of 10,000 posts 2,500 ms. If sync
        // is missing, the tick is skipped but the loop continues.
        EventBus.getDefault().post(new ElapsedTimeEvent(serverNowMillis - raceSnapshot.startTime));
      }
      handler.postDelayed(this, 100);
    }
  };

  public final Runnable configSender = new Runnable() {
    @Override
    public void run() {
      if (messenger.isConnected()) {
        StarterDeviceConfig deviceConfig =
          new StarterDeviceConfig(
            messenger.getClientId(),
            ClientSubType.Android,
            appVersion.version,
            true,
            batteryMonitor.getBatteryLevel(),
            batteryMonitor.lastPowerEvent.isCharging);
        AppLog.debug(TAG, "Sending StarterDeviceConfigChanged message. " + deviceConfig);
        DeviceConfigChanged event = EventFactory.createDeviceConfigChanged(deviceConfig);
        messenger.sender.send(event);
      }

      // Reschedules even when disconnected, so sending resumes within 300,000 ms after
      // reconnecting.
      handler.postDelayed(this, 300 * 1000); // resend every 5 mins
    }
  };
}
