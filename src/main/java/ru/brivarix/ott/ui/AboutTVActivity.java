package ru.brivarix.ott.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.List;

import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.controller.ProgrammCache;
import ru.brivarix.ott.controller.ReminderManager;
import ru.brivarix.ott.controller.TVProgrammTask;
import ru.brivarix.ott.net.KindOfTV;
import ru.brivarix.ott.net.NetResponse;
import ru.brivarix.ott.net.data.DataAuth;
import ru.brivarix.ott.net.data.DataExtSchedule;
import ru.brivarix.ott.net.data.DataShedule;
import ru.brivarix.ott.net.data.ProgramHandler;
import ru.brivarix.ott.net.request.RequestType;

/**
 * Programme details from the guide: title, day and time, the description from the listing
 * service, a reminder switch and, for home TV users with a master box, record / record the series
 * / cancel the planned recording. Recording is left to the caller: the screen finishes with
 * result 2 (EXTRA_DATA, EXTRA_RECORD_SERIES) or 3 (EXTRA_SCHEDULED).
 */
public class AboutTVActivity extends NetworkActivity implements View.OnClickListener {
    public static final String EXTRA_DATA = "AboutTVActivity.EXTRA_DATA";
    public static final String EXTRA_DAY = "AboutTVActivity.EXTRA_DAY";
    public static final String EXTRA_SCHEDULED = "AboutTVActivity.EXTRA_SCHEDULED";
    public static final String EXTRA_TV_KIND = "AboutTVActivity.EXTRA_TV_KIND";
    public static final String EXTRA_RECORD_SERIES = "AboutTVActivity.EXTRA_RECORD_SERIES";
    public static final int RESULT_RECORD = 2;
    public static final int RESULT_CANCEL = 3;

    private static final DateTimeFormatter TIME = DateTimeFormat.forPattern("HH:mm");

    private DataShedule schedule;
    private DataExtSchedule scheduled;
    private ReminderManager reminders;
    private Button remindButton;
    private TextView descriptionView;

    /**
     * The DVR entry planned for the same airing (same station and start), or null.
     */
    public static DataExtSchedule findExtSchedule(DataShedule schedule, List<DataExtSchedule> extSchedules) {
        if (schedule == null || extSchedules == null) {
            return null;
        }
        // The first matching entry wins. Later entries for the same airing are never looked at.
        for (DataExtSchedule ext : extSchedules) {
            // An entry with no start time never matches.
            if (ext.stationId == schedule.stationId && ext.startUtc != null && ext.startUtc.isEqual(schedule.startUtc)) {
                return ext;
            }
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_tv_layout);
        Intent intent = getIntent();
        // EXTRA_DATA is required: schedule is dereferenced below without a null check.
        schedule = (DataShedule) intent.getSerializableExtra(EXTRA_DATA);
        // May be absent. Null means nothing is planned, which shows the record buttons instead of
        // cancel.
        scheduled = (DataExtSchedule) intent.getSerializableExtra(EXTRA_SCHEDULED);
        KindOfTV kind = (KindOfTV) intent.getSerializableExtra(EXTRA_TV_KIND);
        ProgrammCache.SelectedDay day = (ProgrammCache.SelectedDay) intent.getSerializableExtra(EXTRA_DAY);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (schedule.channel != null) {
                actionBar.setTitle(schedule.channel.name);
            }
        }
        String title = schedule.title;
        if (schedule.episodeTitle != null && schedule.episodeTitle.length() > 0) {
            title += "\n" + schedule.episodeTitle;
        }
        ((TextView) findViewById(R.id.title)).setText(title);
        // For example, "19:30 - 20:15". When a day is given, its name goes directly in front with
        // no separator added here.
        String when = TIME.print(schedule.startUtc) + " - " + TIME.print(schedule.endUtc);
        ((TextView) findViewById(R.id.when)).setText(day != null ? day.getSimpleTimeName(this) + when : when);
        descriptionView = (TextView) findViewById(R.id.text_description);

        DataAuth.AuthResourceData auth = SimpleResourceManager.getInstance(this).getAuthData();
        // Recording needs home TV, an authorized account with both master and IPTV, and a
        // programme that has not ended yet.
        boolean dvr = kind == KindOfTV.HomeTV && com.arellomobile.mvp.AccountHelper.isAuthorized(this) && auth.hasMaster && auth.hasIptv
                && schedule.endUtc.isAfterNow();
        showButton(R.id.btn_record, dvr && scheduled == null);
        // A seriesId of 0 means the programme has no series, so there is nothing to record as a
        // series.
        showButton(R.id.btn_record_series, dvr && scheduled == null && schedule.seriesId != 0);
        showButton(R.id.btn_cancel_record, dvr && scheduled != null);

        reminders = new ReminderManager(this);
        // The reminder button shows only while ReminderManager.isDue holds for the start time. The
        // label is set right after.
        remindButton = showButton(R.id.btn_remind, ReminderManager.isDue(this, schedule.startUtc.getMillis()));
        updateRemindButton();

        TVProgrammTask task = new TVProgrammTask(this, getNetworkClient());
        task.setResourceManager(SimpleResourceManager.getInstance(this));
        task.setActivity(this);
        task.fetchProgramDescription(schedule);
    }

    /**
     * The listener is set even on hidden buttons, but GONE views receive no clicks.
     */
    private Button showButton(int id, boolean visible) {
        Button button = (Button) findViewById(id);
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        button.setOnClickListener(this);
        return button;
    }

    private void updateRemindButton() {
        // The label shows the action a tap will take: turn off when a reminder exists, remind
        // otherwise.
        remindButton.setText(reminders.isScheduled(schedule.programId, schedule.startUtc.getMillis()) ? R.string.about_tv_remind_off : R.string.remind);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_record || id == R.id.btn_record_series) {
            // EXTRA_RECORD_SERIES is true only for the series button, and both buttons pass the
            // same schedule.
            setResult(RESULT_RECORD, new Intent().putExtra(EXTRA_DATA, schedule).putExtra(EXTRA_RECORD_SERIES, id == R.id.btn_record_series));
            finish();
        } else if (id == R.id.btn_cancel_record) {
            setResult(RESULT_CANCEL, new Intent().putExtra(EXTRA_SCHEDULED, scheduled));
            finish();
        } else if (id == R.id.btn_remind) {
            // The state is read again from ReminderManager on each tap, so the toggle follows what
            // is stored, not the label.
            if (reminders.isScheduled(schedule.programId, schedule.startUtc.getMillis())) {
                reminders.removeProgram(schedule);
            } else {
                reminders.addProgram(schedule);
            }
            updateRemindButton();
        }
    }

    @Override
    public void onSuccess(NetResponse response) {
        super.onSuccess(response);
        // Other replies are left to the superclass handling above.
        if (response.requestType == RequestType.GET_PROGRAM_DESCRIPTION && response.data instanceof ProgramHandler) {
            String description = ((ProgramHandler) response.data).description;
            // A null description keeps whatever text the layout already shows.
            if (description != null) {
                descriptionView.setText(description);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
