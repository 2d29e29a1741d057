/*
 * Sets up process-wide services when the app starts and gives static access to them for the rest
 * of the process. The billing client is built in the constructor, before onCreate; its fallback
 * inventory reads an older purchase database only when one exists. onCreate loads the saved
 * session, sets up crypto, builds the Dagger component, installs a Picasso singleton backed by
 * OkHttp, and activates analytics. Static getters such as getInstance, getAppContext and
 * getAppComponent return null until onCreate has assigned them. Activities register themselves
 * through the static setters: the main activity is held weakly and the lifecycle callback is held
 * strongly.
 */
package ru.brivarix.ott;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;

import com.facebook.stetho.Stetho;
import com.squareup.picasso.Picasso;
import com.yandex.metrica.YandexMetrica;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.RobotmediaDatabase;
import org.solovyev.android.checkout.RobotmediaInventory;
import org.solovyev.android.checkout.Inventory;

import ru.brivarix.ott.chromecast.CastManager;
import ru.brivarix.ott.di.AppComponent;
import ru.brivarix.ott.di.AppContextHolder;
import ru.brivarix.ott.di.ControllerModule;
import ru.brivarix.ott.di.DaggerAppComponent;
import ru.brivarix.ott.di.RepositoryModule;
import ru.brivarix.ott.di.RetrofitModule;
import ru.brivarix.ott.di.StatisticsModule;
import ru.brivarix.ott.statistics.ViewStateTracker;
import ru.brivarix.ott.ui.LifecycleActivity;
import ru.brivarix.ott.ui.MainActivity;
import ru.brivarix.ott.utils.CryptoUtils;

public class BeelineApplication extends MultiDexApplication {

    private static BeelineApplication instance;
    private static AppComponent appComponent;

    private static CastManager castManager = null;
    /**
     * Weak, so this static field does not keep a finished main activity from being
     * garbage-collected.
     */
    private static WeakReference<MainActivity> mainActivityRef;
    /**
     * Held strongly until clearActivityCallback or a later setActivityCallback replaces it.
     */
    private static LifecycleActivity activityCallback;

    private AppUtils resourceManager;
    private final Billing billing;
    private Inventory.Product billingListener;

    public BeelineApplication() {
        // The anonymous configuration reads app.billing only when its callback is invoked.
        final BeelineApplication app = this;
        billing = new Billing(this, new Billing.DefaultConfiguration() {
            @Override
            public String getPublicKey() {
                return "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
            }

            @Nullable
            @Override
            public Inventory getFallbackInventory(Checkout checkout, Executor onLoadExecutor) {
                // Returns null whenever RobotmediaDatabase.exists rejects the value from billing.getContext().
                if (RobotmediaDatabase.exists(app.billing.getContext())) {
                    return new RobotmediaInventory(checkout, onLoadExecutor);
                }
                return null;
            }
        });
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Creates the shared cast manager once, in debug mode, with the first caller's context. Every
     * call, including the first, then runs init with the context passed in.
     */
    public static CastManager getCastManager(Context context) {
        if (castManager == null) {
            castManager = CastManager.create(context, "YOUR_CAST_APP_ID", null);
            castManager.setMode(CastManager.MODE_DEBUG);
        }
        castManager.init(context);
        return castManager;
    }

    public static void setMainActivity(MainActivity mainActivity) {
        mainActivityRef = new WeakReference<>(mainActivity);
    }

    public static void setActivityCallback(LifecycleActivity activity) {
        activityCallback = activity;
    }

    public static LifecycleActivity getActivityCallback() {
        return activityCallback;
    }

    public static void clearActivityCallback() {
        activityCallback = null;
    }

    /**
     * False when nothing was set, after clearMainActivity, or once the referenced activity has
     * been collected.
     */
    public static boolean hasMainActivity(){
        return (mainActivityRef != null) && (mainActivityRef.get() != null);
    }
    public static void clearMainActivity() {
        mainActivityRef = null;
    }

    public static BeelineApplication getInstance() {
        return instance;
    }

    public static AppComponent getAppComponent() {
        return appComponent;
    }

    public final void setBillingListener(Inventory.Product billingListener) {
        this.billingListener = billingListener;
    }

    public final AppUtils getResourceManager() {
        return resourceManager;
    }

    public final Billing getBilling() {
        return billing;
    }

    public final Inventory.Product getBillingListener() {
        return billingListener;
    }

    /**
     * Runs after a successful (re)login: the new session is saved, and the programme guide cached
     * for the previous account's channels is dropped, as on logout.
     */
    public final void onAuthorized() {
        // Writes the current session singleton to default preferences before the cache is cleared.
        SimpleResourceManager.getInstance(this).saveToPrefs(this);
        resourceManager.clearCache();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Stetho.initializeWithDefaults(this);

        // instance is assigned before SimpleResourceManager.getInstance runs, which loads the
        // saved session from preferences once and caches it for later callers.
        resourceManager = new AppUtils();
        instance = this;
        SimpleResourceManager.getInstance(this);

        // A crypto setup failure is only logged, and startup continues without it.
        try {
            CryptoUtils.initInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final DaggerAppComponent.Builder builder = DaggerAppComponent.builder();
        ViewStateTracker.requireNonNull(new AppContextHolder(this));
        appComponent = builder
                .setRetrofitModule(new RetrofitModule())
                .setStatisticsModule(new StatisticsModule())
                .setControllerModule(new ControllerModule())
                .setRepositoryModule(new RepositoryModule())
                .build();

        com.arellomobile.mvp.AccountHelper.restoreSubscribedPackets();

        final Picasso.Builder b = new Picasso.Builder(this);
        // An Integer.MAX_VALUE max size gives the OkHttp image disk cache no practical size limit.
        b.downloader(new com.jakewharton.picasso.OkHttp3Downloader(this, Integer.MAX_VALUE));
        // Picasso accepts a singleton only before its default instance is first created, so this
        // has to run during startup.
        Picasso.setSingletonInstance(b.build());

        YandexMetrica.activate(getApplicationContext(), "YOUR_YANDEX_METRICA_API_KEY");
        YandexMetrica.enableActivityAutoTracking(this);
    }
}
