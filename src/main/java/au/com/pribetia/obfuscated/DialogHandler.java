package au.com.pribetia.obfuscated;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Shows, finds and dismisses dialog fragments by tag in one FragmentManager. Showing a dialog
 * replaces any dialog already shown under the same tag.
 */
public final class DialogHandler {
    public static final String TAG = LogTags.forClass(DialogHandler.class, LogMessageBuilder.newBuilder("WT."));

    public final FragmentManager fragmentManager;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DialogHandler(final FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void showDialog(final FragmentActivity activity, final DialogFragment dialog, final String tag) {
        // Committing once the activity is finishing or the manager destroyed would throw, so such
        // dialogs are dropped.
        if (activity == null || activity.isFinishing() || fragmentManager.isDestroyed()) {
            AppLog.debug(TAG, "#showDialog not showing " + tag + ", activity is gone");
            return;
        }
        AppLog.debug(TAG, "#showDialog tag=" + tag);
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Removing and adding in one transaction keeps at most one dialog under each tag.
        final Fragment previous = fragmentManager.findFragmentByTag(tag);
        if (previous != null) {
            transaction.remove(previous);
        }
        transaction.add(dialog, tag);
        // Dialogs are also shown from events that arrive while the activity is stopped.
        transaction.commitAllowingStateLoss();
    }

    public boolean isShowing(final String tag) {
        final Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // A fragment being removed still holds its tag, but it doesn't count as showing.
        return fragment != null && fragment.isAdded() && !fragment.isRemoving();
    }

    /**
     * Dismisses the dialog shown under tag, if any. Safe to call from any thread: off the main
     * thread the dismissal is posted to it.
     */
    public void dismissDialog(final String tag) {
        // FragmentManager must be used on the main thread; the posted call runs there and passes
        // this check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismissDialog(tag);
                }
            });
            return;
        }
        // The manager may be destroyed by the time a posted dismissal runs.
        if (fragmentManager.isDestroyed()) {
            return;
        }
        // A dialog shown just before is still a pending transaction, which findFragmentByTag can't see.
        fragmentManager.executePendingTransactions();
        final Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // Any other kind of fragment under the same tag is left alone.
        if (fragment instanceof DialogFragment) {
            AppLog.debug(TAG, "#dismissDialog tag=" + tag);
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }
}
