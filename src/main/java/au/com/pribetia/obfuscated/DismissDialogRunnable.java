package au.com.pribetia.obfuscated;

/**
 * Dismisses a dialog when run; posted with a delay to time a dialog out.
 */
public final class DismissDialogRunnable implements Runnable {

    public final AlertDialogFragment dialog;

    public DismissDialogRunnable(AlertDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // Uses dismiss, which commits without allowing state loss.
        dialog.dismiss();
    }
}
