/*
 * Combines two kinds of work. Static helpers record network sessions in the statistics provider:
 * each session row is opened with the start time and the app's received bytes, and later closed
 * with the end values. Each instance also keeps a list of view commands, whose placement is
 * decided by a strategy looked up or created per command. Commands are added through their
 * strategy, and processCommands replays them onto a view, skipping those in the filtered set.
 */
package ru.brivarix.ott.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;

import com.arellomobile.mvp.a.TrackedViewCommand;
import com.arellomobile.mvp.MvpView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.brivarix.ott.SimpleResourceManager;

public class ViewStateTracker<View extends MvpView> {

    /**
     * Each strategy's putCommand manages this list, and processCommands reads from it.
     */
    private List<TrackedViewCommand<View>> commands = new ArrayList<TrackedViewCommand<View>>();
    /**
     * Reflectively created strategies are stored here, keyed by strategy class.
     */
    private Map<Class<? extends com.arellomobile.mvp.a.a.ListStrategy>, com.arellomobile.mvp.a.a.ListStrategy> strategyCache = new HashMap<Class<? extends com.arellomobile.mvp.a.a.ListStrategy>, com.arellomobile.mvp.a.a.ListStrategy>();

    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    /**
     * Calling endSession first means at most one row at a time has IsSessionClosed=0 through this
     * path.
     */
    public static void startSession(Context context) {
        // close any session still open before starting a new one
        endSession(context);

        // getNetworkType returns -1 both with no network and with a network that is not connected,
        // and in either case no new row is inserted.
        if (getNetworkType(context) == -1) {
            // no connection available
            return;
        }

        ContentValues cv = new ContentValues(5);
        cv.put("UserLogin", com.arellomobile.mvp.AccountHelper.getLogin());
        cv.put("NetworkType", getNetworkType(context));
        cv.put("StartTime", System.currentTimeMillis());
        // The byte counter is taken at start and at end, and the list screen shows the difference
        // between the two.
        cv.put("StartBytes", getTrafficBytes(context));
        // The simple class name of the calling context is stored to show where the session was
        // opened.
        cv.put("SourceOpen", context.getClass().getSimpleName());

        context.getContentResolver().insert(StatisticsContentProvider.contentUri, cv);
    }

    public static void endSession(Context context) {
        ContentValues cv = new ContentValues(4);
        cv.put("EndTime", System.currentTimeMillis());
        cv.put("EndBytes", getTrafficBytes(context));
        cv.put("IsSessionClosed", 1);
        cv.put("SourceClose", context.getClass().getSimpleName());

        // Closes every row still open in one update, and it does nothing when no row is open.
        context.getContentResolver().update(StatisticsContentProvider.contentUri, cv, "IsSessionClosed = 0", null);
    }

    private com.arellomobile.mvp.a.a.ListStrategy getOrCreateStrategy(TrackedViewCommand<View> command) {
        // A strategy from MoxyReflector is used as is, and only a null result leads to reflective
        // creation through the no-argument constructor.
        com.arellomobile.mvp.a.a.ListStrategy strategy = (com.arellomobile.mvp.a.a.ListStrategy) com.arellomobile.mvp.MoxyReflector.getStrategy(command.getStrategyType());

        if (strategy == null) {
            try {
                strategy = (com.arellomobile.mvp.a.a.ListStrategy) command.getStrategyType().newInstance();
            } catch (InstantiationException e) {
                // Both reflection failures are rethrown as IllegalArgumentException naming the
                // command.
                throw new IllegalArgumentException("Unable to create state strategy: " + command.toString());
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("Unable to create state strategy: " + command.toString());
            }

            strategyCache.put(command.getStrategyType(), strategy);
        }

        return strategy;
    }

    /**
     * The token comes from the stored auth data, and a start call made while another upload is
     * running does nothing.
     */
    public static void uploadStatistics(Context context) {
        new StatisticsUploader(SimpleResourceManager.getInstance(context).getAuthData().ssoIdentity).start();
    }

    private static int getNetworkType(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected()) ? activeNetwork.getType() : -1;
    }

    private static long getTrafficBytes(Context context) {
        // Counts only bytes received under this app's uid, not bytes sent.
        return TrafficStats.getUidRxBytes(context.getApplicationInfo().uid);
    }

    public void addCommand(TrackedViewCommand<View> command) {
        // The strategy decides how the command enters the list, whether appended, replaced or
        // dropped.
        getOrCreateStrategy(command).putCommand(commands, command);
    }

    public void processCommands(View view, Set<TrackedViewCommand<View>> filteredCommands) {
        // Iterating over a copy lets apply or the strategies change commands without breaking the
        // loop.
        for (TrackedViewCommand<View> command : new ArrayList<TrackedViewCommand<View>>(commands)) {
            if (!filteredCommands.contains(command)) {
                command.apply(view);
                ensureStrategy(command);
            }
        }
    }

    public boolean isCommandQueueEmpty() {
        return commands.isEmpty();
    }

    /**
     * Returns the live list rather than a copy, so callers' changes affect later processing.
     */
    public List<TrackedViewCommand<View>> getCommands() {
        return commands;
    }

    public void ensureStrategy(TrackedViewCommand<View> command) {
        getOrCreateStrategy(command);
    }

}
