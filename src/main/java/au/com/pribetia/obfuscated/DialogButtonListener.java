package au.com.pribetia.obfuscated;

/**
 * Receives the button clicks of an AlertDialogFragment; implementations must be Fragments, as the
 * listener is kept as the dialog's target fragment.
 */
public interface DialogButtonListener {
    /**
     * requestCode tells which dialog the click came from, so one listener can serve several.
     */
    void onPositiveButton(int requestCode);

    void onNegativeButton(int requestCode);
}
