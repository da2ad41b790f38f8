/*
 * Forwards a dialog's key events to the Activity that owns it, so the activity's key handling
 * keeps working while the dialog has focus. The Back key on key-down is handled here instead, and
 * it can dismiss the dialog.
 */
package au.com.pribetia.obfuscated;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog key listener that forwards the key up and down events
 * to the owner activity.
 *
 */
public class DialogKeyListener implements DialogInterface.OnKeyListener {

	public final Activity activity;
	public final boolean dismissOnBack;

	public DialogKeyListener(Activity activity) {
		super();
		this.activity = activity;
		// The one-argument constructor dismisses the dialog on Back.
		this.dismissOnBack = true;
	}
	public DialogKeyListener(Activity activity, boolean dismissOnBack) {
		this.activity = activity;
		this.dismissOnBack = dismissOnBack;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back on key-down always returns true, even when dismissOnBack is false, so it never
		// reaches the activity; the matching key-up still goes on to activity.onKeyUp.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			if (dismissOnBack) {
				dialog.dismiss();
			}
			return true;
		} else if (event.getAction() == KeyEvent.ACTION_DOWN) {
			return activity.onKeyDown(keyCode, event);
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			return activity.onKeyUp(keyCode, event);
		} else if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			return activity.onKeyMultiple(keyCode, event.getRepeatCount(), event);
		}
		// Any other action is reported as not handled.
		return false;
	}
	
}
