package ru.brivarix.ott.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.brivarix.ott.AppFlow;
import ru.brivarix.ott.R;
import ru.brivarix.ott.controller.ReminderManager;
import ru.brivarix.ott.controller.TVProgrammTask;
import ru.brivarix.ott.net.data.DataShedule;
import ru.brivarix.ott.ui.AboutTVActivity;
import ru.brivarix.ott.ui.MainActivity;
import ru.brivarix.ott.ui.RecordTVActivity;
import ru.brivarix.ott.ui.RemindersActivity;
import ru.brivarix.ott.widget.TimeTitleLayout;
import server.OperatorServer;

/**
 * The TV guide (menu → grid of channels and programmes), programme details, DVR recordings of
 * a subscriber with a master box, and reminders, against the stand-in's listings and DVR.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land") // the grid is the tablets' guide
public class GuideTest {

    /** The guide places "now" by Android's wall clock and the programmes by the JVM's: one clock for both. */
    @Before
    public void realClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    // ------------------------------------------------------------------ the guide grid

    @Test
    public void guideShowsEachChannelsProgrammeOfTheStandIn() throws IOException {
        MainActivity main = AppFlow.login("iptv", "iptv123");
        openGuide(main);
        ListView channels = (ListView) main.findViewById(R.id.channelList);
        List<JsonObject> expected = channels();
        assertEquals(expected.size(), channels.getAdapter().getCount());
        for (int row = 0; row < expected.size(); row++) {
            JsonObject channel = expected.get(row);
            // Taken again for each row, since the marker can move on while the test runs.
            long at = nowOnGrid(main);
            AboutTVActivity about = openProgramme(main, row, at);
            assertEquals(channel.get("name").getAsString(), about.getSupportActionBar().getTitle());
            assertEquals(titleAt(channel, at), text(about, R.id.title));
            // The description loads after the screen opens.
            AppFlow.waitFor(() -> text(about, R.id.text_description).length() > 0);
            assertTrue(text(about, R.id.text_description).contains(channel.get("name").getAsString()));
            about.finish();
        }
    }

    /** The server forgets the session: the 401 logs in again with the stored login, and the request is sent again. */
    @Test
    public void anExpiredSessionIsRenewedWithTheStoredLogin() throws Exception {
        MainActivity main = AppFlow.login("iptv", "iptv123");
        openGuide(main);
        // Both session maps are static fields of OperatorServer. Emptying them makes the next
        // request answer 401.
        for (String sessions : new String[] {"ssoTokens", "mdsTokens"}) {
            Field field = OperatorServer.class.getDeclaredField(sessions);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        }
        AboutTVActivity about = openProgramme(main, 0, nowOnGrid(main));
        AppFlow.waitFor(() -> text(about, R.id.text_description).length() > 0);
        assertTrue(text(about, R.id.text_description).contains(channels().get(0).get("name").getAsString()));
    }

    /** On a phone the guide is the day's list: a row shows its channel's programme now and opens the channels' pages there; its menu opens the recordings. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void onAPhoneTheDaysListOpensTheChannelsPagesAndItsMenuTheRecordings() throws IOException {
        MainActivity main = AppFlow.login("iptv", "iptv123");
        openGuide(main);
        ListView rows = (ListView) main.findViewById(R.id.list);
        List<JsonObject> expected = channels();
        assertEquals(expected.size(), rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(1, null, rows);
        String name = expected.get(1).get("name").getAsString();
        assertEquals(name, ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The row shows only the title's first line, without the episode. The phone list has no
        // grid, so the wall clock gives the time.
        assertTrue(((TextView) row.findViewById(R.id.text2)).getText().toString().endsWith(titleAt(expected.get(1), System.currentTimeMillis()).split("\n")[0]));

        rows.performItemClick(row, 1, rows.getAdapter().getItemId(1));
        Activity pages = AppFlow.next(main);
        assertEquals(name, pages.getTitle().toString());
        ((ViewPager) pages.findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals(expected.get(2).get("name").getAsString(), pages.getTitle().toString());
        // its menu opens the recordings
        shadowOf(main).clickMenuItem(R.id.menu_timeline_record);
        assertEquals(RecordTVActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ recordings

    @Test
    public void recordedProgrammeIsPlannedAndCancellingRemovesIt() throws IOException {
        MainActivity main = AppFlow.login("iptv", "iptv123");
        openGuide(main);
        long at = nowOnGrid(main);
        String title = titleAt(channels().get(1), at).split("\n")[0];
        AboutTVActivity about = openProgramme(main, 1, at);
        about.findViewById(R.id.btn_record).performClick();
        // Counted before the result goes back, since the guide shows the toast only after it gets
        // the details screen's result.
        int toasts = ShadowToast.shownToastCount();
        returnResult(main, about);
        AppFlow.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(main.getString(R.string.shedule_success), ShadowToast.getTextOfLatestToast());

        Activity record = openFromGuideMenu(main, R.id.menu_timeline_record);
        ListView planned = plannedList(record);
        AppFlow.waitFor(() -> planned.getAdapter() != null && planned.getAdapter().getCount() > 0);
        assertEquals(1, planned.getAdapter().getCount());
        View row = planned.getAdapter().getView(0, null, planned);
        assertEquals(title, ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.when)).getText().toString().endsWith(", " + channels().get(1).get("name").getAsString()));

        row.findViewById(R.id.btn_delete).performClick();
        AppFlow.waitFor(() -> planned.getAdapter().getCount() == 0);
        assertEquals(0, planned.getAdapter().getCount());
        assertEquals(record.getString(R.string.shedule_cancel_succes), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
    }

    // ------------------------------------------------------------------ reminders

    @Test
    public void reminderFromTheGuideFiresAndShows() throws Exception {
        MainActivity main = AppFlow.login("iptv", "iptv123");
        openGuide(main);
        showDay(main, R.id.menu_2);
        // Five hours after the start of the chosen day, so the programme and its alarm lie ahead.
        long at = startOnGrid(main) + 5 * 3600_000L;
        JsonObject channel = channels().get(0);
        String title = titleAt(channel, at).split("\n")[0];
        AboutTVActivity about = openProgramme(main, 0, at);
        TextView remind = (TextView) about.findViewById(R.id.btn_remind);
        assertEquals(View.VISIBLE, remind.getVisibility());
        remind.performClick();
        assertEquals(about.getString(R.string.about_tv_remind_off), remind.getText().toString());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) about.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // the lead time is 15 minutes unless the settings say otherwise
        assertEquals(startAt(channel, at) - 15 * 60_000L, alarm.triggerAtTime);

        // the screen in front shows it as a dialog
        alarms.fireAlarm(alarm);
        AppFlow.waitFor(() -> messageDialog() != null);
        Dialog dialog = messageDialog();
        assertTrue(dialog.isShowing());
        String start = org.joda.time.format.DateTimeFormat.forPattern("HH:mm").print(startAt(channel, at));
        assertEquals(about.getString(R.string.program_start_in_dialog, channel.get("name").getAsString(), start, title),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());

        // with no screen in front, a notification
        dialog.dismiss();
        // Pausing and stopping the details screen leaves no screen in front. The alarm's intent is
        // then sent directly.
        details.pause().stop();
        alarm.operation.send();
        AppFlow.waitFor(() -> false);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(about.getString(R.string.program_start_in_notification, title, start), shadowOf(shown.get(0)).getContentText().toString());
    }

    @Test
    public void remindersListDeletesAndADeletedReminderStaysQuiet() throws IOException {
        MainActivity main = AppFlow.login("iptv", "iptv123");
        openGuide(main);
        showDay(main, R.id.menu_3);
        long at = startOnGrid(main) + 10 * 3600_000L;
        JsonObject channel = channels().get(2);
        String title = titleAt(channel, at).split("\n")[0];
        AboutTVActivity about = openProgramme(main, 2, at);
        about.findViewById(R.id.btn_remind).performClick();
        about.finish();

        Activity reminders = openFromGuideMenu(main, R.id.menu_timeline_alarm);
        ListView list = (ListView) reminders.findViewById(android.R.id.list);
        int count = list.getAdapter().getCount();
        View row = null;
        for (int i = 0; i < count && row == null; i++) {
            View r = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) r.findViewById(R.id.title)).getText().toString())) row = r;
        }
        assertNotNull(row);
        assertTrue(((TextView) row.findViewById(R.id.when)).getText().toString().endsWith(", " + channel.get("name").getAsString()));

        row.findViewById(R.id.btn_delete).performClick();
        assertEquals(count - 1, list.getAdapter().getCount());
        long start = startAt(channel, at);
        // Held in a local so the lambda can read it.
        assertTrue(ReminderManager.loadReminders(reminders).stream().noneMatch(r -> r.getStartTime() == start));

        // its alarm still goes off, but shows nothing
        ShadowAlarmManager alarms = shadowOf((AlarmManager) reminders.getSystemService(Context.ALARM_SERVICE));
        // The deleted reminder's alarm is still scheduled and is found by its due time.
        alarms.fireAlarm(alarms.getScheduledAlarms().stream().filter(a -> a.triggerAtTime == start - 15 * 60_000L).findFirst().get());
        AppFlow.waitFor(() -> false);
        assertNull(messageDialog());
    }

    // ------------------------------------------------------------------ without a master box

    @Test
    public void withoutMasterBoxDetailsOfferNoRecording() throws IOException {
        MainActivity main = AppFlow.login("mobile", "mobile123");
        openGuide(main);
        ListView channels = (ListView) main.findViewById(R.id.channelList);
        assertEquals(4, channels.getAdapter().getCount()); // the Mobile list of the stand-in
        AboutTVActivity about = openProgramme(main, 0, nowOnGrid(main));
        assertEquals(View.GONE, about.findViewById(R.id.btn_record).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.btn_record_series).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.btn_cancel_record).getVisibility());
    }

    // ------------------------------------------------------------------ series, the recorded tab, the lead time

    @Test
    public void seriesRecordingIsPlannedAsOneRowAndCancellingItDropsTheSeries() throws Exception {
        MainActivity main = AppFlow.login("iptv", "iptv123");
        openGuide(main);
        showDay(main, R.id.menu_2);
        JsonObject channel = channels().get(0);
        long at = startOnGrid(main) + 3600_000L;
        while (!templateAt(channel, at).has("series")) at += 3600_000L;
        String title = templateAt(channel, at).get("title").getAsString();
        AboutTVActivity about = openProgramme(main, 0, at);
        about.findViewById(R.id.btn_record_series).performClick();
        int toasts = ShadowToast.shownToastCount();
        returnResult(main, about);
        AppFlow.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(main.getString(R.string.shedule_success), ShadowToast.getTextOfLatestToast());
        // The series plans several DVR jobs, though the planned tab shows them as one row.
        assertTrue(dvrJobs().stream().filter(j -> j.containsKey("SeriesDefinitionId")).count() > 1);

        Activity record = openFromGuideMenu(main, R.id.menu_timeline_record);
        ListView planned = plannedList(record);
        AppFlow.waitFor(() -> planned.getAdapter() != null && planned.getAdapter().getCount() > 0);
        assertEquals(1, planned.getAdapter().getCount()); // all the series' programmes in one row
        View row = planned.getAdapter().getView(0, null, planned);
        assertEquals(title, ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.icon_repeat).getVisibility());

        row.findViewById(R.id.btn_delete).performClick();
        AppFlow.waitFor(() -> planned.getAdapter().getCount() == 0);
        assertEquals(0, planned.getAdapter().getCount());
        assertEquals(record.getString(R.string.record_delete_succes), ShadowToast.getTextOfLatestToast());
        assertTrue(dvrJobs().stream().noneMatch(j -> j.containsKey("SeriesDefinitionId")));
    }

    /** Yesterday's programmes recorded by the box: the recorded tab deletes one; one gone from the DVR meanwhile answers 404. */
    @Test
    public void theRecordedTabDeletesARecording() throws Exception {
        MainActivity main = AppFlow.login("iptv", "iptv123");
        openGuide(main);
        // Yesterday's epoch day, kept to three digits, is encoded into the programme ids below.
        // For epoch day 19999 the ids are 1099901 and 1099902.
        long yesterday = java.time.LocalDate.now(ZoneOffset.UTC).minusDays(1).toEpochDay() % 1000;
        for (int i : new int[] {1, 2}) {
            DataShedule programme = new DataShedule();
            programme.stationId = 1;
            programme.programId = (int) (1000000 + yesterday * 100 + i);
            int before = dvrJobs().size();
            TVProgrammTask.getInstance().startRecord(programme);
            // Each job is awaited before the next is sent, so before always counts the jobs of
            // earlier programmes.
            AppFlow.waitFor(() -> dvrJobs().size() > before);
        }
        // the screen back from its saved state after the app's process ended: the planned tab still lists the planned ones
        shadowOf(main).clickMenuItem(R.id.menu_timeline_record);
        Intent open = shadowOf(main).getNextStartedActivity();
        Bundle saved = new Bundle();
        ActivityController<RecordTVActivity> first = Robolectric.buildActivity(RecordTVActivity.class, open).setup();
        // Wait for both tabs' fragments to exist before saving, so the saved state holds both.
        AppFlow.waitFor(() -> first.get().getSupportFragmentManager().getFragments().size() == 2);
        first.pause().stop().saveInstanceState(saved);
        // Same intent, with the saved bundle: the screen is recreated from saved state alone, as
        // after the process ended.
        Activity record = Robolectric.buildActivity(RecordTVActivity.class, open).setup(saved).get();
        AppFlow.waitFor(() -> plannedList(record).getAdapter() != null);
        // Both programmes are yesterday's, so nothing is planned.
        assertEquals(0, plannedList(record).getAdapter().getCount());
        ListView recorded = ((RecordTVActivity.ScheduleFragment) ((RecordTVActivity) record).getSupportFragmentManager().getFragments().get(1)).getListView();
        AppFlow.waitFor(() -> recorded.getAdapter() != null && recorded.getAdapter().getCount() > 0);
        assertEquals(2, recorded.getAdapter().getCount());

        int toasts = ShadowToast.shownToastCount();
        recorded.getAdapter().getView(0, null, recorded).findViewById(R.id.btn_delete).performClick();
        AppFlow.waitFor(() -> recorded.getAdapter().getCount() == 1);
        assertEquals(1, recorded.getAdapter().getCount());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(record.getString(R.string.record_delete_succes), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
        assertEquals(1, dvrJobs().size());

        // the last one is gone from the DVR already: the 404 tells so with the same text, and the row stays
        dvrJobs().clear();
        recorded.getAdapter().getView(0, null, recorded).findViewById(R.id.btn_delete).performClick();
        // Wait on the toast count, not the row count, because the row stays after a 404.
        AppFlow.waitFor(() -> ShadowToast.shownToastCount() > toasts + 1);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals(record.getString(R.string.record_delete_succes), ShadowToast.getTextOfLatestToast());
        assertEquals(1, recorded.getAdapter().getCount());
    }

    /** Profile → reminders: an hour instead of 15 minutes moves the stored reminder's alarm, drops one too near for it and sets the next one's. */
    @Test
    public void anotherLeadTimeMovesTheRemindersAlarms() throws IOException {
        MainActivity main = AppFlow.login("iptv", "iptv123");
        openGuide(main);
        showDay(main, R.id.menu_2);
        JsonObject channel = channels().get(1);
        // next is at least an hour after first and in a different programme.
        long first = startOnGrid(main) + 7 * 3600_000L, next = first + 3600_000L;
        while (startAt(channel, next) == startAt(channel, first)) next += 3600_000L;
        AboutTVActivity about = openProgramme(main, 1, first);
        about.findViewById(R.id.btn_remind).performClick();
        about.finish();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        assertTrue(alarmAt(alarms, startAt(channel, first) - 15 * 60_000L));
        // a reminder of a programme half an hour away, too near for an hour's lead
        long soon = System.currentTimeMillis() + 30 * 60_000L;
        // Stored straight in the database with a 15-minute alarm. An hour's lead would put its
        // alarm in the past, so switching to it must drop this reminder.
        com.arellomobile.mvp.AccountHelper.addReminder(ru.brivarix.ott.database.DatabaseProvider.getDatabase(main), 7, "soon", soon, soon + 60_000L, 1, "One", soon - 15 * 60_000L, ReminderManager.getLoginKey(main));

        AppFlow.openMenu(main, R.string.menu_10);
        ListView items = main.findViewById(R.id.info_menu_items);
        for (int i = 0; i < items.getCount(); i++) {
            // Found by its text. The position serves as the id.
            if (items.getItemAtPosition(i).equals(main.getString(R.string.reminder_settings))) items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
        }
        AppFlow.waitFor(() -> main.findViewById(R.id.layout_tv_reminder) != null);
        main.findViewById(R.id.layout_tv_reminder).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        android.widget.RadioGroup group = choice.findViewById(R.id.radio_group);
        // The third choice is checked before any change, for the default 15 minutes. The fifth
        // choice is the hour.
        assertTrue(((android.widget.RadioButton) group.getChildAt(2)).isChecked());
        group.getChildAt(4).performClick();
        choice.findViewById(R.id.btn_ok).performClick();
        assertEquals(main.getResources().getStringArray(R.array.reminder_array)[4], text(main, R.id.text_remind_type));
        assertTrue(alarmAt(alarms, startAt(channel, first) - 3600_000L));
        assertFalse(alarmAt(alarms, startAt(channel, first) - 15 * 60_000L));
        assertTrue(ReminderManager.loadReminders(main).stream().noneMatch(r -> "soon".equals(r.getTitle())));

        // The profile screen has replaced the guide, so the guide and its day are opened again.
        openGuide(main);
        showDay(main, R.id.menu_2);
        openProgramme(main, 1, next).findViewById(R.id.btn_remind).performClick();
        assertTrue(alarmAt(alarms, startAt(channel, next) - 3600_000L));
        assertFalse(alarmAt(alarms, startAt(channel, next) - 15 * 60_000L));
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the guide from the menu and waits for its grid. */
    static void openGuide(MainActivity main) {
        main.toggleMenu();
        ListView menu = (ListView) main.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
        // The guide is the third menu entry. getChildAt(2) needs that entry laid out.
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        waitForGrid(main, null);
    }

    static void waitForGrid(MainActivity main, Object oldAdapter) {
        AppFlow.waitFor(() -> {
            ListView rows = (ListView) main.findViewById(R.id.list);
            // The first time, oldAdapter is null. After a day change, only a new adapter means the
            // new day's data has arrived, and children mean it is laid out.
            return rows != null && rows.getAdapter() != null && rows.getAdapter() != oldAdapter && rows.getChildCount() > 0;
        });
    }

    /** Picks a day in the guide's date menu. */
    static void showDay(MainActivity main, int item) {
        // Taken before the click, so waitForGrid waits for the adapter that replaces it.
        Object old = ((ListView) main.findViewById(R.id.list)).getAdapter();
        shadowOf(main).clickMenuItem(item);
        waitForGrid(main, old);
    }

    static Activity openFromGuideMenu(MainActivity main, int item) {
        shadowOf(main).clickMenuItem(item);
        Activity next = AppFlow.next(main);
        AppFlow.waitFor(() -> false);
        return next;
    }

    static TimeTitleLayout timeTitle(MainActivity main) {
        return (TimeTitleLayout) main.findViewById(R.id.time_title_layout);
    }

    /** The time of the grid's "now" marker (the middle of its minute). */
    static long nowOnGrid(MainActivity main) {
        TimeTitleLayout title = timeTitle(main);
        // Grid start plus the marker's offset turned into minutes, plus 30 s. This puts the time
        // mid-minute, so converting it back to pixels in openProgramme lands in the same minute.
        return title.getBaseTime().toMillis(true) + title.getNowX() / TimeTitleLayout.pixelsPerMinute * 60_000L + 30_000L;
    }

    static long startOnGrid(MainActivity main) {
        return timeTitle(main).getBaseTime().toMillis(true);
    }

    /** The details screen opened last. */
    static ActivityController<AboutTVActivity> details;

    /** Taps the programme of a grid row at a time, as a finger would, and opens its details. */
    static AboutTVActivity openProgramme(MainActivity main, int row, long time) {
        ListView rows = (ListView) main.findViewById(R.id.list);
        View scroll = main.findViewById(R.id.horisontal_scroll);
        // Pixels from the grid's left edge. Whole minutes only: 90 min 40 s after the start lies
        // at 90 × pixelsPerMinute.
        int x = (int) ((time - startOnGrid(main)) / 60_000L * TimeTitleLayout.pixelsPerMinute);
        rows.setSelection(row);
        // Scrolls so the target sits 40 px in from the left, never past the start.
        // getLocationInWindow below already reflects this scroll, so at[0] + x still points at the
        // time.
        scroll.scrollTo(Math.max(0, x - 40), 0);
        // A ListView only has child views for the rows it has laid out, so wait until the row is
        // among them. Its child index is its position minus the first visible one.
        AppFlow.waitFor(() -> rows.getChildCount() > 0 && row - rows.getFirstVisiblePosition() < rows.getChildCount());
        View cell = rows.getChildAt(row - rows.getFirstVisiblePosition()).findViewById(R.id.parent);
        // The cells get their places only while drawing, so measure the cell only after a draw.
        draw(main);
        int[] at = new int[2];
        cell.getLocationInWindow(at);
        View window = main.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 40 ms apart and 20 px into the row, make a tap
        // rather than a long press.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + 20, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, at[0] + x, at[1] + 20, 0));
        // The click is posted to the main looper after the up, so run it before looking for the
        // started activity.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the intent, so the details screen is built from it here. It is
        // kept in details so a test can pause and stop it later.
        details = Robolectric.buildActivity(AboutTVActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AboutTVActivity about = details.get();
        AppFlow.waitFor(() -> false == about.isFinishing());
        return about;
    }

    /** Draws the screen, as the display does before a person sees it (the grid places its programmes as it draws). */
    static void draw(Activity a) {
        View root = a.getWindow().getDecorView();
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
    }

    /** Hands the finished details screen's result back to the guide that opened it. */
    static void returnResult(MainActivity main, Activity finished) {
        // Only a finishing screen has its final result set.
        assertTrue(finished.isFinishing());
        shadowOf(main).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static ListView plannedList(Activity record) {
        // Fragment 0 is the planned tab and fragment 1 is the recorded tab.
        RecordTVActivity.ScheduleFragment planned = (RecordTVActivity.ScheduleFragment) ((RecordTVActivity) record).getSupportFragmentManager().getFragments().get(0);
        return planned.getListView();
    }

    /** The latest dialog with a message (the progress dialogs of requests have none). */
    static Dialog messageDialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Progress dialogs have no R.id.message view, so they count as no dialog.
        return latest != null && latest.findViewById(R.id.message) != null ? latest : null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The stand-in DVR's jobs of the iptv user. */
    @SuppressWarnings("unchecked")
    static List<Map<String, String>> dvrJobs() {
        try {
            Field field = OperatorServer.class.getDeclaredField("recordings");
            field.setAccessible(true);
            // The map is static and keyed by login. When iptv has no entry, the list returned is a
            // new one that OperatorServer never sees, so changes to it go nowhere.
            return ((Map<String, List<Map<String, String>>>) field.get(null)).getOrDefault("iptv", new java.util.ArrayList<>());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean alarmAt(ShadowAlarmManager alarms, long time) {
        return alarms.getScheduledAlarms().stream().anyMatch(a -> a.triggerAtTime == time);
    }

    // the stand-in's data files: channels in order, and each channel's daily template (UTC)

    static JsonObject data(String file) throws IOException {
        // The path is relative to the working directory the tests run in.
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server-data", file)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static List<JsonObject> channels() throws IOException {
        List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : data("channels.json").getAsJsonArray("channels")) {
            // Only channels whose lists contain exactly "FTTB". The quotes keep longer names from
            // matching. The iptv login's grid has this same count and order.
            if (e.getAsJsonObject().getAsJsonArray("lists").toString().contains("\"FTTB\"")) out.add(e.getAsJsonObject());
        }
        return out;
    }

    static JsonObject templateAt(JsonObject channel, long time) throws IOException {
        // Minute of the UTC day, from 0 to 1439. For example, 13:45:10 UTC gives 825.
        int minute = Instant.ofEpochMilli(time).atZone(ZoneOffset.UTC).toLocalTime().toSecondOfDay() / 60;
        for (JsonElement e : data("programmes.json").getAsJsonObject("templates").getAsJsonArray(channel.get("schedule").getAsString())) {
            String[] hm = e.getAsJsonObject().get("start").getAsString().split(":");
            int start = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
            // The range is half-open, so a programme ending at the minute another starts loses
            // that minute to the next one. The first entry that matches wins.
            if (start <= minute && minute < start + e.getAsJsonObject().get("min").getAsInt()) return e.getAsJsonObject();
        }
        throw new AssertionError("no programme at " + minute);
    }

    /** The title as the details screen shows it: the title, and the episode on a second line. */
    static String titleAt(JsonObject channel, long time) throws IOException {
        JsonObject p = templateAt(channel, time);
        // Callers take split("\n")[0] when they want the bare title.
        return p.get("title").getAsString() + (p.has("episode") ? "\n" + p.get("episode").getAsString() : "");
    }

    static long startAt(JsonObject channel, long time) throws IOException {
        String[] hm = templateAt(channel, time).get("start").getAsString().split(":");
        // Midnight UTC of the day holding time. For 1 day + 05:30 UTC (104_400_000 ms) with a
        // template start of "05:00", day is 86_400_000 and the result is 104_400_000. templateAt
        // only matches a programme starting on that same UTC day, so the start is never in the day
        // before.
        long day = time - Math.floorMod(time, 86_400_000L);
        return day + (Integer.parseInt(hm[0]) * 60L + Integer.parseInt(hm[1])) * 60_000L;
    }
}
