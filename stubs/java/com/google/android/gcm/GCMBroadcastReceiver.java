// Stand-in for the push client's broadcast receiver: starts the app's GCMIntentService with each push intent.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = context.getPackageName();
        intent.setClassName(packageName, packageName + ".GCMIntentService");
        // No wake lock is taken here, unlike the library.
        context.startService(intent);
    }
}
