// Stand-in for ExoPlayer 2's Util: SDK_INT, getUserAgent and inferContentType.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

public final class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }

    /** "app/version (Linux;Android release) ExoPlayerLib". */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        // Ends at ExoPlayerLib, without the slash and library version that ExoPlayer appends.
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib";
    }

    /** From a file name: 0 DASH (.mpd), 1 SmoothStreaming (.ism, .isml), 2 HLS (.m3u8), 3 other. */
    public static int inferContentType(String fileName) {
        fileName = fileName.toLowerCase(Locale.US);
        if (fileName.endsWith(".mpd"))
            return 0;
        if (fileName.endsWith(".m3u8"))
            return 2;
        if (fileName.endsWith(".ism") || fileName.endsWith(".isml") || fileName.matches(".*\\.ism(l)?/manifest(\\(.+\\))?"))
            return 1;
        return 3;
    }
}
