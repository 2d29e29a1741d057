package ru.brivarix.ott.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.arellomobile.mvp.AccountHelper;

import java.util.ArrayList;
import java.util.List;

import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.adapters.SplashPagerAdapter;
import ru.brivarix.ott.net.HttpLoader;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.request.ManifestRequest;

/**
 * The launcher: loads the manifest while a pager of animated splash pages turns by itself, then
 * opens the main screen (or the login screen when no session is stored). The user may swipe ahead; the next screen opens
 * once the last page has been shown.
 */
public class SplashActivity extends AppCompatActivity {

    /** How long each splash page stays before the next one (ms). */
    private static final long PAGE_DURATION_MS = 1500;

    /**
     * The number of pages sets the splash length: PAGES.length times PAGE_DURATION_MS from the
     * first page.
     */
    private static final int[] PAGES = {
            R.layout.splash_page_1, R.layout.splash_page_2, R.layout.splash_page_3, R.layout.splash_page_4
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        pager = (ViewPager) findViewById(R.id.splash_pager);
        LayoutInflater inflater = getLayoutInflater();
        List<View> pages = new ArrayList<>();
        for (int page : PAGES) {
            pages.add(inflater.inflate(page, pager, false));
        }
        SplashPagerAdapter adapter = new SplashPagerAdapter(pages);
        adapter.setActivity(this);
        pager.setAdapter(adapter);
        // Not awaited. The main screen opens on the timer alone, whether or not the manifest has
        // arrived.
        HttpLoader.getInstance().executeRequestAsync(null, new ManifestRequest());
    }

    /**
     * Every page turn and the move on are scheduled at once, each at its own time from now, so
     * they keep their order however late the main loop gets to them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int current = pager.getCurrentItem();
        // From page 0 the turns fall at 1500, 3000 and 4500 ms and the move on at 6000 ms. From
        // the last page there are no turns, and openMain runs after 1500 ms.
        for (int page = current + 1; page < PAGES.length; page++) {
            final int target = page;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A page the user has already swiped past is not shown again.
                    if (pager.getCurrentItem() < target) {
                        pager.setCurrentItem(target, true);
                    }
                }
            }, (page - current) * PAGE_DURATION_MS);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openMain();
            }
        }, (PAGES.length - current) * PAGE_DURATION_MS);
    }

    @Override
    protected void onPause() {
        // All pending turns and the move on are dropped, and onResume schedules them again from
        // the page then showing.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * The main screen when a session is stored, else the login screen. The manifest that the
     * splash loaded shows the guest's channels until a login: a stored session shows its user's.
     */
    private void openMain() {
        if (AccountHelper.isAuthorized(this)) {
            DataManifest2.getInstance().selectChannelList(SimpleResourceManager.getInstance(this).getAuthData().userType);
        }
        // The session is checked a second time here, independently of the check above.
        startActivity(new Intent(this, AccountHelper.isAuthorized(this) ? MainActivity.class : AuthActivity.class));
        // Finished so Back from the next screen does not return to the splash.
        finish();
    }
}
