package ru.brivarix.ott;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import ru.brivarix.ott.net.ServiceConfig;
import ru.brivarix.ott.ui.SplashActivity;
import server.OperatorServer;
import server.SetTopBox;

/**
 * The start example (README's start command): the app as Android starts it, with the manifest's
 * Application and launcher, against the server and set-top-box stand-ins on loopback. It writes
 * the screens it passes to target/start-*.png; an unauthenticated start stops at the login
 * screen, where it signs in the stand-in's user with the screen's own button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeelineApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        ServiceConfig.useServer(OperatorServer.start());
        ServiceConfig.pultPort = SetTopBox.start();
        // Frames are held, so no layout pass runs on its own; snap measures and lays out the
        // window itself before each draw.
        ShadowChoreographer.setPaused(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        snap(splash, "start-1-splash"); // the first page shows for 1.5 s
        // The condition never holds, so this waits as long as waitFor allows, giving the splash's
        // background requests time to answer.
        AppFlow.waitFor(() -> false);
        // Ten seconds is well past the splash's 1.5 s first page, so the next screen has been
        // started by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Activity next = AppFlow.next(splash);
        snap(next, "start-2-" + next.getClass().getSimpleName());
        // Anything other than MainActivity is the login screen of an unauthenticated start.
        if (!(next instanceof ru.brivarix.ott.ui.MainActivity)) {
            AppFlow.enterLogin(next, "iptv", "iptv123");
            AppFlow.waitFor(next::isFinishing);
            next = AppFlow.next(next);
            AppFlow.waitFor(() -> false);
            snap(next, "start-3-" + next.getClass().getSimpleName());
        }
        ((ru.brivarix.ott.ui.MainActivity) next).toggleMenu();
        snap(next, "start-4-menu");
    }

    /**
     * Idles the main looper a second, then draws the decor view at full window size into
     * target/<name>.png. The target directory must already exist, or FileOutputStream throws.
     */
    private static void snap(Activity activity, String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        // laid out at the window's size first: frames are paused, so no layout pass may have run yet
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file);
    }
}
