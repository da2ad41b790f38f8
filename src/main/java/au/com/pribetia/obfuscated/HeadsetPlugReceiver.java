/*
 * Turns headset-plug broadcasts into one yes/no callback for subclasses, true only when the
 * plugged device reports both a headset and a microphone.
 */
package au.com.pribetia.obfuscated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class HeadsetPlugReceiver extends BroadcastReceiver {

    public static final String TAG = LogTags.forClass(HeadsetPlugReceiver.class, LogMessageBuilder.newBuilder("WT."));

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if(!intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
            return;
        }
        // Missing extras default to 0 and so read as false; for example, state 1 with microphone 0
        // reports false.
        final boolean headset = intent.getIntExtra("state", 0)== 1;
        final boolean microphone = intent.getIntExtra("microphone", 0)== 1;
        final String headsetName = intent.getStringExtra("name");
        AppLog.debug(TAG, new StringBuilder().append("AudioJack headset=").append(headset).append(" microphone=").append(microphone).append(" headsetName='").append(headsetName).append("' intent=").append(intent.getExtras()).toString());
        onHeadsetPlugged(headset && microphone);
    }

    public abstract void onHeadsetPlugged(final boolean audio);
}
