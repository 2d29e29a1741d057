/*
 * Tests the main screen after a login against the in-process OperatorServer, touching the page's
 * JavaScript bridge, the dashboard counters, WebView error handling, the traffic statistics
 * upload, the support mail, the info menu and subscription changes. The Traffic shadow replaces
 * the app's received-bytes counter with a static number that a test advances. Each test starts
 * logged out with a fixed device_id preference, and after it AppFlow lets the pending requests
 * finish. Bridge methods are found by reflection on the object registered as "MobileNavigation",
 * and page calls them from a separate thread. server reads OperatorServer's private static fields,
 * so a test can both inspect the server's state and change it in place.
 */
package ru.brivarix.ott.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebResourceRequest;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.arellomobile.mvp.AccountHelper;
import com.google.gson.JsonObject;

import ru.brivarix.ott.AppFlow;
import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.controller.TVProgrammTask;
import ru.brivarix.ott.net.data.DataChannel;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.data.DataShedule;
import ru.brivarix.ott.fragments.InfoMenuFragment;
import ru.brivarix.ott.fragments.InfoMenuTabletFragment;
import ru.brivarix.ott.statistics.StatisticsContentProvider;
import ru.brivarix.ott.ui.InfoMenuItem;
import ru.brivarix.ott.ui.LivePlayerActivity;
import ru.brivarix.ott.ui.MainActivity;
import ru.brivarix.ott.ui.MegogoDetailsInfoActivity;
import ru.brivarix.ott.ui.ProsenseDetailsInfoActivity;
import ru.brivarix.ott.controller.ReminderManager;
import server.OperatorServer;

/** The dashboard's bridge and counters, the support e-mail, and the network statistics upload. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DashboardTest.Traffic.class)
public class DashboardTest {

    /** The device's per-app received-bytes counter, which the device advances as data arrives. */
    @Implements(TrafficStats.class)
    public static class Traffic {
        /**
         * The test only adds to this value, so the uploaded volume of 5000 is the change while the
         * mobile network was active, not the counter's total.
         */
        static long received = 1000;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            // The uid is ignored, so every app reads the same count.
            return received;
        }
    }

    /** Lets the requests still running (their progress dialogs show) end within this test. */
    @After
    public void requestsDone() {
        AppFlow.requestsDone();
    }

    @Before
    public void loggedOut() {
        Application app = RuntimeEnvironment.getApplication();
        SimpleResourceManager.getInstance(app).logout(app);
        // commit writes the fixed id synchronously, so it is stored before the test starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("device_id", "6f1c2a3e-0000-4000-8000-000000000021").commit();
    }

    static Object bridge(MainActivity main) {
        WebView web = main.findViewById(R.id.webView);
        // This returns the object registered with addJavascriptInterface under "MobileNavigation",
        // or null when none is registered.
        return shadowOf(web).getJavascriptInterface("MobileNavigation");
    }

    @Test
    public void showTVChannelFromThePagePlaysThatChannel() throws Exception {
        MainActivity main = AppFlow.login("iptv", "iptv123");
        AppFlow.waitFor(() -> SimpleResourceManager.getInstance(main).channels.get(3) != null);
        Object bridge = bridge(main);
        // The bridge is reached by reflection, and setAccessible allows the call even when its
        // class is not public.
        Method show = bridge.getClass().getMethod("showTVChannel", String.class);
        show.setAccessible(true);
        show.invoke(bridge, "live://3");
        // The bridge first opens an intermediate activity, and that activity in turn starts the
        // player.
        Activity play = AppFlow.next(main);
        Intent started = shadowOf(play).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, ((DataChannel) started.getSerializableExtra(LivePlayerActivity.EXTRA_CHANNEL)).stationId);
    }

    @Test
    public void countersShowTheRecordingsAndTheStoredReminders() {
        MainActivity main = AppFlow.login("iptv", "iptv123");
        AppFlow.waitFor(() -> SimpleResourceManager.getInstance(main).channels.get(1) != null);
        // Worked example: if yesterday's epoch day is 19999, this gives 999, and the ids are
        // 1000000 + 99900 + i, so 1099900 and 1099903.
        long yesterday = LocalDate.now(ZoneOffset.UTC).minusDays(1).toEpochDay() % 1000;
        for (int i : new int[] {0, 3}) { // two past programmes of channel 1, no series
            DataShedule programme = new DataShedule();
            programme.stationId = 1;
            programme.programId = (int) (1000000 + yesterday * 100 + i);
            // The count is taken before each startRecord, and the wait for it to grow makes each
            // recording reach the server before the next one is started.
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
        // The reminder is one hour ahead and stored locally, and it is the single entry behind
        // txt_remind showing "1".
        new ReminderManager(main).addProgram(later);

        // Navigating back to the main screen makes the dashboard read its counters again.
        main.navigate(MainActivity.MenuSelector.MENU_1_MAIN, null);
        AppFlow.waitFor(() -> "2".equals(text(main, R.id.txt_record)));
        assertEquals("2", text(main, R.id.txt_record));
        assertEquals("1", text(main, R.id.txt_remind));
        // The wait for new "Dashboard" log lines makes the banner request finish before the
        // section's visibility is checked.
        int banners = ShadowLog.getLogsForTag("Dashboard").size();
        AppFlow.waitFor(() -> ShadowLog.getLogsForTag("Dashboard").size() > banners); // the subscription list's answer fetches the banners again
        assertEquals(View.VISIBLE, main.findViewById(R.id.recordLayoutSection).getVisibility());
    }

    /** A request of the page for one of its parts, such as an image. */
    static WebResourceRequest part() {
        // The proxy answers false to every call, so isForMainFrame reports a sub-resource rather
        // than the page itself.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> false);
    }

    @Test
    public void aPartOfThePageFailingKeepsThePage() {
        MainActivity main = AppFlow.login("iptv", "iptv123");
        WebView web = main.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().onReceivedError(web, part(), null);
        // The page keeps the dashboard endpoint's URL and is not replaced by loaded data.
        assertEquals(DataManifest2.getInstance().getServiceEndpoints().OTTDashDataURI, shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(web).getLastLoadData());
    }

    @Test
    public void recordedTrafficReachesTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppFlow.login("mobile", "mobile123");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // each change reaches the manifest's receiver as the system's broadcast
        network(cm, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The 5000 bytes arrive while the mobile network is active. The switch to no network and
        // then to Wi-Fi is expected to close that session as "3g" traffic.
        Traffic.received += 5000;
        network(cm, null);
        network(cm, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        AppFlow.waitFor(() -> events().stream().anyMatch(e -> e.toString().contains("\"volume\":5000")));
        // The check reads the first item of the "events" array in the last body the server
        // received.
        JsonObject event = events().get(events().size() - 1).getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals("traffic", event.get("type").getAsString());
        assertEquals("3g", event.get("traffic-type").getAsString());
        assertEquals(5000, event.get("volume").getAsLong());
        // the sent row is marked, so it is not sent again
        AppFlow.waitFor(() -> notUploaded(app) == 0);
        assertEquals(0, notUploaded(app));
    }

    /** The system's broadcast for a new active network (null: none); waits for the upload it starts. */
    private static void network(ConnectivityManager cm, NetworkInfo active) {
        shadowOf(cm).setActiveNetworkInfo(active);
        // The broadcast goes through the application, so the receiver declared in the manifest
        // gets it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the screen's next frame, which holds the queue
        // getAllStackTraces lists only live threads, so the wait ends when no StatisticsUploader
        // thread is still running.
        AppFlow.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getSimpleName().equals("StatisticsUploader")));
    }

    private static int notUploaded(Context context) {
        // try-with-resources closes the cursor, and the selection counts rows of closed sessions
        // that are not yet uploaded.
        try (android.database.Cursor rows = context.getContentResolver().query(StatisticsContentProvider.contentUri, null, "IsSessionClosed=1 and IsUploaded=0", null, null)) {
            return rows.getCount();
        }
    }

    @Test
    public void supportMailCarriesTheLoginAndTheDevice() {
        AppFlow.login("iptv", "iptv123");
        // selectView 4 opens the support page directly.
        Activity support = Robolectric.buildActivity(InfoMenuItem.class, new Intent().putExtra("selectView", 4)).setup().get();
        ((EditText) support.findViewById(R.id.comment)).setText("Нет звука");
        support.findViewById(R.id.send_sup).performClick();
        Intent mail = shadowOf(support).getNextStartedActivity();
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The body starts with the user's comment, followed by the login and the device's
        // manufacturer and model.
        assertTrue(body, body.startsWith("Нет звука\n"));
        assertTrue(body, body.contains("Логин: iptv\n"));
        assertTrue(body, body.contains("Устройство: " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + "\n"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("iptv"));
    }

    @Test
    public void exitCancelKeepsTheScreenAndTheInfoMenuOpensEachPage() {
        MainActivity main = AppFlow.login("iptv", "iptv123");
        AppFlow.openMenu(main, R.string.menu_exit);
        Dialog exit = shown(R.id.message, main.getString(R.string.exit_auch_dialog_msg));
        // Cancelling leaves the activity running and starts nothing.
        exit.findViewById(R.id.btn_cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
        ListView menu = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
        assertEquals(0, menu.getCheckedItemPosition()); // the main screen's row again

        AppFlow.openMenu(main, R.string.menu_9);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof InfoMenuFragment);
        assertEquals(main.getString(R.string.menu_9), menu.getItemAtPosition(menu.getCheckedItemPosition()).toString()); // no film rows for iptv
        ListView items = main.findViewById(R.id.info_menu_items);
        // For index 0 and index 4 no URL is checked, because those pages load none.
        String[] loads = {null, "file:///android_asset/oferta.htm", DataManifest2.getInstance().settings.FAQ_url, "file:///android_asset/how_to_pay.htm", null};
        for (int i = 0; i < 5; i++) {
            // Each row is clicked with a view taken from the adapter, and the activity it starts
            // is then built from that intent to check its title and URL.
            items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(i, intent.getIntExtra("selectView", -1));
            Activity page = Robolectric.buildActivity(InfoMenuItem.class, intent).setup().get();
            assertEquals(items.getItemAtPosition(i), page.getTitle().toString());
            if (loads[i] != null) assertEquals(loads[i], shadowOf((WebView) page.findViewById(R.id.web_oferta)).getLastLoadedUrl());
        }
        // An intent without selectView is expected to open the page that shows the version prefix
        // followed by the app version.
        assertEquals(main.getString(R.string.lay_app_version_prefix) + AccountHelper.getConsoleInfo(main).appVersion, text(Robolectric.buildActivity(InfoMenuItem.class).setup().get(), R.id.app_version));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletTheInfoPageShowsBesideTheList() {
        MainActivity main = AppFlow.login("iptv", "iptv123");
        AppFlow.openMenu(main, R.string.menu_9);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof InfoMenuTabletFragment);
        assertTrue(text(main, R.id.app_version).endsWith(AccountHelper.getConsoleInfo(main).appVersion)); // the about page first
        ListView items = main.findViewById(R.id.info_menu_items);
        items.performItemClick(items.getAdapter().getView(2, null, items), 2, 2);
        AppFlow.waitFor(() -> main.findViewById(R.id.web_oferta) != null);
        WebView faq = main.findViewById(R.id.web_oferta);
        // An error in a part of the FAQ page leaves the FAQ URL loaded.
        shadowOf(faq).getWebViewClient().onReceivedError(faq, part(), null);
        assertEquals(DataManifest2.getInstance().settings.FAQ_url, shadowOf(faq).getLastLoadedUrl());
        items.performItemClick(items.getAdapter().getView(4, null, items), 4, 4);
        AppFlow.waitFor(() -> text(main, R.id.imi_supp_login) != null);
        // The support page opens in place, so no activity is started for it.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("iptv", text(main, R.id.imi_supp_login));
        assertEquals("подключена (HDD)", text(main, R.id.imi_supp_has_hdd));
    }

    @Test
    public void thePagesVideoOpensItsDetailsForAMobileSubscriberOnly() throws Exception {
        Activity auth = AppFlow.start();
        // Closing the login screen continues as a guest, and AppFlow.next returns the main
        // activity it opens.
        auth.findViewById(R.id.btn_close).performClick(); // on as a guest
        AppFlow.waitFor(auth::isFinishing);
        MainActivity guest = (MainActivity) AppFlow.next(auth);
        page(guest, "showMegogoVideo", "1001");
        Dialog signIn = shown(R.id.message, guest.getString(R.string.packet_video_available_only_for_beeline_users, AccountHelper.getMegogoPacket().getName()));
        assertNull(shadowOf(guest).getNextStartedActivity());
        signIn.findViewById(R.id.btn_ok).performClick();
        // The dialog's OK starts the logout action, which leads back to signing in.
        assertEquals("ru.brivarix.ott.actions.LOGOUT", shadowOf(guest).getNextStartedActivity().getAction());

        MainActivity home = AppFlow.login("iptv", "iptv123");
        page(home, "showProsenseVideo", "1");
        // For an iptv login the video is refused with a dialog, and no details screen is started.
        assertTrue(shown(R.id.message, home.getString(R.string.packet_video_not_available_for_iptv_users)).isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());

        Application app = RuntimeEnvironment.getApplication();
        // The shared session is cleared here, as @Before does, before the second login in the same
        // test.
        SimpleResourceManager.getInstance(app).logout(app);
        MainActivity mobile = AppFlow.login("mobile", "mobile123");
        page(mobile, "showMegogoVideo", "1001");
        Intent film = shadowOf(mobile).getNextStartedActivity();
        assertEquals(MegogoDetailsInfoActivity.class.getName(), film.getComponent().getClassName());
        // The id arrives as a String but is passed on as an Integer extra.
        assertEquals(Integer.valueOf(1001), film.getSerializableExtra("video_id_extra"));
        page(mobile, "showProsenseVideo", "1");
        Intent vr = shadowOf(mobile).getNextStartedActivity();
        assertEquals(ProsenseDetailsInfoActivity.class.getName(), vr.getComponent().getClassName());
        assertEquals("1", vr.getStringExtra("video_id_extra"));
    }

    @Test
    public void aChannelOutsideTheMobilePacketsOpensItsPageWithTheBanner() throws Exception {
        MainActivity main = AppFlow.login("mobile", "mobile123");
        AppFlow.waitFor(() -> "3".equals(text(main, R.id.txt_channels)));
        // The count shown comes from the banners' answer, not from the full channel list.
        assertEquals("3", text(main, R.id.txt_channels)); // the banners' answer counts the channels the packets carry
        page(main, "showTVChannel", "live://4");
        AppFlow.waitFor(() -> main.findViewById(R.id.channel_banner) != null
                && ((ImageView) main.findViewById(R.id.channel_banner)).getDrawable() instanceof BitmapDrawable);
        // Channel 4 is outside the mobile packets, so its page with the banner shows instead of
        // the player.
        assertNull(shadowOf(main).getNextStartedActivity()); // it does not play
        assertEquals("Кино Премьер", text(main, R.id.title_channel_2));
        // A width of 16 means the banner bitmap was decoded from the server's image.
        assertEquals(16, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.channel_banner)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aLapsedSubscriptionIsToldAndItsChannelOffersTheTariff() throws Exception {
        // The set is OperatorServer's live static value, so removing entries changes what the
        // server answers, and the copy in had restores it afterwards.
        Set<String> iptv = DashboardTest.<Map<String, Set<String>>>server("subscriptions").get("iptv");
        Set<String> had = new HashSet<>(iptv);
        MainActivity main = AppFlow.login("iptv", "iptv123");
        // Waiting for the subscribed packet ensures the login saw the paid packets before they are
        // taken away.
        AppFlow.waitFor(() -> AccountHelper.getMegogoPacket().isSubscribed());
        iptv.retainAll(Collections.singleton("base")); // the paid packets end on the server
        try {
            main.navigate(MainActivity.MenuSelector.MENU_1_MAIN, null); // back on the main screen
            AppFlow.waitFor(() -> shown(R.id.message, main.getString(R.string.switched_to_free)) != null);
            assertTrue(shown(R.id.message, main.getString(R.string.switched_to_free)).isShowing());
            // The refreshed channel list has to mark channel 4 unavailable before the page asks
            // for it.
            AppFlow.waitFor(() -> SimpleResourceManager.getInstance(main).channels.get(4) != null && !SimpleResourceManager.getInstance(main).channels.get(4).isLottAvailable);
            page(main, "showTVChannel", "live://4");
            // The tariff dialog is found by its OK button's text, and its scroll view's first
            // child is a WebView loaded with the oneTarifForm data.
            Dialog tariff = shown(R.id.btn_ok, main.getString(R.string.btn_goto_lk));
            assertEquals(DataManifest2.getInstance().settings.oneTarifForm, shadowOf((WebView) ((ViewGroup) tariff.findViewById(R.id.custom_msg_scroll)).getChildAt(0)).getLastLoadData().data);
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            // The server's set is shared static state, so it is restored even when an assertion
            // fails.
            iptv.addAll(had);
        }
    }

    /** The dashboard page calls its bridge, as its links do, on the WebView's own thread. */
    static void page(MainActivity main, String method, String extId) throws Exception {
        Object bridge = bridge(main);
        Method call = bridge.getClass().getMethod(method, String.class);
        call.setAccessible(true);
        // The call runs off the main thread, as the page's links do, and join waits for it to
        // return.
        Thread web = new Thread(() -> {
            try {
                call.invoke(bridge, extId);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        web.start();
        web.join();
        // Anything the bridge method posted to the main thread runs during this idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the call it passed on
    }

    /** The last dialog that shows the text in the view of that id, or null. */
    static Dialog shown(int id, String text) {
        // The loop walks from the newest dialog down, skips dialogs no longer showing, and returns
        // null when none matches.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            TextView view = dialog.isShowing() ? dialog.findViewById(id) : null;
            if (view != null && text.equals(view.getText().toString())) return dialog;
        }
        return null;
    }

    static String text(Activity a, int id) {
        TextView view = a.findViewById(id);
        // Returning null for a missing view lets waitFor conditions be polled before the view
        // exists.
        return view == null ? null : view.getText().toString();
    }

    @SuppressWarnings("unchecked")
    static <T> T server(String field) {
        try {
            // The field is static, so get(null) reads it. The cast is unchecked, so a wrong type
            // shows up only where the caller uses the value.
            Field f = OperatorServer.class.getDeclaredField(field);
            f.setAccessible(true);
            return (T) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<JsonObject> events() {
        // These are the JSON bodies the server received on its statistics endpoint.
        return server("events");
    }

    static int recordings(String login) {
        java.util.Map<String, List<?>> jobs = server("recordings");
        // A login with no entry counts as zero recordings.
        return jobs.containsKey(login) ? jobs.get(login).size() : 0;
    }
}
