// Stand-in for the GVR SDK's UiUtils.launchOrInstallCardboard: opens the Cardboard app's viewer
// settings where that app is installed; without it (no store to install from) nothing happens.
package com.google.vr.cardboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class UiUtils {

    private UiUtils() {
    }

    public static void launchOrInstallCardboard(Context context) {
        Intent intent = new Intent("com.google.vrtoolkit.cardboard.CONFIGURE");
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!context.getPackageManager().queryIntentActivities(intent, 0).isEmpty())
            context.startActivity(intent);
    }
}
