/*
 * Robolectric tests that drive the app through its profile screens: each test logs in (or goes on
 * as a guest) via AppFlow, moves MainActivity to the profile, clicks list rows and dialog buttons,
 * and checks what the views, dialogs, log and server state show. The static helpers find a row by
 * its text, click it and wait for the next screen, read the message of the newest dialog, and run
 * the whole subscribe round trip on top of those. Setup logs out and fixes the device id before
 * every test. Teardown lets requests still running end, so their dialogs do not reach the next
 * test.
 */
package ru.brivarix.ott.packets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.arellomobile.mvp.AccountHelper;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import ru.brivarix.ott.AppFlow;
import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.data.Packet;
import ru.brivarix.ott.net.data.a.SessionData;
import ru.brivarix.ott.ui.MainActivity;
import server.OperatorServer;

/** The profile's packets: subscribing through the operator, buying through Google Play, the gates, and the DTM service. */
@RunWith(RobolectricTestRunner.class)
public class PacketsTest {

    /** Lets the requests still running (their progress dialogs show) end within this test. */
    @After
    public void requestsDone() {
        AppFlow.requestsDone();
    }

    /** The session lives in a process-wide singleton: each test starts logged out, on the same phone. */
    @Before
    public void loggedOut() {
        Application app = RuntimeEnvironment.getApplication();
        SimpleResourceManager.getInstance(app).logout(app);
        // The same id in every test keeps the phone the same for the server. commit writes
        // synchronously, so the value is stored before any later app code reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("device_id", "6f1c2a3e-0000-4000-8000-000000000011").commit();
    }

    /**
     * Returns the first matching position. Packet items compare by getName and anything else by
     * String.valueOf, so one helper serves both the packet list and the profile menu of plain
     * strings.
     */
    static int row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Packet ? name.equals(((Packet) item).getName()) : name.equals(String.valueOf(item))) return i;
        }
        // Failing here names the missing row, instead of returning -1 and letting a caller click a
        // position that does not exist.
        throw new AssertionError(name + " not in the list");
    }

    static void click(ListView list, int pos) {
        // Passes a view freshly built by the adapter, with pos as both the position and the id.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        // Returns only once the list has left the window, so the caller sees the screen that the
        // click opened.
        AppFlow.waitFor(() -> !list.isAttachedToWindow());
    }

    /** Waits for a new message dialog (not the given one) and returns its text. */
    static Dialog dialogAfter(Dialog before) {
        // The newest dialog must differ from before and carry an R.id.message view, so any dialog
        // without that view that shows up in between is waited past.
        AppFlow.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    /** Opens the profile and its row with the given text. */
    static void openProfileRow(MainActivity main, int rowText) {
        main.navigate(MainActivity.MenuSelector.MENU_10_PROFIL, null);
        // navigate only starts the switch, so the menu list is looked up only after it appears.
        AppFlow.waitFor(() -> main.findViewById(R.id.info_menu_items) != null);
        ListView menu = main.findViewById(R.id.info_menu_items);
        // rowText is a string resource and is resolved here, so it matches the menu's displayed
        // text.
        click(menu, row(menu, main.getString(rowText)));
    }

    static ListView packets(MainActivity main) {
        // Waits for at least one row as well as for the view, so callers never search a list that
        // is still empty.
        AppFlow.waitFor(() -> main.findViewById(R.id.list_packets) != null && ((ListView) main.findViewById(R.id.list_packets)).getCount() > 0);
        return main.findViewById(R.id.list_packets);
    }

    static boolean shownSubscribed(ListView list, String name) {
        int pos = row(list, name);
        // A row counts as subscribed when the check image in a freshly built row view is VISIBLE,
        // which reflects the adapter's current data.
        return list.getAdapter().getView(pos, null, list).findViewById(R.id.image_check).getVisibility() == View.VISIBLE;
    }

    /** Subscribes through the packet's button and its confirm dialog; returns the dialog that answers. */
    static Dialog subscribe(MainActivity main, String packet, String expectedPrice) {
        ListView list = packets(main);
        // The packet must start unsubscribed, so a later check proves the subscribe changed it.
        assertFalse(shownSubscribed(list, packet));
        click(list, row(list, packet));
        // The price text of the opened packet is what starts the subscribe.
        main.findViewById(R.id.text_packet_price).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // A null price skips this check. Passing the text as the assertion message shows the
        // actual dialog text on failure.
        if (expectedPrice != null) assertTrue(text(confirm), text(confirm).contains(expectedPrice));
        confirm.findViewById(R.id.btn_ok).performClick();
        Dialog answer = dialogAfter(confirm);
        answer.findViewById(R.id.btn_ok).performClick();
        // Reopening the packets row makes later callers read a reloaded list.
        openProfileRow(main, R.string.channel_packets);
        return answer;
    }

    @Test
    public void subscribingToPaidPacketsMakesThemSubscribedInTheList() {
        MainActivity main = AppFlow.login("mobile", "mobile123");
        openProfileRow(main, R.string.channel_packets);
        // the VEON packet is billed to the mobile account (the add call), per day
        Dialog answer = subscribe(main, "Мобильный пакет", "5 руб. в день");
        assertTrue(text(answer), text(answer).contains("Мобильный пакет"));
        // The list is rebuilt each time it is polled, until the check image shows for the new
        // subscription.
        AppFlow.waitFor(() -> shownSubscribed(packets(main), "Мобильный пакет"));
        assertTrue(shownSubscribed(packets(main), "Мобильный пакет"));
        // an operator packet is billed to the operator account (the subscribe call)
        answer = subscribe(main, "Megogo", null);
        // The answer must equal the formatted success string exactly, with the packet name filled
        // in.
        assertEquals(main.getString(R.string.subscribe_ok, "Megogo"), text(answer));
        AppFlow.waitFor(() -> shownSubscribed(packets(main), "Megogo"));
        assertTrue(shownSubscribed(packets(main), "Megogo"));
    }

    @Test
    public void googlePlayPurchaseEndsUnpaidAndPacketsAreOnlyForOperatorUsers() {
        Activity auth = AppFlow.start();
        // Closing the login screen without credentials goes on as a guest, and the next activity
        // is taken only once that screen is finishing.
        auth.findViewById(R.id.btn_close).performClick(); // on as a guest
        AppFlow.waitFor(auth::isFinishing);
        MainActivity main = (MainActivity) AppFlow.next(auth);
        openProfileRow(main, R.string.channel_packets);
        ListView list = packets(main);
        click(list, row(list, "Megogo"));
        // For a guest, the click opens a gate dialog instead of the packet.
        Dialog gate = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.packet_available_only_for_beeline_users, "Megogo"), text(gate));
        // its authorize button sends the guest to the login screen
        assertEquals(main.getString(R.string.authorize), ((TextView) gate.findViewById(R.id.btn_ok)).getText().toString());
        gate.findViewById(R.id.btn_ok).performClick();
        // The started intent that Robolectric recorded carries the logout action, which shows the
        // click asked for the login screen.
        assertEquals(MainActivity.ACTION_LOGOUT, shadowOf(main).getNextStartedActivity().getAction());

        // the dashboard's "buy" for a channel opens its packets; buying one goes to Google Play
        Bundle args = new Bundle();
        // The channel with station id 1 comes from the manifest singleton and goes into the
        // arguments that openProfile is given.
        args.putSerializable("channel_to_go", DataManifest2.getInstance().getChannelByStationId(1));
        main.openProfile(args);
        AppFlow.waitFor(() -> main.findViewById(R.id.list_channel_packets) != null);
        ListView offers = main.findViewById(R.id.list_channel_packets);
        // Kept so that dialogAfter waits for a dialog this click opens, not one already showing.
        Dialog before = ShadowDialog.getLatestDialog();
        // Clicks the second offer row.
        offers.performItemClick(offers.getAdapter().getView(1, null, offers), 1, 1);
        Dialog billing = dialogAfter(before);
        assertEquals(main.getString(R.string.need_enter_google_account), text(billing));
        assertFalse(AccountHelper.getMegogoPacket().isSubscribed()); // the Megogo packet stays unpaid
    }

    static int left(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        return xy[0];
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void onATabletAPacketOpensBesideItsList() {
        MainActivity main = AppFlow.login("mobile", "mobile123");
        main.navigate(MainActivity.MenuSelector.MENU_10_PROFIL, null);
        ListView list = packets(main);
        ListView menu = main.findViewById(R.id.info_menu_items);
        // A width above zero means the list has been laid out, so the screen positions compared
        // below mean something.
        AppFlow.waitFor(() -> list.getWidth() > 0);
        assertTrue(menu.isShown() && left(menu) < left(list)); // the profile menu beside the packets
        int pos = row(list, "Базовый");
        // Clicked directly rather than through click(), because here the list stays on screen and
        // click() waits for it to leave the window.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        AppFlow.waitFor(() -> main.findViewById(R.id.text_packet_description) != null && main.findViewById(R.id.text_packet_description).getWidth() > 0);
        TextView details = main.findViewById(R.id.text_packet_description);
        assertEquals("Бесплатные каналы", details.getText().toString());
        // the packets slide left, in place of the menu, and the packet opens beside them
        assertFalse(menu.isShown());
        assertTrue(list.isShown() && details.isShown() && left(list) < left(details));
    }

    /** How many subscription lists the app has taken in (it logs each). */
    static long listsTaken() {
        // Counts the entries with tag "App" whose message is exactly "subscriptions updated".
        return ShadowLog.getLogsForTag("App").stream().filter(log -> log.msg.equals("subscriptions updated")).count();
    }

    @Test
    public void aSubscriptionListArrivingAfterLogoutIsTaken() {
        MainActivity main = AppFlow.login("iptv", "iptv123"); // four packets
        AppFlow.waitFor(() -> listsTaken() > 0);
        // Baseline taken after the first list that follows login.
        long taken = listsTaken();
        // the main screen asks for the subscription list again, and the person exits before it comes
        main.navigate(MainActivity.MenuSelector.MENU_1_MAIN, null);
        // Posted to the main looper, so the exit runs after navigate has started its request and
        // before the reply is handled.
        new Handler(Looper.getMainLooper()).post(() -> main.navigate(MainActivity.MenuSelector.MENU_EXIT, null));
        AppFlow.waitFor(() -> listsTaken() > taken);
        assertTrue(main.isFinishing());
        // Exactly one more list is taken, the one that arrived after exit.
        assertEquals(taken + 1, listsTaken());
    }

    @Test
    public void dtmActivationReachesTheServerAndShowsActive() throws ReflectiveOperationException {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Set before login, so the app's network check sees this operator code from the start.
        shadowOf(phone).setSimOperator("25099"); // on the operator's mobile network
        MainActivity main = AppFlow.login("mobile", "mobile123");
        // Waits for the session singleton's trialActive flag before opening the service screen.
        AppFlow.waitFor(() -> SessionData.getInstance().trialActive);
        openProfileRow(main, R.string.dtm_service_settings);
        TextView button = main.findViewById(R.id.btn_box_dtm_service);
        assertTrue(button.isEnabled());
        button.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_ok).performClick();
        // The button turns disabled once the activation is done.
        AppFlow.waitFor(() -> !button.isEnabled());
        assertEquals(main.getString(R.string.activated), button.getText().toString());

        // Reads the server's private static set by reflection (get(null) because it is static), so
        // the test checks that the login "mobile" reached the server and not only what the screen
        // shows.
        Field active = OperatorServer.class.getDeclaredField("dtmActive");
        active.setAccessible(true);
        assertTrue(((Set<?>) active.get(null)).contains("mobile"));
    }

    @Test
    public void dtmIsOfferedOnlyOnTheOperatorsNetwork() {
        MainActivity main = AppFlow.login("iptv", "iptv123");
        main.navigate(MainActivity.MenuSelector.MENU_10_PROFIL, null);
        AppFlow.waitFor(() -> main.findViewById(R.id.info_menu_items) != null);
        ListView menu = main.findViewById(R.id.info_menu_items);
        // No SIM operator is set in this test, so no menu item may equal the service row's text.
        for (int i = 0; i < menu.getCount(); i++) assertFalse(main.getString(R.string.dtm_service_settings).equals(menu.getItemAtPosition(i)));
    }
}
