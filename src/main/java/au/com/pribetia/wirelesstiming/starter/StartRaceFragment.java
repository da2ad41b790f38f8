/*
 * Shows the current race's description and a running stopwatch on the starter screen, and lets the
 * user resend a race-start message that failed. An anonymous subscriber, registered on the default
 * EventBus only between onStart and onStop, receives race lifecycle events on the main thread and
 * refreshes the two text views from the event router's current snapshot. When a RaceStarted
 * message fails or the recorder reports it, the message is held in unsentRaceStarted and a dialog
 * asks what to do. The positive button cancels the old message and sends a copy stamped with the
 * current time, and the negative button only cancels it. A pending message survives recreation
 * through the saved instance state and is sent as-is on the next ClientConfigResponse.
 */
package au.com.pribetia.wirelesstiming.starter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.pribetia.obfuscated.AlertDialogFragment;
import au.com.pribetia.obfuscated.BaseRaceFragment;
import au.com.pribetia.obfuscated.CancelMessageEvent;
import au.com.pribetia.obfuscated.RaceSnapshot;
import au.com.pribetia.obfuscated.DialogButtonListener;
import au.com.pribetia.obfuscated.ElapsedTimeEvent;
import au.com.pribetia.obfuscated.AppLog;
import au.com.pribetia.obfuscated.MessageFailedEvent;
import au.com.pribetia.obfuscated.RaceDescriptionFormatter;
import au.com.pribetia.obfuscated.RaceState;
import au.com.pribetia.obfuscated.RecorderEvent;
import au.com.pribetia.obfuscated.TimeFormatter;
import au.com.pribetia.obfuscated.EventFactory;
import au.com.pribetia.wirelesstiming.event.ClientConfigResponse;
import au.com.pribetia.wirelesstiming.event.MeetSelected;
import au.com.pribetia.wirelesstiming.event.RaceDeleted;
import au.com.pribetia.wirelesstiming.event.RaceFinalised;
import au.com.pribetia.wirelesstiming.event.RaceMarshalled;
import au.com.pribetia.wirelesstiming.event.RaceModified;
import au.com.pribetia.wirelesstiming.event.RaceReset;
import au.com.pribetia.wirelesstiming.event.RaceStarted;

import de.greenrobot.event.EventBus;

public final class StartRaceFragment extends BaseRaceFragment implements DialogButtonListener {

	private static final String TAG = "WT.StartRaceFragment";
	private static final String ALERT_DIALOG = "alert_dialog";
	/**
	 * Request code given to the resend dialog and checked in both button callbacks, so only
	 * answers to that dialog act on unsentRaceStarted.
	 */
	private static final int REQUEST_CODE_RESEND_TIME = 1;

	public final TimeFormatter timeFormatter = new TimeFormatter();
	public TextView raceDescription;
	public TextView stopWatch;
	/**
	 * RaceStarted waiting for the user's choice or a config response, or null when nothing is
	 * pending; set by showResendDialog, cleared after every cancel or send, and saved under
	 * "unsentRaceTime".
	 */
	public RaceStarted unsentRaceStarted;
	public RaceDescriptionFormatter descriptionFormatter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_start_race, container, false);
		AppLog.debug(TAG, "#onCreateView");

		// Restores the pending message so a resend dialog shown before recreation still has
		// something to act on; the key must match the one in onSaveInstanceState.
		if (savedInstanceState != null) {
			unsentRaceStarted = (RaceStarted) savedInstanceState.getSerializable("unsentRaceTime");
		}

		stopWatch = (TextView) view.findViewById(R.id.stopWatch);
		raceDescription = (TextView) view.findViewById(R.id.raceDescription);
		descriptionFormatter = new RaceDescriptionFormatter(getActivity());

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {
		AppLog.debug(TAG, "#onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		AppLog.debug(TAG, "#onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		AppLog.debug(TAG, "#onResume");
		super.onResume();

		// Refreshes on resume because the subscriber is unregistered while the fragment is
		// stopped, so events posted in that time are never seen here.
		updateUIWithRaceInfo(getEventRouter().state);
	}

	@Override
	public void onStart() {
		AppLog.debug(TAG, "#onStart");
		super.onStart();

		// Paired with the unregister in onStop; the handlers touch views, so they are only
		// subscribed while the fragment is started.
		EventBus.getDefault().register(eventSubscriber);
	}

	@Override
	public void onStop() {
		AppLog.debug(TAG, "#onStop");
		EventBus.getDefault().unregister(eventSubscriber);
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("unsentRaceTime", unsentRaceStarted);
	}

	@Override
	public void onNegativeButton(int requestCode) {
		AppLog.debug(TAG, "#onNegativeButton requestCode=" + requestCode);
		if (requestCode == REQUEST_CODE_RESEND_TIME) {
			AppLog.debug(TAG, "#onNegativeButton stop sending Message=" + unsentRaceStarted);
			if (unsentRaceStarted != null) {
				// Posts a cancel for the failed message's id and drops it, so a later
				// ClientConfigResponse will not send it either.
				EventBus.getDefault().post(new CancelMessageEvent(unsentRaceStarted.messageId));
				unsentRaceStarted = null;
			}
		}
	}

	@Override
	public void onPositiveButton(int requestCode) {
		AppLog.debug(TAG, "#onPositiveButton requestCode=" + requestCode);
		if (requestCode == REQUEST_CODE_RESEND_TIME) {
			AppLog.debug(TAG, "#onPositiveButton resending message=" + unsentRaceStarted);
			if (unsentRaceStarted != null) {
				// The original is cancelled by id before a duplicate built with the current local
				// time is sent through the connection's sender; the field is then cleared so no
				// second send happens on a config response.
				EventBus.getDefault().post(new CancelMessageEvent(unsentRaceStarted.messageId));
				long localTimeMillis = EventFactory.now();
				unsentRaceStarted = (RaceStarted) unsentRaceStarted.createDuplicate(localTimeMillis);
				AppLog.warn(TAG, "Creating duplicate RaceStarted raceId=" + unsentRaceStarted.raceId);
				getConnection().sender.send(unsentRaceStarted);
				unsentRaceStarted = null;
			}
		}
	}

	/**
	 * Description and stopwatch are hidden only in the Unmarshalled state; the description text is
	 * still set while hidden. Callers pass the event router's current snapshot.
	 */
	public final void updateUIWithRaceInfo(RaceSnapshot connectionState) {
		RaceState raceState = connectionState.raceState;
		AppLog.debug(TAG, "#updateUIWithRaceInfo - raceState=" + raceState);

		raceDescription.setVisibility(raceState == RaceState.Unmarshalled ? View.INVISIBLE : View.VISIBLE);
		raceDescription.setText(descriptionFormatter.getRaceDescription(connectionState.raceDetail));
		stopWatch.setVisibility(raceState == RaceState.Unmarshalled ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * EventBus finds these onEventMainThread methods by their parameter type and calls them on the
	 * UI thread.
	 */
	public final Object eventSubscriber = new Object() {

		public void onEventMainThread(ClientConfigResponse event) {
			AppLog.debug(TAG, "#onEvent : " + event);
			// The stopwatch text follows the reported state: Marshalled shows the zero start text,
			// RaceFinalised shows race over, and any other state leaves the text unchanged.
			if (event.currentRaceState == RaceState.Marshalled) {
				stopWatch.setText(R.string.start_time_zero);
			} else if (event.currentRaceState == RaceState.RaceFinalised) {
				stopWatch.setText(R.string.race_over);
			}
			updateUIWithRaceInfo(getEventRouter().state);

			// Any pending start is sent unchanged when a config response arrives, and the open
			// alert dialog under the same tag is dismissed because the user's answer is no longer
			// needed.
			if (unsentRaceStarted != null) {
				dismissDialog(ALERT_DIALOG);
				getConnection().sender.send(unsentRaceStarted);
				unsentRaceStarted = null;
			}
		}

		public void onEventMainThread(MeetSelected event) {
			AppLog.debug(TAG, "#onEvent : " + event);
			if (event.currentRaceState == RaceState.Marshalled) {
				stopWatch.setText(R.string.start_time_zero);
			} else if (event.currentRaceState == RaceState.RaceFinalised) {
				stopWatch.setText(R.string.race_over);
			}
			updateUIWithRaceInfo(getEventRouter().state);
		}

		public void onEventMainThread(RaceDeleted event) {
			AppLog.debug(TAG, "#onEvent : " + event);
			RaceSnapshot connectionState = getEventRouter().state;
			// Refreshes only when the event is about the race in the current snapshot; deleting a
			// different race id leaves the screen unchanged.
			if (event.raceId.equals(connectionState.raceId)) {
				updateUIWithRaceInfo(connectionState);
			}
		}

		public void onEventMainThread(RaceModified event) {
			AppLog.debug(TAG, "#onEvent : " + event);
			RaceSnapshot connectionState = getEventRouter().state;
			if (event.raceId.equals(connectionState.raceId)) {
				updateUIWithRaceInfo(connectionState);
			}
		}

		public void onEventMainThread(RaceMarshalled event) {
			AppLog.debug(TAG, "#onEvent : " + event);
			stopWatch.setText(R.string.start_time_zero);
			updateUIWithRaceInfo(getEventRouter().state);

			rootView.setBackgroundResource(R.color.White);
			// Briefly flashes the background white; restoreBackground restores it after 100 ms.
			handler.postDelayed(restoreBackground, 100);
		}

		public void onEventMainThread(RaceStarted event) {
			AppLog.debug(TAG, "#onEvent : " + event);
			// RaceStarted sets no stopwatch text itself; the ElapsedTimeEvent handler fills it in
			// while the state is Started.
			updateUIWithRaceInfo(getEventRouter().state);

			rootView.setBackgroundResource(R.color.White);
			handler.postDelayed(restoreBackground, 100);
		}

		public void onEventMainThread(ElapsedTimeEvent elapsedTimeEvent) {
			// Ticks are shown only while the snapshot says Started, so a tick that arrives after
			// finalising does not overwrite the race-over text.
			RaceState raceState = getEventRouter().state.raceState;
			if (raceState == RaceState.Started) {
				String time = timeFormatter.format(elapsedTimeEvent.elapsedMillis);
				stopWatch.setText(time);
			}
		}

		public void onEventMainThread(RaceFinalised event) {
			AppLog.debug(TAG, "#onEvent : " + event);
			stopWatch.setText(R.string.race_over);
			updateUIWithRaceInfo(getEventRouter().state);
		}

		public void onEventMainThread(RaceReset event) {
			AppLog.debug(TAG, "#onEvent : " + event);
			updateUIWithRaceInfo(getEventRouter().state);
		}

		public void onEventMainThread(MessageFailedEvent event) {
			AppLog.debug(TAG, "#onEvent : " + event);
			// Only failures of RaceStarted messages are handled; failures of other message types
			// are ignored by this fragment.
			if (event.message instanceof RaceStarted) {
				int nrAttemptsLeft = event.nrAttemptsLeft;
				// Only a failure with one attempt left offers a resend; other failures are ignored here.
				if (nrAttemptsLeft == 1) {
					showResendDialog(R.string.error_title_start_message_failed,
							getResources().getString(R.string.error_start_not_acknowledged),
							(RaceStarted) event.message);
				}
			}
		}

		public void onEventMainThread(RecorderEvent event) {
			AppLog.debug(TAG, "#onEvent : " + event);
			// Recorder errors that carry a RaceStarted get the same resend dialog, with the
			// error's message inserted into the text.
			if (event.message instanceof RaceStarted) {
				showResendDialog(R.string.error_title_unsent_race_start,
						getResources().getString(R.string.error_message_unsent_race_start,
								event.error.getMessage()
						),
						(RaceStarted) event.message);
			}
		}

		// Stores the message before showing the dialog so the button callbacks can find it, and
		// overwrites any earlier pending start. The dialog goes under the ALERT_DIALOG tag, the
		// same tag the config response dismisses, and a FlashRunnable is then posted to the
		// handler.
		public final void showResendDialog(int titleStringId, String message, RaceStarted raceStartToResend) {
			unsentRaceStarted = raceStartToResend;
			AlertDialogFragment alertDialogFragment = AlertDialogFragment.create(getActivity(),
					titleStringId,
					message,
					R.string.alert_dialog_ok,
					R.string.alert_dialog_cancel,
					StartRaceFragment.this,
					REQUEST_CODE_RESEND_TIME);
			popPreviousAndShowAlertDialog(alertDialogFragment, ALERT_DIALOG);
			handler.post(new FlashRunnable("CANT_SEND_MESSAGE", 5));
		}
	};
}
