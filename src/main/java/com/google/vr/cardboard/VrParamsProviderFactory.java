/*
 * Chooses where VR parameters come from. It queries content providers that handle the VR settings
 * action, which is possible only on API 19 and up. It keeps the authorities whose package passes
 * the AccountHelper check and wraps the first one whose client can be acquired. When no authority
 * qualifies or none can be acquired, it falls back to LegacyVrParamsProvider.
 */
package com.google.vr.cardboard;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class VrParamsProviderFactory
{

    public static VrParamsProvider create(Context context)
    {
        // The first authority whose provider client can be acquired is used. If none can be
        // acquired, or none qualify, the legacy provider is used instead.
        List<String> authorities = c(context);
        a_2 provider = null;
        if (authorities != null)
        {
            String s;
            ContentProviderClient contentproviderclient;
            for (Iterator<String> iterator = authorities.iterator(); iterator.hasNext();)
                if ((contentproviderclient = context.getContentResolver().acquireContentProviderClient(s = iterator.next())) != null)
                {
                    provider = new a_2(contentproviderclient, s);
                    break;
                }

        }
        if (provider != null)
            return new ContentProviderVrParamsProvider(provider.a, provider.b);
        else
            return new LegacyVrParamsProvider();
    }

    /**
     * True when at least one qualifying authority exists. It does not try to acquire a client, so
     * create may still fall back to the legacy provider.
     */
    public static boolean isContentProviderAvailable(Context context)
    {
        List<String> authorities = c(context);
        return authorities != null && !authorities.isEmpty();
    }

    // Authorities of the VR settings providers whose packages pass the check.
    private static List<String> c(Context context)
    {
        // queryIntentContentProviders exists only from API 19; below that the result is null, the
        // same as finding nothing.
        if (Build.VERSION.SDK_INT < 19)
            return null;
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentContentProviders(new Intent("android.content.action.VR_SETTINGS_PROVIDER"), 0);
        // Null when nothing resolves, but an empty list when providers resolve and all are
        // rejected; callers treat both as unavailable.
        if (resolveInfos == null || resolveInfos.isEmpty())
            return null;
        ArrayList<String> arraylist = new ArrayList<>();
        for (ResolveInfo resolveinfo : resolveInfos)
        {
            ProviderInfo providerinfo = resolveinfo.providerInfo;
            if (com.arellomobile.mvp.AccountHelper.isVrSettingsProvider(providerinfo.packageName))
                arraylist.add(providerinfo.authority);
        }

        return arraylist;
    }

    static 
    {
        VrParamsProviderFactory.class.getSimpleName();
    }

    /**
     * Pairs an acquired provider client with the authority it was acquired for.
     */
    public static final class a_2
    {

        a_2(ContentProviderClient contentproviderclient, String s)
        {
            a = contentproviderclient;
            b = s;
        }

        public final String b;
        public final ContentProviderClient a;
    }

}
