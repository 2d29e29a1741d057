/*
 * Lists the saved reminders loaded by ReminderManager, sorted by start time, with a delete button
 * on each row. The activity uses the same dual-mode popup or portrait setup as the recordings
 * screen and finishes on the up arrow. ReminderAdapter is both the list adapter and the
 * delete-click listener. A tap removes the row from the in-memory list and then deletes the stored
 * reminder from the database.
 */
package ru.brivarix.ott.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.R;
import ru.brivarix.ott.controller.ReminderManager;
import ru.brivarix.ott.database.DatabaseProvider;
import ru.brivarix.ott.model.PlaybackInfo;

public class RemindersActivity extends LifecycleActivity {

    /**
     * The cast truncates, so 500 dp at density 1.5 gives 750 pixels.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In dual mode the window becomes a dimmed, landscape popup of 530 by 500 dp; otherwise it
        // is a portrait phone screen. All of this happens before setContentView.
        if (AppUtils.isDualMode(this)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams params = getWindow().getAttributes();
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

        setContentView(R.layout.remember_activity_layout);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.timeline_menu_alarm);
        }

        MainActivity.setOverscrollColor(this, getResources().getColor(R.color.main_color));

        ListView listView = (ListView) findViewById(android.R.id.list);
        // Reminders are loaded only here. Later deletions update the adapter's list and the
        // database without reloading.
        listView.setAdapter(new ReminderAdapter(ReminderManager.loadReminders(this)));
        // The ListView shows the empty view whenever the adapter has no rows, including after the
        // last reminder is deleted.
        listView.setEmptyView(findViewById(android.R.id.empty));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    final class ReminderAdapter extends BaseAdapter implements View.OnClickListener {

        private List<PlaybackInfo> reminders;

        private final DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm");

        /**
         * The list passed in is sorted in place and kept as it is, not copied.
         */
        public ReminderAdapter(List<PlaybackInfo> values) {

            // Reminders are ordered by getStartTime() ascending, the same value shown as the start
            // time.
            Collections.sort(values, new Comparator<PlaybackInfo>() {
                @Override
                public int compare(PlaybackInfo lhs, PlaybackInfo rhs) {
                    {
                        // Returns -1, 0 or 1 from direct comparisons. For starts of 1000 and 2000
                        // it returns -1, and equal starts return 0.
                        return lhs.getStartTime() < rhs.getStartTime() ? -1 : (lhs.getStartTime() == rhs.getStartTime() ? 0 : 1);
                    }
                }

            });

            reminders = values;
        }

        @Override
        public int getCount() {
            return reminders.size();
        }

        @Override
        public Object getItem(int position) {
            return reminders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View row;
            if (convertView == null) {
                // Rows use the same layout as the recordings list, and each new row gets its
                // holder once.
                row = getLayoutInflater().inflate(R.layout.schedule_list_item, null);
                holder = new ViewHolder(row);
                row.setTag(holder);

            } else {
                row = convertView;
                holder = (ViewHolder) row.getTag();
            }

            PlaybackInfo info = (PlaybackInfo) getItem(position);

            String name = info.getStationName();
            // getStartTime() and getEndTime() are printed as HH:mm start and end times.
            String start = timeFormatter.print(info.getStartTime());
            String end = timeFormatter.print(info.getEndTime());

            // Gives, for example, "20:00 - 21:00, Station", or just "20:00 - 21:00" when the
            // station name is null.
            String when = start + " - " + end + ((name != null) ? ", " + name : "");
            // The title line shows getTitle(), and the station name goes after the times.
            holder.title.setText(info.getTitle());
            holder.timeView.setText(when);
            // The tag lets onClick find this row's reminder. Recycled rows get the tag of their
            // new item here.
            holder.deleteButton.setTag(info);
            return row;
        }

        @Override
        public void onClick(View v) {
            PlaybackInfo info = (PlaybackInfo) v.getTag();
            // The row is removed from the screen first, then the stored reminder keyed by the
            // login key, getProgramId() and getStartTime().
            reminders.remove(info);
            // Makes the ListView redraw without the removed row.
            notifyDataSetChanged();
            ReminderManager.getLoginKey(RemindersActivity.this);
            com.arellomobile.mvp.AccountHelper.deleteReminder(DatabaseProvider.getDatabase(RemindersActivity.this),
                    ReminderManager.getLoginKey(RemindersActivity.this), info.getProgramId(), info.getStartTime());

        }

        final class ViewHolder {
            TextView title;
            TextView timeView;
            View deleteButton;

            ViewHolder(View row) {
                title = (TextView) row.findViewById(R.id.title);
                timeView = (TextView) row.findViewById(R.id.when);
                deleteButton = row.findViewById(R.id.btn_delete);
                // The click listener is attached once, when the row is created. On reuse only the
                // tag changes, so the same listener always reads the current item.
                deleteButton.setOnClickListener(ReminderAdapter.this);
            }
        }
    }
}
