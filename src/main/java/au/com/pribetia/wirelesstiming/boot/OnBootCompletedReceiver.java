/*
 * After the device boots, opens the app's launcher activity, but only when the stored auto-start
 * setting is on and the helper reports permission to start from the background. The activity to
 * open is looked up at run time from the package manager's launch intent rather than named in
 * code.
 */
package au.com.pribetia.wirelesstiming.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import au.com.pribetia.obfuscated.AutoStartHelper;
import au.com.pribetia.obfuscated.AppLog;
import au.com.pribetia.obfuscated.AppSettings;

public final class OnBootCompletedReceiver extends BroadcastReceiver {

    private static final String TAG = "WT.OnBootCompletedReceiver";

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public final Class<?> getLaunchActivityClass(Context context) throws ClassNotFoundException {
        String packageName = context.getPackageName();

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        AppLog.log(TAG, "LaunchIntent = " + launchIntent);

        String className = launchIntent.getComponent().getClassName();
        AppLog.log(TAG, "Launch className = " + className);

        return Class.forName(className);
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.log(TAG, "#onReceive intent=" + intent);
        // Any other action delivered to this receiver is logged and then ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            AppSettings settings = new AppSettings(context);
            AutoStartHelper autoStartHelper = new AutoStartHelper();

            boolean startFromBackgroundAllowed = autoStartHelper.hasPermission(context);
            boolean autoStart = settings.isAutoStart();
            AppLog.log(TAG, "#onReceive startingActivity autoStart=" + autoStart + " startFromBackgroundAllowed=" + startFromBackgroundAllowed);

            // Both checks must pass; otherwise nothing is started.
            if (autoStart && startFromBackgroundAllowed) {
                try {
                    Class<?> launchActivityClass = getLaunchActivityClass(context);
                    Intent startIntent = new Intent(context, launchActivityClass);
                    // A broadcast receiver's context has no task of its own, so starting an
                    // activity from it needs FLAG_ACTIVITY_NEW_TASK.
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(startIntent);
                } catch (ClassNotFoundException e) {
                    AppLog.logError(TAG, "#onReceive NOT starting Activity", e);
                }
            }
        }
    }
}
