/*
 * Shows the user's planned and finished recordings in two tabs, each a ScheduleFragment list set
 * to its own mode. The activity styles itself as a dimmed popup in dual mode or as a portrait
 * screen otherwise, and fills a TabLayout from a FragmentPagerAdapter. Each fragment routes its
 * work through a Handler. The mode number doubles as the message code that fetches its list, and
 * delete taps send messages that call the matching TVProgrammTask removal. TVProgrammTask replies
 * through ResponseHandler to the fragment's listener methods, where onSuccess rebuilds the list or
 * removes the tapped entry.
 */
package ru.brivarix.ott.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.controller.TVProgrammTask;
import ru.brivarix.ott.fragments.TimelineTabletFragment;
import ru.brivarix.ott.net.NetResponse;
import ru.brivarix.ott.net.ResponseHandler;
import ru.brivarix.ott.net.data.DataExtSchedule;
import ru.brivarix.ott.net.data.ScheduleHandler;
import ru.brivarix.ott.net.request.RequestType;

public class RecordTVActivity extends LifecycleActivity {

    /**
     * Converts density-independent pixels to device pixels using the current display metrics. The
     * cast truncates rather than rounds.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature, flags and theme are all set before setContentView, which
        // requestWindowFeature needs and which lets the theme apply to the inflated views.
        if (AppUtils.isDualMode(this)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // On a display with density 2.0 this makes the popup 1060 by 1000 pixels.
            params.height = dpToPx(500);
            params.width = dpToPx(530);
            params.alpha = 1.0f;
            params.dimAmount = 0.5f;
            getWindow().setAttributes(params);
            setTheme(R.style.PopupTheme);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setTheme(R.style.OfertaTheme_Holo_Phone);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.record_tv_dialog_layout);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.timeline_menu_record);
        }

        // Tab order follows the addFragment calls: the plan tab comes first and the recorded tab
        // second.
        final TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager());
        ScheduleFragment scheduleFragment = new ScheduleFragment();
        // The mode is set on the field right after construction rather than passed in arguments,
        // so the fragment saves and restores it itself.
        scheduleFragment.mode = ScheduleFragment.MODE_FUTURE_RECORD;
        adapter.addFragment(scheduleFragment, getString(R.string.timeline_tab_plan));

        ScheduleFragment recordFragment = new ScheduleFragment();
        recordFragment.mode = ScheduleFragment.MODE_RECORD;
        adapter.addFragment(recordFragment, getString(R.string.timeline_tab_record));
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 2 keeps both tabs' fragments attached, so switching tabs does not tear down
        // either list.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);

        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);

        MainActivity.setOverscrollColor(this, getResources().getColor(R.color.main_color));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        com.arellomobile.mvp.AccountHelper.reportActivityStart();
        com.arellomobile.mvp.AccountHelper.reportScreen("RecordTV");
    }

    @Override
    protected void onStop() {
        super.onStop();
        com.arellomobile.mvp.AccountHelper.reportActivityStop();
    }

    final class TabsAdapter extends FragmentPagerAdapter {

        /**
         * addFragment fills fragments and titles in step, so the same index gives a page and its
         * tab title.
         */
        private final List<ScheduleFragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        final void addFragment(ScheduleFragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Static, with the implicit no-argument constructor, so the FragmentManager can recreate it.
     * Everything it needs is built in onActivityCreated.
     */
    public static final class ScheduleFragment extends ListFragment implements View.OnClickListener, ResponseHandler.ResponseListener {

        /**
         * MODE_RECORD and MODE_FUTURE_RECORD are both list modes and handler message codes.
         * MODE_CANCEL_SCHEDULE is only ever used as a message code.
         */
        static final int MODE_RECORD = 1;
        static final int MODE_FUTURE_RECORD = 2;
        static final int MODE_CANCEL_SCHEDULE = 3;
        int mode = MODE_RECORD;
        private TVProgrammTask task;
        private ScheduleAdapter adapter;
        /**
         * The entry whose delete button was tapped last. onSuccess removes it from the list after
         * a 200 response.
         */
        private DataExtSchedule selectedSchedule;

        private ResponseHandler apiClient;

        /**
         * Returns false while the fragment is not visible. The callbacks that check the result
         * then do nothing more, so replies that reach a hidden fragment leave the screen
         * untouched.
         */
        private boolean showListIfVisible() {
            if (isVisible()) {
                setListShown(true);
                return true;
            }
            return false;
        }

        @Override
        public void onRedirect(NetResponse response) {
            // A redirect opens its URL with whatever app handles ACTION_VIEW and closes the host
            // activity.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.redirectUrl)));
            getActivity().finish();
        }

        @Override
        public void onAuthError(NetResponse response) {

        }

        @Override
        public void onNetworkError(NetResponse response) {
            // The toast uses the application context, so it does not depend on this fragment's
            // activity.
            if (showListIfVisible())
                Toast.makeText(BeelineApplication.getInstance(), R.string.toast_connection_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(NetResponse response) {

            if (showListIfVisible()) {

                // The first switch chooses by request type. List replies replace the adapter and
                // return early, cancel and delete replies go on to the status check below, and any
                // other type is ignored.
                switch (response.requestType) {
                    case RDVR_GET_SHEDULE_LIST:
                    case RDVR_GET_RECORD_LIST:

                        ScheduleHandler scheduleGetHandler = (ScheduleHandler) response.data;

                        // A new ScheduleAdapter is built for every list reply. showListIfVisible
                        // has already shown the list, so the early return skips nothing.
                        getListView().setAdapter(adapter = new ScheduleAdapter(scheduleGetHandler.entries, mode));

                        return;

                    case RDVR_CANCEL_SERIES_SHEDULE:
                    case RDVR_CANCEL_SHEDULE:

                        // Both cancel types ask the timeline fragment to reload its channels when
                        // an instance exists.
                        TimelineTabletFragment posterFragment = TimelineTabletFragment.getInstance();
                        if (posterFragment != null) {
                            posterFragment.reloadChannels();
                        }

                        break;

                    case RDVR_DELETE_RECORD:

                        break;

                    default:

                        return;
                }

                // Only 200 and 404 produce a toast; other status codes just show the list again.
                // For the toast text, only RDVR_CANCEL_SHEDULE picks the cancel message, and
                // series cancels and record deletes get the delete message.
                switch (response.statusCode) {
                    case HttpsURLConnection.HTTP_OK:

                        Toast.makeText(
                                BeelineApplication.getInstance(),
                                (response.requestType == RequestType.RDVR_CANCEL_SHEDULE) ?
                                        R.string.shedule_cancel_succes : R.string.record_delete_succes,
                                Toast.LENGTH_SHORT).show();

                        // The tapped entry is removed from the current adapter in place, so the
                        // list updates without another fetch.
                        if (selectedSchedule != null) {
                            adapter.schedules.remove(selectedSchedule);
                            adapter.notifyDataSetChanged();

                        }
                        // RESULT_OK tells the caller that a schedule or record was removed while
                        // this screen was open.
                        getActivity().setResult(Activity.RESULT_OK);
                        break;

                    // 404 (already gone) gets the same text as 200; the local list is left as it is.
                    case HttpsURLConnection.HTTP_NOT_FOUND:
                        Toast.makeText(BeelineApplication.getInstance(), (response.requestType == RequestType.RDVR_CANCEL_SHEDULE) ? R.string.shedule_cancel_succes : R.string.record_delete_succes, Toast.LENGTH_SHORT).show();
                        break;
                }

                // Ends the progress state that the handler set with setListShown(false) before
                // sending the request.
                setListShown(true);
            }
        }

        @Override
        public void onServerError(String text, NetResponse response) {
            showListIfVisible();

        }

        final class ScheduleAdapter extends BaseAdapter {

            List<DataExtSchedule> schedules;

            private final DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm");

            /**
             * Sorts the given list in place with ScheduleComparator, then copies it while dropping
             * repeats of a series. For example, the sorted entries A (series s1), B (no series)
             * and C (series s1) become A and B.
             */
            ScheduleAdapter(List<DataExtSchedule> values, int mode) {

                Collections.sort(values, ScheduleComparator.instance());

                schedules = new ArrayList<>();

                // only the first entry of each series is listed
                HashSet<String> seenSeries = new HashSet<>();
                for (DataExtSchedule es : values) {
                    // Entries without a series id are never deduplicated.
                    if (es.seriesDefinitionId == null) {
                        schedules.add(es);
                    } else if (!seenSeries.contains(es.seriesDefinitionId)) {
                        seenSeries.add(es.seriesDefinitionId);
                        schedules.add(es);
                    }
                }
            }

            @Override
            public int getCount() {
                return schedules.size();
            }

            @Override
            public Object getItem(int position) {
                return schedules.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            /**
             * Builds text such as "18:00 - 19:30, Channel" from the entry's times and its channel
             * name, and leaves out the comma part when the name is null. Any exception from the
             * channel lookup or the formatting leaves the label empty.
             */
            private String formatLabel(DataExtSchedule schedule) {
                String label = "";
                try {
                    String name = task.getChannel(schedule).name;
                    String time = timeFormatter.print(schedule.startUtc) + " - " + timeFormatter.print(schedule.endUtc);
                    label = time + ((name != null) ? ", " + name : "");
                } catch (Exception ex) {

                }
                return label;
            }


            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                View row;
                // New rows are inflated and given a ViewHolder in their tag. Recycled rows reuse
                // that holder, so its three lookups run only for new rows.
                if (convertView == null) {

                    row = getActivity().getLayoutInflater().inflate(R.layout.schedule_list_item, null);

                    holder = new ViewHolder(row);

                    row.setTag(holder);

                } else {

                    row = convertView;
                    holder = (ViewHolder) row.getTag();
                }

                DataExtSchedule schedule = (DataExtSchedule) getItem(position);
                holder.title.setText(schedule.title);
                holder.timeView.setText(formatLabel(schedule));
                // The delete button carries its entry in the tag, and onClick reads it to know
                // what to remove. The fragment is the one shared listener for all rows.
                holder.deleteButton.setTag(schedule);
                holder.deleteButton.setOnClickListener(ScheduleFragment.this);
                // Recorded items get a trash icon and planned items get a close icon.
                if (mode == MODE_RECORD) {
                    holder.deleteButton.setBackgroundResource(R.drawable.btn_trash);
                } else if (mode == MODE_FUTURE_RECORD) {
                    holder.deleteButton.setBackgroundResource(R.drawable.btn_close);
                }
                View repeatIcon = row.findViewById(R.id.icon_repeat);
                // The repeat icon is optional in the layout; when it is present it marks series
                // entries.
                if (repeatIcon != null) {
                    repeatIcon.setVisibility(schedule.seriesDefinitionId != null ? View.VISIBLE : View.GONE);
                }

                return row;
            }

            final class ViewHolder {

                TextView title;
                TextView timeView;
                View deleteButton;

                ViewHolder(View row) {
                    title = (TextView) row.findViewById(R.id.title);
                    timeView = (TextView) row.findViewById(R.id.when);
                    deleteButton = row.findViewById(R.id.btn_delete);
                }
            }

        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // A fragment restored from saved state is a new instance; its mode comes back from there.
            if (savedInstanceState != null) mode = savedInstanceState.getInt("mode", mode);

            // Each fragment builds its own ResponseHandler, with itself as the listener, and its
            // own TVProgrammTask that uses it.
            apiClient = new ResponseHandler();
            apiClient.setListener(this);

            SimpleResourceManager resourceManager = SimpleResourceManager.getInstance(BeelineApplication.getInstance());
            task = new TVProgrammTask(null, apiClient);
            task.setResourceManager(resourceManager);
            task.setActivity(getActivity());

            setEmptyText(getString(R.string.timeline_no_data));
            // Because the mode is also the message code, this one call fetches recordings in
            // MODE_RECORD and the schedule in MODE_FUTURE_RECORD.
            handler.sendEmptyMessage(mode);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("mode", mode);
        }

        @Override
        public void onClick(View v) {
            // Kept so that onSuccess can drop this entry from the list once the server confirms.
            selectedSchedule = (DataExtSchedule) v.getTag();

            // Record mode sends 4, which deletes the recording. Otherwise a series sends 5 and a
            // single schedule sends 3 (MODE_CANCEL_SCHEDULE).
            int what = mode == MODE_RECORD ? 4 : selectedSchedule.isSeries ? 5 : MODE_CANCEL_SCHEDULE;

            // The entry travels in obj, and the handler casts it back before calling the task.
            handler.sendMessage(Message.obtain(handler, what, selectedSchedule));
        }

        // messages 1 and 2 load a list, 3 to 5 remove the schedule passed in obj
        private Handler handler = new Handler() {

            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Codes 3 to 5 hide the list behind progress first. onSuccess, onNetworkError or
                // onServerError shows it again if the fragment is visible.
                switch (msg.what) {
                    case MODE_RECORD:

                        task.fetchRecord();
                        break;

                    case MODE_FUTURE_RECORD:

                        task.fetchSchedule();
                        break;

                    case MODE_CANCEL_SCHEDULE:

                        setListShown(false);
                        task.removeSchedule((DataExtSchedule) msg.obj);
                        break;

                    case 4:

                        setListShown(false);
                        task.removeRecord((DataExtSchedule) msg.obj);
                        break;

                    case 5:

                        setListShown(false);
                        task.removeSeriesSchedule((DataExtSchedule) msg.obj);
                        break;
                }
            }
        };
    }
}
