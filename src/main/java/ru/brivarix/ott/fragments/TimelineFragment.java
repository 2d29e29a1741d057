/*
 * Shows the TV programme timeline for SelectedDay.ONE as a channel list. Each time
 * TvProgrammFragment reports a GET_TV_PROGRAMM success or the adapter reports changed data, it
 * rebuilds a RecordListAdapter from the application's schedule map. An RDVR_GET_RECORD_LIST
 * success stores the recordings and puts the count of unique series into the record menu title. An
 * action-bar tab set in onCreate picks home or mobile TV, and setKindOfTv passes the choice to the
 * adapter. Tapping a row opens TVActivity at that channel's position; network and server errors
 * show the empty message and re-enable refresh.
 */
package ru.brivarix.ott.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.arellomobile.mvp.AccountHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.adapters.RecordListAdapter;
import ru.brivarix.ott.controller.ProgrammCache;
import ru.brivarix.ott.net.KindOfTV;
import ru.brivarix.ott.net.NetResponse;
import ru.brivarix.ott.net.data.DataChannel;
import ru.brivarix.ott.net.data.DataExtSchedule;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.data.DataShedule;
import ru.brivarix.ott.net.data.ScheduleHandler;
import ru.brivarix.ott.net.request.RequestType;
import ru.brivarix.ott.ui.MainActivity;
import ru.brivarix.ott.ui.RecordTVActivity;
import ru.brivarix.ott.ui.RemindersActivity;
import ru.brivarix.ott.ui.smart.TVActivity;
import ru.brivarix.ott.utils.ErrorType;
import ru.brivarix.ott.widget.CustomDialogBuilder;

public final class TimelineFragment extends TvProgrammFragment implements AdapterView.OnItemClickListener, RecordListAdapter.DataChangedListener, TvProgrammFragment.OnProgrammDataListener
{
    /**
     * Both flags come from the auth data in onActivityCreated. Recordings are shown only when both
     * are set.
     */
    private boolean hasIptv;
    private boolean hasMaster;
    private RecordListAdapter scheduleAdapter;
    private ListView scheduleList;
    private ScheduleHandler records;
    /**
     * Number of unique series in the last record list, from AppUtils.countUniqueSeries; 0 until a
     * list arrives, which shows "-" in the title.
     */
    private int recordCount;
    private MenuItem recordMenuItem;
    /**
     * Handed to the adapter together with each new kind of TV.
     */
    private SparseBooleanArray checkedPositions;
    private TextView emptyMessage;

    public TimelineFragment()
    {
        this.checkedPositions = new SparseBooleanArray();
    }

    private void setEmptyVisibility(final int visibility)
    {
        this.emptyMessage.setVisibility(visibility);
    }

    /**
     * Builds the label, a run of spaces and the count, or "-" when the count is 0 or less; three
     * series give the label followed by "3".
     */
    private String buildRecordTitle()
    {
        final StringBuilder sb = new StringBuilder(this.getString(R.string.timeline_menu_record));
        sb.append("          ");
        String.valueOf(this.recordCount);
        if (this.recordCount > 0)
        {
            sb.append(String.valueOf(this.recordCount));
        }
        else
        {
            sb.append("-");
        }
        return sb.toString();
    }

    /**
     * Any exception here is swallowed, so a failure leaves the screen as it was.
     */
    private void showRecords()
    {
        try
        {
            // Accounts lacking either master or IPTV get no recordings.
            if (!this.hasMaster || !this.hasIptv)
            {
                return;
            }
            // With no record list yet, refresh() is called and the method returns.
            if (this.records == null)
            {
                this.refresh();
                return;
            }
            if (!AccountHelper.isAuthorized(this.mainActivity))
            {
                final RecordListAdapter adapter = this.scheduleAdapter;
                return;
            }
            List<DataExtSchedule> list = this.records.entries;
            final List<DataExtSchedule> dayEntries = new ArrayList<>();
            for (DataExtSchedule dataExtSchedule : list) {
                // Each recording's start time is mapped to a day; entries with no day or another
                // day than the selected one are dropped.
                final ProgrammCache.SelectedDay day = ProgrammCache.SelectedDay.valueOf(dataExtSchedule.startUtc);
                if (day != null && day == getSelectedDay()) {
                    dayEntries.add(dataExtSchedule);
                }
            }
            if (!dayEntries.isEmpty()) {
                final RecordListAdapter adapter = this.scheduleAdapter;
            }
        }
        catch (Exception ex)
        {
            // ignore
        }
    }

    /**
     * Always reads the day ONE map. An empty map shows the empty message and leaves any previous
     * adapter in place.
     */
    private void loadSchedule() {
        Map<Integer, List<DataShedule>> clearSchedule = ((BeelineApplication) this.mainActivity.getApplication())
                .getResourceManager().getScheduleMap(ProgrammCache.SelectedDay.ONE);
        if (clearSchedule.size() == 0) {
            this.setEmptyVisibility(View.VISIBLE);
            return;
        }
        this.setEmptyVisibility(View.GONE);
        // A new adapter is built on every load, with this fragment as its data-changed listener,
        // so onDataChanged rebuilds it again.
        this.scheduleAdapter = new RecordListAdapter(this.mainActivity, clearSchedule, DataManifest2.getInstance(), this.kindOfTv);
        this.scheduleAdapter.setListener(this);
        this.scheduleList.setAdapter(this.scheduleAdapter);
    }

    @Override
    public final View CreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        return layoutInflater.inflate(R.layout.timeline_item, viewGroup, false);
    }

    @Override
    protected final void setKindOfTv(final KindOfTV kindOfTV) {
        super.setKindOfTv(kindOfTV);
        // Before the first successful load there is no adapter, so a tab change reaches only the
        // superclass.
        if (this.scheduleAdapter != null) {
            this.scheduleAdapter.setKindOfTv(this.checkedPositions, kindOfTV);
        }
    }

    public final void playChannel(final DataChannel dataChannel) {
        // A channel with a null or empty stream can't play. The CHANNEL_NOT_AVAILABLE dialog
        // appears only if AppUtils.findError returns that error; otherwise nothing happens.
        if (dataChannel.stream == null || dataChannel.stream.length() <= 0) {
            final DataManifest2.Error error = AppUtils.findError(ErrorType.CHANNEL_NOT_AVAILABLE);
            if (error != null) {
                new CustomDialogBuilder(this.getActivity(), false).setLogoVisible(false).setOkButton(R.string.timeline_btn_ok).setTitle(error.header).setMessage(error.body).show();
            }
            return;
        }
        // Playback goes through MainActivity with the START_VIDEO_PLAY action and the channel as
        // an extra.
        this.startActivity(new Intent(this.mainActivity, MainActivity.class).setAction("ru.brivarix.ott.actions.START_VIDEO_PLAY").putExtra("ru.brivarix.ott.types.CHANNEL", dataChannel));
    }

    @Override
    public final void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        final ActionBar supportActionBar = this.getActionBar();
        supportActionBar.show();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(true);
        supportActionBar.setTitle(R.string.timeline_title);
        this.setHasOptionsMenu(true);
        // The flags must be read before showRecords below, which checks them.
        this.hasMaster = SimpleResourceManager.getInstance(this.getActivity()).getAuthData().hasMaster;
        this.hasIptv = SimpleResourceManager.getInstance(this.getActivity()).getAuthData().hasIptv;
        final View view = this.getView();
        this.scheduleList = view.findViewById(R.id.list);
        this.emptyMessage = view.findViewById(R.id.empty_msg);
        this.showRecords();
        this.scheduleList.setOnItemClickListener(this);
        // The data listener is set before setSelectedDay so that loading callbacks for day ONE are
        // reported to this fragment.
        this.listener = this;
        this.setSelectedDay(ProgrammCache.SelectedDay.ONE);
        this.setEmptyVisibility(View.GONE);
        this.mainActivity.setRefreshEnabled(true);
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 101 matches the record screen launch; only RESULT_OK fetches the records
        // again.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            this.programmTask.fetchRecord();
        }
    }

    @Override
    public final void onAuthError(final NetResponse netResponse) {
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final ActionBar supportActionBar = this.getActionBar();
        // Tab mode is set here, and onDestroyView calls resetNavigation. Only one tab is added:
        // home when the account has IPTV, otherwise mobile. Both tabs share one
        // KindOfTvTabListener.
        supportActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        final KindOfTvTabListener tabListener = new KindOfTvTabListener(this);
        final ActionBar.Tab homeTab = supportActionBar.newTab().setText(R.string.timeline_btn_home_video);
        homeTab.setTabListener(tabListener);
        homeTab.setTag(KindOfTV.HomeTV);
        final ActionBar.Tab mobileTab = supportActionBar.newTab().setText(R.string.timeline_btn_mobile_video);
        mobileTab.setTabListener(tabListener);
        mobileTab.setTag(KindOfTV.MobileTV);
        if (SimpleResourceManager.getInstance(this.getActivity()).getAuthData().hasIptv) {
            supportActionBar.addTab(homeTab);
            return;
        }
        supportActionBar.addTab(mobileTab);
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        boolean visible = true;
        menuInflater.inflate(R.menu.timeline_menu, menu);
        // The date item inflated from timeline_menu is always hidden.
        final MenuItem item = menu.findItem(R.id.menu_date);
        if (item != null) {
            item.setVisible(false);
        }
        // The record item is hidden unless AccountHelper.isAuthorized passes and the account has both master and IPTV.
        if (menu != null && menu.findItem(R.id.menu_timeline_record) != null) {
            final MenuItem recordItem = menu.findItem(R.id.menu_timeline_record);
            if (!AccountHelper.isAuthorized(this.mainActivity) || !this.hasMaster || !this.hasIptv) {
                visible = false;
            }
            recordItem.setVisible(visible);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public final void onDestroyView() {
        // Navigation is reset before the view is destroyed.
        this.resetNavigation();
        super.onDestroyView();
    }

    @Override
    public final void onItemClick(final AdapterView<?> adapterView, final View view, int position, final long id) {
        // For mobile TV, position becomes the index of the channel whose stationId equals the row
        // id in the filtered channel list. For example, a row with id 42 at list position 5
        // becomes 2 if channel 42 is third in that list. With no match, the list position is kept.
        if (this.kindOfTv == KindOfTV.MobileTV) {
            final List<DataChannel> channels = DataManifest2.getInstance().filterChannelsByMap(resourceManager.channels, true);
            for (int i = 0; i < channels.size(); ++i) {
                if (channels.get(i).stationId == id) {
                    position = i;
                    break;
                }
            }
        }
        this.startActivity(new Intent(this.mainActivity, TVActivity.class).putExtra("TVActivity.EXTRA_POSITION", position).putExtra("TVActivity.EXTRA_TV_KIND", this.kindOfTv));
    }

    @Override
    public final void onNetworkError(final NetResponse netResponse) {
        // Each error path shows the empty message and lets the user refresh again.
        super.onNetworkError(netResponse);
        this.setEmptyVisibility(View.VISIBLE);
        this.mainActivity.setRefreshEnabled(true);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home: {
                if (this.mainActivity instanceof MainActivity) {
                    ((MainActivity)this.mainActivity).openMenu();
                }
                break;
            }
            case R.id.menu_timeline_alarm: {
                this.startActivity(new Intent(this.mainActivity, RemindersActivity.class));
                break;
            }
            case R.id.menu_timeline_record: {
                // its result 101 reloads the records (onActivityResult)
                this.startActivityForResult(new Intent(this.mainActivity, RecordTVActivity.class), 101);
                break;
            }
            default: {
                break;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onPrepareOptionsMenu(final Menu menu) {
        // After super runs, the record item is looked up, stored in recordMenuItem and given its
        // title, so onSuccess can later update it without a new menu pass.
        super.onPrepareOptionsMenu(menu);
        (this.recordMenuItem = menu.findItem(R.id.menu_timeline_record)).setTitle(this.buildRecordTitle());
    }

    @Override
    public final void onRedirect(final NetResponse netResponse) {
        // A redirect opens the response URL through an ACTION_VIEW intent and finishes the hosting
        // activity.
        this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(netResponse.redirectUrl)));
        this.getActivity().finish();
    }

    @Override
    public final void onServerError(final String s, final NetResponse netResponse) {
        super.onServerError(s, netResponse);
        this.setEmptyVisibility(View.VISIBLE);
        this.mainActivity.setRefreshEnabled(true);
    }

    @Override
    public final void onSuccess(final NetResponse netResponse) {
        super.onSuccess(netResponse);
        this.mainActivity.setRefreshEnabled(true);
        // GET_TV_PROGRAMM rebuilds the channel list. RDVR_GET_RECORD_LIST stores the recordings,
        // recounts the series and reruns showRecords.
        if (netResponse.requestType == RequestType.GET_TV_PROGRAMM) {
            this.loadSchedule();
        } else if (netResponse.requestType == RequestType.RDVR_GET_RECORD_LIST) {
            this.records = (ScheduleHandler)netResponse.data;
            this.recordCount = AppUtils.countUniqueSeries(this.records.entries);
            this.showRecords();
        }
        // The record title is refreshed after either response type, once the menu has been
        // prepared.
        if (this.recordMenuItem != null) {
            this.recordMenuItem.setTitle(this.buildRecordTitle());
        }
    }

    @Override
    public final void onDataChanged() {
        this.loadSchedule();
    }
}
