/*
 * Abstract base for TV guide tabs that loads programme data through a TVProgrammTask and keeps it
 * in an application-wide cache. onAttach builds the task and resolves the kind of TV.
 * setSelectedDay serves a cached full day by notifying listener, or otherwise starts a fetch.
 * onSuccess files the fetched day in the cache. The fragment receives network answers only between
 * onResume and onPause, while it is the activity's response listener.
 */
package ru.brivarix.ott.fragments;

import android.app.Activity;
import android.support.v7.app.ActionBar;

import com.arellomobile.mvp.AccountHelper;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.controller.ProgrammCache;
import ru.brivarix.ott.controller.TVProgrammTask;
import ru.brivarix.ott.net.KindOfTV;
import ru.brivarix.ott.net.NetResponse;
import ru.brivarix.ott.net.ResponseHandler;
import ru.brivarix.ott.net.request.RequestType;

public abstract class TvProgrammFragment extends BaseTabFragment
    implements ResponseHandler.ResponseListener
{
    public static interface OnProgrammDataListener
    {

        public abstract void onDataChanged();
    }


    public TvProgrammFragment()
    {
        // KindOfTV.None makes onAttach pick a kind from the account.
        selectedDay = ProgrammCache.SelectedDay.ONE;
        kindOfTv = KindOfTV.None;
    }

    public final ProgrammCache.SelectedDay getSelectedDay()
    {
        return selectedDay;
    }

    protected final void resetNavigation()
    {
        ActionBar actionbar = getActionBar();
        if (actionbar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS)
        {
            actionbar.removeAllTabs();
            actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
    }

    public final void setSelectedDay(ProgrammCache.SelectedDay selectedday)
    {
        selectedDay = selectedday;
        // A day is served from cache only if it is present and full; otherwise a fetch for its
        // date starts and onSuccess stores the answer later.
        if (cache.hasDay(selectedday) && cache.isDayFull(selectedday))
        {
            if (listener != null)
            {
                listener.onDataChanged();
            }
        } else
        {
            programmTask.fetchTv(selectedday.getDate());
        }
    }

    protected void setKindOfTv(KindOfTV kindoftv)
    {
        kindOfTv = kindoftv;
    }

    /**
     * Asks again for the DVR lists (recordings and planned recordings); the answers arrive in
     * onSuccess.
     */
    protected final void refresh()
    {
        programmTask.fetchRecord();
        programmTask.fetchSchedule();
    }

    public final void cancelProgrammTask()
    {
        programmTask.cancel();
        programmTask.clear();
    }

    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Order matters: super.onAttach sets mainActivity, and resourceManager must exist before
        // the task receives it and before its auth data decides kindOfTv.
        cache = ((BeelineApplication)mainActivity.getApplication()).getResourceManager();
        resourceManager = SimpleResourceManager.getInstance(mainActivity);
        programmTask = new TVProgrammTask(mainActivity, mainActivity.getNetworkClient());
        programmTask.setResourceManager(resourceManager);
        programmTask.setActivity(mainActivity);
        // A kind already set, for example by a tab before attaching, is kept.
        if (kindOfTv == KindOfTV.None)
        {
            // HomeTV requires both AccountHelper.isAuthorized to hold and the user to have IPTV. Every other case falls
            // back to MobileTV.
            if (AccountHelper.isAuthorized(mainActivity) && resourceManager.getAuthData().hasIptv)
            {
                kindOfTv = KindOfTV.HomeTV;
            } else
            {
                kindOfTv = KindOfTV.MobileTV;
            }
        }
    }

    public void onNetworkError(NetResponse netresponse)
    {
    }

    public void onPause()
    {
        super.onPause();
        // Clearing the listener on pause means answers that arrive while paused no longer reach
        // this fragment.
        mainActivity.setResponseListener(null);
    }

    public void onResume()
    {
        super.onResume();
        mainActivity.setResponseListener(this);
    }

    public void onServerError(String s, NetResponse netresponse)
    {
    }

    public void onSuccess(NetResponse netresponse)
    {
        // Only TV programme answers that carry schedule data are cached. They are filed under
        // selectedDay as it is when the answer arrives, so a day change made before then files the
        // data under the new day.
        if (netresponse.requestType == RequestType.GET_TV_PROGRAMM && programmTask.scheduleData != null)
        {
            cache.putDay(selectedDay, programmTask.scheduleData);
            if (programmTask.scheduleData.stations != null)
            {
                // maxCount follows the station count of the most recently stored day; a null
                // station list leaves it unchanged.
                cache.maxCount = programmTask.scheduleData.stations.size();
            }
        }
    }

    protected TVProgrammTask programmTask;
    protected SimpleResourceManager resourceManager;
    /**
     * Set by callers; while it is null, setSelectedDay serves a cached day without notifying
     * anyone.
     */
    public OnProgrammDataListener listener;
    /**
     * Holds the application's resource manager, used as the programme cache through hasDay,
     * isDayFull, putDay and maxCount.
     */
    private AppUtils cache;
    private ProgrammCache.SelectedDay selectedDay;
    protected KindOfTV kindOfTv;
}
