package ru.brivarix.ott;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.ui.MainActivity;
import ru.brivarix.ott.ui.SplashActivity;
import server.OperatorServer;

/** Drives the app as a person would, from its launcher, against the stand-ins. */
public final class AppFlow {

    private AppFlow() {
    }

    /** Runs the main loop, giving the app's background requests real time, until done (15 s at most). */
    public static void waitFor(BooleanSupplier done) {
        // 300 rounds of 50 ms, about 15 s; a timeout returns quietly, so the caller's next
        // assertion is what fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            // idleFor moves the main loop's fake clock; the sleep gives background threads real
            // time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Runs whatever the last round left posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the requests still running (their progress dialogs show) end, so that none answers into the next test. */
    public static void requestsDone() {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** Starts the launcher, lets the splash load the manifest and run out, and opens the next screen. */
    public static Activity start() {
        // the splash animations loop for as long as they show: frames run only as the clock moves
        ShadowChoreographer.setPaused(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> DataManifest2.getInstance().getServiceEndpoints().authSSOUri.startsWith(OperatorServer.url()));
        // Ten seconds on the clock let the splash's timed hand-off run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return next(splash);
    }

    /** Builds and shows the activity that the given one started last. */
    public static Activity next(Activity from) {
        // Takes one recorded intent off the list; with none left it is null and the next line
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // Built from the component's class name, so the intent must be explicit.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Fills the login screen, accepts the offer, and presses its login button. */
    public static void enterLogin(Activity auth, String login, String password) {
        ((CheckBox) auth.findViewById(R.id.check_box_oferta)).setChecked(true);
        ((EditText) auth.findViewById(R.id.edit_login)).setText(login);
        ((EditText) auth.findViewById(R.id.edit_password)).setText(password);
        auth.findViewById(R.id.btn_input).performClick();
    }

    /** From the launcher through the login screen to the main screen. */
    public static MainActivity login(String login, String password) {
        Activity auth = start();
        enterLogin(auth, login, password);
        // The login screen finishes once the login is accepted; the intent it started then opens
        // the main screen.
        waitFor(auth::isFinishing);
        MainActivity main = (MainActivity) next(auth);
        // Keeps waiting, up to 15 s, only while the main screen is finishing.
        waitFor(() -> false == main.isFinishing());
        return main;
    }

    /** Taps the side menu's row with the given label, as a person does, and lets its screen open. */
    public static void openMenu(MainActivity main, int label) {
        ListView list = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by text, so a row's toString must equal the label string.
            if (list.getItemAtPosition(i).toString().equals(main.getString(label))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // One second on the clock lets the tapped row's screen open.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return;
            }
        }
        throw new AssertionError("no menu row " + main.getString(label));
    }
}
