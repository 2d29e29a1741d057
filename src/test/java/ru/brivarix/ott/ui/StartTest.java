/*
 * Robolectric tests drive the app through AppFlow from sign-in to the main screen. Each test signs
 * in or starts the app, then checks which fragments fill the menu and content frames while it acts
 * through menu items, list clicks and dialog buttons. The @Before method clears the session kept
 * by SimpleResourceManager, and the @After method lets pending requests finish, so no test
 * inherits another's login or late responses. The in and dialogWith helpers look up the fragment
 * in a frame and the newest showing dialog that holds a given button.
 */
package ru.brivarix.ott.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.brivarix.ott.AppFlow;
import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.fragments.DashboardNewFragment;
import ru.brivarix.ott.fragments.InfoMenuFragment;
import ru.brivarix.ott.fragments.MainMenuFragment;
import ru.brivarix.ott.fragments.PultContainerFragment;
import ru.brivarix.ott.fragments.channel.SettingsContainerFragment;
import ru.brivarix.ott.fragments.megogo.MegogoFragment;
import ru.brivarix.ott.net.data.DataManifest2;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Returns the fragment now in the container with id frame, or null when there is none; null
     * fails every instanceof assertion below.
     */
    private static Fragment in(MainActivity main, int frame) {
        return main.getSupportFragmentManager().findFragmentById(frame);
    }

    /** The dialog on top that has the given button. */
    private static Dialog dialogWith(int button) {
        // Walks from the last-shown dialog backwards, so the newest match wins; the isShowing
        // check skips dialogs no longer on screen. Null comes back when nothing matches, which the
        // blocked-account test uses as a wait condition.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog.isShowing() && dialog.findViewById(button) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Each test starts signed out, as on a new install (the session object outlives a test). */
    @Before
    public void signedOut() {
        SimpleResourceManager.getInstance(RuntimeEnvironment.getApplication()).logout(RuntimeEnvironment.getApplication());
    }

    /** Lets the requests still running finish, so that none answers into the next test. */
    @After
    public void settle() {
        AppFlow.requestsDone();
    }

    @Test
    public void loginReachesMainAndTheMenuOpensEachSection() {
        // login returns the MainActivity reached after signing in; it opens with the main menu in
        // the menu frame and the dashboard as content.
        MainActivity main = AppFlow.login("mobile", "mobile123");
        assertTrue(in(main, R.id.menu_frame) instanceof MainMenuFragment);
        assertTrue(in(main, R.id.content_frame) instanceof DashboardNewFragment);
        // Each openMenu call replaces the content frame's fragment, so each assertion checks the
        // section that the item just chosen put there.
        AppFlow.openMenu(main, R.string.menu_4);
        assertTrue(in(main, R.id.content_frame) instanceof MegogoFragment);
        AppFlow.openMenu(main, R.string.menu_8);
        assertTrue(in(main, R.id.content_frame) instanceof PultContainerFragment);
        AppFlow.openMenu(main, R.string.menu_9);
        assertTrue(in(main, R.id.content_frame) instanceof InfoMenuFragment);
        AppFlow.openMenu(main, R.string.menu_10);
        SettingsContainerFragment profile = (SettingsContainerFragment) in(main, R.id.content_frame);
        // the profile's own menu opens its first screen over itself, through the container
        ListView items = main.findViewById(R.id.info_menu_items);
        // performItemClick on a freshly built row view at position 0 fires the list's item-click
        // listener as a tap on the first entry would.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        // The child fragment transaction is committed asynchronously, so the test waits for one
        // back-stack entry before asserting it.
        AppFlow.waitFor(() -> profile.getChildFragmentManager().getBackStackEntryCount() == 1);
        assertEquals(1, profile.getChildFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aStoredSessionOpensMainAndLogoutReturnsToLogin() {
        AppFlow.login("iptv", "iptv123");
        // A second start with the session still stored skips the login screen and lands on
        // MainActivity.
        Activity again = AppFlow.start();
        assertTrue(again instanceof MainActivity);
        MainActivity main = (MainActivity) again;
        assertEquals(6, DataManifest2.getInstance().getChannels().size()); // the stand-in's FTTB list, not the guest's 3
        AppFlow.openMenu(main, R.string.menu_exit);
        // The OK button of the exit confirmation performs the logout.
        dialogWith(R.id.btn_ok).findViewById(R.id.btn_ok).performClick();
        assertTrue(main.isFinishing());
        // getNextStartedActivity returns the intent main started on logout; its component must
        // name AuthActivity.
        assertEquals(AuthActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // With the session cleared, a fresh start opens the login screen again.
        assertTrue(AppFlow.start() instanceof AuthActivity);
    }

    @Test
    public void aBlockedAccountGoesOnAsGuest() {
        Activity auth = AppFlow.start();
        AppFlow.enterLogin(auth, "blocked", "blocked123");
        // The login response arrives asynchronously, so the test polls until a dialog with a
        // cancel button appears.
        AppFlow.waitFor(() -> dialogWith(R.id.btn_cancel) != null);
        dialogWith(R.id.btn_cancel).findViewById(R.id.btn_cancel).performClick();
        // Cancelling continues as a guest: next returns the activity auth started, opened with the
        // guest action.
        MainActivity main = (MainActivity) AppFlow.next(auth);
        assertEquals(MainActivity.ACTION_START_GUEST, main.getIntent().getAction());
        assertEquals(3, DataManifest2.getInstance().getChannels().size()); // the guest list
        ListView list = ((MainMenuFragment) in(main, R.id.menu_frame)).getListView();
        // The guest's last menu item is the sign-in entry, read through the item's toString.
        assertEquals(main.getString(R.string.menu_enter), list.getItemAtPosition(list.getCount() - 1).toString());
        assertTrue(in(main, R.id.content_frame) instanceof DashboardNewFragment);
    }
}
