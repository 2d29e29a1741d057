package ru.brivarix.ott;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;

import ru.brivarix.ott.net.ServiceConfig;
import server.OperatorServer;
import server.SetTopBox;

/**
 * The tests' Application: BeelineApplication pointed at the server and set-top-box stand-ins on
 * loopback. Robolectric runs each test's Application in one process with fresh preferences, so
 * each test starts as a new install: Picasso's once-per-process singleton is cleared first, and
 * at the end a request still running is let finish and hand on its answer, so that it does not
 * answer into the next test's screens, and the session singleton is dropped.
 */
public class TestApplication extends BeelineApplication {

    @Override
    public void onCreate() {
        try {
            ServiceConfig.useServer(OperatorServer.start());
            ServiceConfig.pultPort = SetTopBox.start();
            // Cleared before super.onCreate, so a Picasso singleton left by an earlier test's
            // application does not carry into this one.
            clear(Picasso.class, "singleton");
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        // At most 300 × 50 ms = 15 s; after that the session is dropped even if a request is still
        // running.
        for (int i = 0; i < 300 && requestRunning(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            clear(SimpleResourceManager.class, "instance");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onTerminate();
    }

    /**
     * Sets a static field to null; an instance field would make f.set throw.
     */
    private static void clear(Class<?> type, String field) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** An AsyncTask worker that is not waiting idle for its next task. */
    private static boolean requestRunning() {
        // An idle pool worker sits inside the executor's getTask waiting for work; a worker
        // without it in its stack is still running a request.
        return Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().getName().startsWith("AsyncTask")
                && Arrays.stream(e.getValue()).noneMatch(f -> f.getMethodName().equals("getTask")));
    }
}
