/*
 * Shows the ACRA crash-report prompt as an alert dialog, with the app's label in the title and a
 * fixed message inside a scroll view. init builds and shows the dialog. Its OK button sends the
 * pending report and finishes the activity, and any dismissal also finishes it.
 */
package au.com.pribetia.wirelesstiming.error;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.pribetia.obfuscated.AppLog;
import au.com.pribetia.wirelesstiming.starter.R;

import org.acra.dialog.BaseCrashReportDialog;

public final class WylasCrashReportDialog extends BaseCrashReportDialog implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
    private static final String TAG = "WT." + WylasCrashReportDialog.class.getSimpleName();

    @Override
    public void init(Bundle savedInstanceState) {
        AppLog.log(TAG, "Opening CrashReportDialog");

        // The app label from the manifest fills the placeholder in the title string.
        CharSequence applicationName = getApplication().getApplicationInfo().loadLabel(getPackageManager());
        String dialogTitle = getResources().getString(R.string.error_title_application_crash, applicationName);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(dialogTitle);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes raw pixels, so this gap does not scale with screen density.
        content.setPadding(10, 10, 10, 10);
        content.setLayoutParams(new ViewGroup.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        content.setFocusable(true);
        content.setFocusableInTouchMode(true);

        // The ScrollView is in a LinearLayout to make it vertically expandable. The LinearLayout's layout
        // params are configured to make the ScrollView expand when there is sufficient space.
        ScrollView scrollView = new ScrollView(this);
        LinearLayout.LayoutParams scrollViewLayoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        content.addView(scrollView, scrollViewLayoutParams);

        LinearLayout innerContainer = new LinearLayout(this);
        innerContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(innerContainer);

        TextView text = new TextView(this);
        text.setText(getResources().getString(R.string.error_message_application_crash));
        innerContainer.addView(text);

        builder.setView(content);

        // Add the positive button click listener to the dialog
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends the report with no user comment or email, then closes the activity.
                sendCrash("", "");
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        // Touches outside the dialog do not close it, but the back key still can, which leads to
        // onDismiss.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(this);
        dialog.show();
        // Set after show() so that the full-width size replaces the window size the dialog applies
        // when it is shown.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            sendCrash("", "");
        } else {
            cancelReports();
        }
        finish();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
