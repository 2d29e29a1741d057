package ru.brivarix.ott.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.google.gson.JsonObject;

import ru.brivarix.ott.AppFlow;
import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.controller.TVProgrammTask;
import ru.brivarix.ott.net.data.DataChannel;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.data.DataShedule;
import ru.brivarix.ott.statistics.NetworkConnectionReceiver;
import ru.brivarix.ott.statistics.ViewStateTracker;
import ru.brivarix.ott.ui.InfoMenuItem;
import ru.brivarix.ott.ui.LivePlayerActivity;
import ru.brivarix.ott.ui.MainActivity;
import ru.brivarix.ott.controller.ReminderManager;
import server.OperatorServer;

/** The dashboard's bridge and counters, the support e-mail, and the network statistics upload. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DashboardTest.Traffic.class)
public class DashboardTest {

    /** The device's per-app received-bytes counter, which the device advances as data arrives. */
    @Implements(TrafficStats.class)
    public static class Traffic {
        static long received = 1000;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return received;
        }
    }

    /** Lets the requests still running (their progress dialogs show) end within this test. */
    @After
    public void requestsDone() {
        AppFlow.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Before
    public void loggedOut() {
        Application app = RuntimeEnvironment.getApplication();
        SimpleResourceManager.getInstance(app).logout(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("device_id", "6f1c2a3e-0000-4000-8000-000000000021").commit();
    }

    static Object bridge(MainActivity main) {
        WebView web = main.findViewById(R.id.webView);
        return shadowOf(web).getJavascriptInterface("MobileNavigation");
    }

    @Test
    public void showTVChannelFromThePagePlaysThatChannel() throws Exception {
        MainActivity main = AppFlow.login("iptv", "iptv123");
        AppFlow.waitFor(() -> SimpleResourceManager.getInstance(main).channels.get(3) != null);
        Object bridge = bridge(main);
        Method show = bridge.getClass().getMethod("showTVChannel", String.class);
        show.setAccessible(true);
        show.invoke(bridge, "live://3");
        Activity play = AppFlow.next(main);
        Intent started = shadowOf(play).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, ((DataChannel) started.getSerializableExtra(LivePlayerActivity.EXTRA_CHANNEL)).stationId);
    }

    @Test
    public void countersShowTheRecordingsAndTheStoredReminders() {
        MainActivity main = AppFlow.login("iptv", "iptv123");
        AppFlow.waitFor(() -> SimpleResourceManager.getInstance(main).channels.get(1) != null);
        long yesterday = LocalDate.now(ZoneOffset.UTC).minusDays(1).toEpochDay() % 1000;
        for (int i : new int[] {0, 3}) { // two past programmes of channel 1, no series
            DataShedule programme = new DataShedule();
            programme.stationId = 1;
            programme.programId = (int) (1000000 + yesterday * 100 + i);
            int before = recordings("iptv");
            TVProgrammTask.getInstance().startRecord(programme);
            AppFlow.waitFor(() -> recordings("iptv") > before);
        }
        DataShedule later = new DataShedule();
        later.programId = 42;
        later.stationId = 1;
        later.channel = DataManifest2.getInstance().getChannelByStationId(1);
        later.title = "Новости";
        later.startUtc = DateTime.now().plusHours(1);
        later.endUtc = DateTime.now().plusHours(2);
        new ReminderManager(main).addProgram(later);

        main.navigate(MainActivity.MenuSelector.MENU_1_MAIN, null);
        AppFlow.waitFor(() -> "2".equals(text(main, R.id.txt_record)));
        assertEquals("2", text(main, R.id.txt_record));
        assertEquals("1", text(main, R.id.txt_remind));
    }

    @Test
    public void recordedTrafficReachesTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppFlow.login("mobile", "mobile123");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkConnectionReceiver receiver = new NetworkConnectionReceiver();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Traffic.received += 5000;
        shadowOf(cm).setActiveNetworkInfo(null);
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        ViewStateTracker.uploadStatistics(app);
        AppFlow.waitFor(() -> events().stream().anyMatch(e -> e.toString().contains("\"volume\":5000")));
        JsonObject event = events().get(events().size() - 1).getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals("traffic", event.get("type").getAsString());
        assertEquals("3g", event.get("traffic-type").getAsString());
        assertEquals(5000, event.get("volume").getAsLong());
    }

    @Test
    public void supportMailCarriesTheLoginAndTheDevice() {
        AppFlow.login("iptv", "iptv123");
        Activity support = Robolectric.buildActivity(InfoMenuItem.class, new Intent().putExtra("selectView", 4)).setup().get();
        ((EditText) support.findViewById(R.id.comment)).setText("Нет звука");
        support.findViewById(R.id.send_sup).performClick();
        Intent mail = shadowOf(support).getNextStartedActivity();
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(body, body.startsWith("Нет звука\n"));
        assertTrue(body, body.contains("Логин: iptv\n"));
        assertTrue(body, body.contains("Устройство: " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + "\n"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("iptv"));
    }

    static String text(Activity a, int id) {
        TextView view = a.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    @SuppressWarnings("unchecked")
    static <T> T server(String field) {
        try {
            Field f = OperatorServer.class.getDeclaredField(field);
            f.setAccessible(true);
            return (T) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<JsonObject> events() {
        return server("events");
    }

    static int recordings(String login) {
        java.util.Map<String, List<?>> jobs = server("recordings");
        return jobs.containsKey(login) ? jobs.get(login).size() : 0;
    }
}
