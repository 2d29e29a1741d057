/*
 * Turns connectivity-change broadcasts into traffic sessions for accounts that are authorized and
 * not Google Play accounts. When the active network type changes to a connected type, it opens a
 * new session and starts an upload. When the network is lost, it closes the open session.
 */
package ru.brivarix.ott.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkConnectionReceiver extends BroadcastReceiver {

    /**
     * Holds the network type seen on the last handled broadcast and is shared by every receiver
     * instance. A value of -1 means no network, so the first broadcast that reports a network
     * always differs from it.
     */
    private static int lastNetworkType = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!com.arellomobile.mvp.AccountHelper.isAuthorized(context) || com.arellomobile.mvp.AccountHelper.isGooglePlayAccount(context)) {
            return;
        }

        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        int newNetworkType = activeNetwork != null ? activeNetwork.getType() : -1;
        // Repeated broadcasts for the same type, including repeated disconnects, return early so
        // that sessions are neither restarted nor closed twice.
        if (lastNetworkType == newNetworkType) {
            return;
        }

        if (activeNetwork != null) {
            Log.println(Log.ASSERT, "NetworkConnectReceiver", "newNetworkSession");

            ViewStateTracker.startSession(context);
            ViewStateTracker.uploadStatistics(context);
        } else {
            Log.println(Log.ASSERT, "NetworkConnectReceiver", "closeNetworkSession");

            ViewStateTracker.endSession(context);
        }
        // This is stored only after the session work has run, so a broadcast that returned early
        // above leaves the remembered type unchanged.
        lastNetworkType = newNetworkType;
    }
}
