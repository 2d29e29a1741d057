/*
 * Robolectric tests of the remote-control screen: pairing with the box that SetTopBox serves,
 * sending keys, reading the box's channels, unpairing, and what happens when the box stops
 * answering. The helpers log in, open the remote from the menu and fill the pairing dialog with an
 * address and the code from SetTopBox.pairKey. The remote's current screen is the child fragment
 * in PultContainerFragment's container: ImplPultFragment when paired, PultHelloFragment when not.
 * Assertions read the stored preferences, the keys and requests SetTopBox recorded, and the toasts
 * and dialogs. Setup logs out and reloads CompanionManager, because these singletons survive
 * between tests.
 */
package ru.brivarix.ott.pult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.brivarix.ott.AppFlow;
import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.core.client.CompanionManager;
import ru.brivarix.ott.fragments.ImplPultFragment;
import ru.brivarix.ott.fragments.PultContainerFragment;
import ru.brivarix.ott.fragments.PultHelloFragment;
import ru.brivarix.ott.net.ServiceConfig;
import ru.brivarix.ott.ui.MainActivity;
import ru.brivarix.ott.ui.RemoteTimelineActivity;
import ru.brivarix.ott.utils.ErrorType;
import server.SetTopBox;

@RunWith(RobolectricTestRunner.class)
public class PultTest {

    /** Each test starts signed out and unpaired, as on a new install (the app's singletons outlive a test). */
    @Before
    public void newInstall() {
        Application app = RuntimeEnvironment.getApplication();
        SimpleResourceManager.getInstance(app).logout(app);
        // Makes CompanionManager take its pairing from the app again, rather than keeping what an
        // earlier test left in memory.
        CompanionManager.getInstance().reload(app);
    }

    private static Fragment remoteScreen() {
        // May be null before the container has shown a screen.
        return PultContainerFragment.getInstance().getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String tvOffTitle(MainActivity main) {
        MenuItem item = shadowOf(main).getOptionsMenu().findItem(R.id.menu_pult_tv_off);
        // Null while the options menu lacks the item, so callers can keep polling until the title
        // appears.
        return item == null ? null : item.getTitle().toString();
    }

    /** Pairs with the stand-in box and waits for the remote. */
    private static MainActivity paired() {
        // Pairs over the loopback address.
        MainActivity main = pairWith("127.0.0.1");
        // ImplPultFragment replaces the hello screen once pairing succeeds.
        AppFlow.waitFor(() -> remoteScreen() instanceof ImplPultFragment);
        return main;
    }

    /** Opens the remote from the menu and pairs: the box's address and the code it shows, into the pairing dialog. */
    private static MainActivity pairWith(String address) {
        MainActivity main = AppFlow.login("iptv", "iptv123");
        AppFlow.openMenu(main, R.string.menu_8);
        main.findViewById(R.id.btn_ip_adres).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pairing_ip)).setText(address);
        ((EditText) dialog.findViewById(R.id.pairing_code)).setText(SetTopBox.pairKey());
        // Does not wait for the result, so each caller waits for the outcome it expects.
        dialog.findViewById(R.id.btn_ok).performClick();
        return main;
    }

    @Test
    public void pairingStoresTheBoxAndShowsTheRemote() {
        MainActivity main = paired();
        assertTrue(remoteScreen() instanceof ImplPultFragment);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // The default equals pairCid, so a missing key fails this check just like an unchanged
        // one.
        assertNotEquals(SetTopBox.pairCid(), prefs.getString("key_companion_id", SetTopBox.pairCid()));
        // The stored key must be exactly 16 uppercase hexadecimal digits.
        assertTrue(prefs.getString("key_companion_key", "").matches("[0-9A-F]{16}"));
        assertEquals("Приставка в гостиной", prefs.getString("key_companion_name", null));
        assertEquals("127.0.0.1", prefs.getString("key_pairing_ip", null));
    }

    @Test
    public void aMistypedAddressShowsTheConnectionError() {
        // Appends a port to the address. Pairing must end in the connection-error toast and leave
        // the hello screen showing.
        pairWith("127.0.0.1:53208");
        assertEquals(AppUtils.getErrorMessage(ErrorType.PULT_CONNECTION_ERROR), ShadowToast.getTextOfLatestToast());
        assertTrue(remoteScreen() instanceof PultHelloFragment);
    }

    @Test
    public void keysReachTheBoxByTheirNames() {
        MainActivity main = paired();
        main.findViewById(R.id.btn_channel_up).performClick();
        // SetTopBox records keys by name, so channel up arrives as "channelup".
        AppFlow.waitFor(() -> SetTopBox.keys.contains("channelup"));
        ActionBar bar = main.getSupportActionBar();
        // The digit keys are on the second tab, and key 7 is looked up only after that tab shows
        // it.
        bar.selectTab(bar.getTabAt(1));
        AppFlow.waitFor(() -> main.findViewById(R.id.btn_key_7) != null);
        main.findViewById(R.id.btn_key_7).performClick();
        AppFlow.waitFor(() -> SetTopBox.keys.contains("7"));
        // 7 is the last key recorded and channelup is still there, so both keys arrived and were
        // kept in order.
        assertEquals("7", SetTopBox.keys.get(SetTopBox.keys.size() - 1));
        assertTrue(SetTopBox.keys.contains("channelup"));
    }

    @Test
    public void theBoxsChannelsShowInTheTimeline() {
        MainActivity main = paired();
        shadowOf(main).clickMenuItem(R.id.menu_channels);
        // The menu item starts RemoteTimelineActivity, and AppFlow.next returns that started
        // activity.
        Activity timeline = AppFlow.next(main);
        assertTrue(timeline instanceof RemoteTimelineActivity);
        ListView list = timeline.findViewById(android.R.id.list);
        // The adapter is set only once the box's channel list has arrived.
        AppFlow.waitFor(() -> list.getAdapter() != null);
        assertTrue(list.getAdapter().getCount() > 1);
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.chName);
        assertEquals("Первый тестовый", first.getText().toString());
    }

    @Test
    public void unpairingTellsTheBoxAndReturnsToTheHelloScreen() {
        MainActivity main = paired();
        shadowOf(main).clickMenuItem(R.id.menu_pult_off);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.unpair_dialog_msg), ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.findViewById(R.id.btn_ok).performClick();
        // Waits until both the box has recorded the unpair request and the hello screen is
        // showing.
        AppFlow.waitFor(() -> SetTopBox.received.contains("op=unpair") && remoteScreen() instanceof PultHelloFragment);
        assertTrue(SetTopBox.received.contains("op=unpair"));
        assertTrue(remoteScreen() instanceof PultHelloFragment);
        assertNull(PreferenceManager.getDefaultSharedPreferences(main).getString("key_companion_id", null));
        // the remote opened again starts at the hello screen, without trying the forgotten box
        AppFlow.openMenu(main, R.string.menu_9);
        AppFlow.openMenu(main, R.string.menu_8);
        assertTrue(remoteScreen() instanceof PultHelloFragment);
    }

    @Test
    public void aBoxThatDoesNotAnswerShowsTheConnectionError() throws IOException {
        MainActivity main = paired();
        String error = AppUtils.getErrorMessage(ErrorType.PULT_CONNECTION_ERROR);
        // the box has reported itself awake: the power key asks before switching it off
        AppFlow.waitFor(() -> main.getString(R.string.remote_off).equals(tvOffTitle(main)));
        // Clears earlier toasts, so the count below covers only this failure.
        ShadowToast.reset();
        int port = ServiceConfig.pultPort;
        // Binds a free port and closes it at once, leaving a port nothing listens on; every box
        // request then fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            ServiceConfig.pultPort = closed.getLocalPort();
        }
        try {
            // a key: nothing shows; the box's power key: the wait, then the error
            main.findViewById(R.id.btn_channel_up).performClick();
            shadowOf(main).clickMenuItem(R.id.menu_pult_tv_off);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            Dialog wait = ShadowDialog.getLatestDialog();
            assertTrue(wait instanceof ProgressDialog && wait.isShowing());
            AppFlow.waitFor(() -> !wait.isShowing());
            // Exactly one toast, from the power key; the channel key showed none.
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals(error, ShadowToast.getTextOfLatestToast());
            // the box's channel list: the error, no list
            ShadowToast.reset();
            shadowOf(main).clickMenuItem(R.id.menu_channels);
            Activity timeline = AppFlow.next(main);
            AppFlow.waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(error, ShadowToast.getTextOfLatestToast());
            // With no answer from the box, the timeline never gets an adapter.
            assertNull(((ListView) timeline.findViewById(android.R.id.list)).getAdapter());
            // the remote with the stored pairing: the error, the pairing is forgotten, the hello screen shows
            ShadowToast.reset();
            AppFlow.openMenu(main, R.string.menu_9);
            AppFlow.openMenu(main, R.string.menu_8);
            AppFlow.waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(error, ShadowToast.getTextOfLatestToast());
            // The failed reconnect removes the stored pairing.
            assertNull(PreferenceManager.getDefaultSharedPreferences(main).getString("key_companion_id", null));
            assertTrue(remoteScreen() instanceof PultHelloFragment);
        } finally {
            // pultPort is static and shared by every test, so it is restored even when an
            // assertion fails.
            ServiceConfig.pultPort = port;
        }
    }
}
