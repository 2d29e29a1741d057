package ru.brivarix.ott.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;

import com.arellomobile.mvp.AccountHelper;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.fragments.BaseTabFragment;
import ru.brivarix.ott.fragments.DashboardNewFragment;
import ru.brivarix.ott.fragments.InfoMenuFragment;
import ru.brivarix.ott.fragments.InfoMenuTabletFragment;
import ru.brivarix.ott.fragments.MainMenuFragment;
import ru.brivarix.ott.fragments.PultContainerFragment;
import ru.brivarix.ott.fragments.TimelineFragment;
import ru.brivarix.ott.fragments.TimelineTabletFragment;
import ru.brivarix.ott.fragments.channel.SettingsContainerFragment;
import ru.brivarix.ott.fragments.megogo.MegogoFragment;
import ru.brivarix.ott.fragments.prosense.ProsenseFragment;
import ru.brivarix.ott.net.data.DataChannel;
import ru.brivarix.ott.widget.CustomDialogBuilder;

/**
 * The main screen: the side menu (MainMenuFragment, in a drawer) and the screen of the chosen menu
 * section beside it. Other screens reach it with the actions below; it is single-task, so such
 * an intent arrives in onNewIntent when it runs already.
 */
public class MainActivity extends CheckoutActivity {

    public static final String ACTION_LOGOUT = "ru.brivarix.ott.actions.LOGOUT";
    public static final String ACTION_START_VIDEO_PLAY = "ru.brivarix.ott.actions.START_VIDEO_PLAY";
    public static final String ACTION_START_GUEST = "ru.brivarix.ott.actions.START_GUEST";
    public static final String ACTION_START_PROSENSE = "ru.brivarix.ott.actions.START_PROSENSE";
    /** The DataChannel to play, with ACTION_START_VIDEO_PLAY (and for the live player). */
    public static final String EXTRA_CHANNEL = "ru.brivarix.ott.types.CHANNEL";

    private static final String MENU_TAG = "main_menu";

    /**
     * The menu sections in menu order. The ordinal is stored (the "back_window" argument) and
     * read back with values()[i], so the order must stay as it is.
     */
    public enum MenuSelector {
        MENU_1_MAIN, MENU_2_EFIR, MENU_3_TV, MENU_4_FILMS, MENU_5_SERIALS, MENU_6_MULTFILMS,
        MENU_7_VR, MENU_8_TV_PULT, MENU_9_INFO, MENU_10_PROFIL, MENU_EXIT
    }

    private DrawerLayout drawerLayout;
    private MainMenuFragment menuFragment;
    /** The VEON-subscribed dialog has been shown on this screen. */
    private boolean vionHandled;
    /** The welcome for a sign-in by mobile number (XBR) has been shown on this screen. */
    private boolean xbrAuthShown;

    /**
     * Tints the over-scroll glow of lists with color. The glow drawables are shared by the whole
     * process, so this applies to every list; systems without them are left as they are.
     */
    public static void setOverscrollColor(Context context, int color) {
        for (String name : new String[] {"overscroll_glow", "overscroll_edge"}) {
            int id = context.getResources().getIdentifier(name, "drawable", "android");
            if (id != 0) {
                Drawable drawable = context.getResources().getDrawable(id);
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BeelineApplication.setMainActivity(this);
        setContentView(R.layout.main_activity);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Up opens the menu (the screens call openMenu for it).
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            // The menu opens the main section itself once it is created.
            showMenu();
            handleIntent(getIntent());
        } else {
            menuFragment = (MainMenuFragment) getSupportFragmentManager().findFragmentByTag(MENU_TAG);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (ACTION_LOGOUT.equals(action)) {
            logout();
        } else if (ACTION_START_VIDEO_PLAY.equals(action)) {
            startLivePlayer((DataChannel) intent.getSerializableExtra(EXTRA_CHANNEL));
        } else if (ACTION_START_GUEST.equals(action)) {
            // The user goes on without an account: the menu is built for a guest.
            showMenu();
        } else if (ACTION_START_PROSENSE.equals(action)) {
            navigate(MenuSelector.MENU_7_VR, null);
        }
    }

    /** Puts a new menu in the drawer; it reads the account state and opens the main section. */
    private void showMenu() {
        menuFragment = new MainMenuFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menuFragment, MENU_TAG).commit();
    }

    /** Live TV: the player screen, on channel (null: the player's own choice). */
    private void startLivePlayer(DataChannel channel) {
        Intent intent = new Intent(this, LivePlayerActivity.class);
        if (channel != null) {
            intent.putExtra(LivePlayerActivity.EXTRA_CHANNEL, channel);
        }
        startActivity(intent);
    }

    /**
     * Opens a menu section with args as its arguments: its screen replaces the current one
     * (live TV opens the player screen instead, exit logs out), the menu marks it and closes.
     * Films, serials and cartoons are the first three categories of the Megogo catalogue.
     */
    public void navigate(MenuSelector selector, Bundle args) {
        Fragment fragment;
        switch (selector) {
            case MENU_1_MAIN:
                fragment = new DashboardNewFragment();
                break;
            case MENU_2_EFIR:
                startLivePlayer(null);
                closeMenu();
                return;
            case MENU_3_TV:
                // the grid (its rows are timeline_list_tablet_item) on tablets, the day's list on phones
                fragment = AppUtils.isDualMode(this) ? new TimelineTabletFragment() : new TimelineFragment();
                break;
            case MENU_4_FILMS:
                fragment = MegogoFragment.newInstance(0);
                break;
            case MENU_5_SERIALS:
                fragment = MegogoFragment.newInstance(1);
                break;
            case MENU_6_MULTFILMS:
                fragment = MegogoFragment.newInstance(2);
                break;
            case MENU_7_VR:
                fragment = ProsenseFragment.newInstance();
                break;
            case MENU_8_TV_PULT:
                fragment = new PultContainerFragment();
                break;
            case MENU_9_INFO:
                fragment = AppUtils.isDualMode(this) ? new InfoMenuTabletFragment() : new InfoMenuFragment();
                break;
            case MENU_10_PROFIL:
                fragment = new SettingsContainerFragment();
                break;
            case MENU_EXIT:
                logout();
                return;
            default:
                return;
        }
        if (args != null) {
            fragment.setArguments(args);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        if (menuFragment != null && menuFragment.getView() != null && menuFragment.getSelectedMenu() != selector) {
            menuFragment.setSelectedMenu(selector);
        }
        closeMenu();
    }

    /** The profile section, with args telling it what to show first. */
    public void openProfile(Bundle args) {
        navigate(MenuSelector.MENU_10_PROFIL, args);
    }

    /**
     * Ends the session (as SimpleResourceManager.logout does) and returns to the login screen;
     * signing in there (or going on as a guest) opens a new main screen.
     */
    public void logout() {
        SimpleResourceManager.getInstance(this).logout(this);
        startActivity(new Intent(this, AuthActivity.class));
        finish();
    }

    /** Back is offered to the section's screen first (the profile steps back through its pages). */
    @Override
    public void onBackPressed() {
        Fragment content = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (!(content instanceof BaseTabFragment) || !((BaseTabFragment) content).onBackPressed()) {
            super.onBackPressed();
        }
    }

    /** Opens the menu if it is closed, closes it if it is open. */
    public void toggleMenu() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /** Up on a section screen: opens the menu. */
    public void openMenu() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /** Closes the menu, leaving the section screen in front. */
    public void closeMenu() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /** A guest opened live TV: live TV needs an account, so the dialog offers to sign in. */
    public void showStartupDialog() {
        new CustomDialogBuilder(this, true)
                .setTitle(R.string.info_title)
                .setMessage(R.string.start_guest_dialog_msg)
                .setCancelButton(R.string.billing_close)
                .setOkButton(R.string.authorize)
                .setOkListener(view -> logout())
                .show();
    }

    /** The pending VEON offer is for mobile subscribers, which a home TV account is not. */
    public void showMobileOnlyDialog() {
        new CustomDialogBuilder(this)
                .setTitle(R.string.info_title)
                .setMessage(R.string.start_mobile_only_msg)
                .setOkButton(R.string.btn_ok)
                .show();
    }

    /** The VEON-subscribed dialog is still to be shown on this screen. */
    public boolean isVionPending() {
        return !vionHandled;
    }

    public void markVionHandled(boolean handled) {
        vionHandled = handled;
    }

    public void markXbrAuthShown(boolean shown) {
        xbrAuthShown = shown;
    }

    /** The account signed in by mobile number (XBR) and has not been welcomed on this screen. */
    public boolean isFirstTimeXbrAuth() {
        return !AccountHelper.isNotXbrAuth() && !xbrAuthShown;
    }
}
