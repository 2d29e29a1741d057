package ru.brivarix.ott;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Field;

import ru.brivarix.ott.net.ServiceConfig;
import server.OperatorServer;
import server.SetTopBox;

/**
 * The tests' Application: BeelineApplication pointed at the server and set-top-box stand-ins on
 * loopback. Robolectric runs each test's Application in one process, so Picasso's
 * once-per-process singleton is cleared before the app sets it again.
 */
public class TestApplication extends BeelineApplication {

    @Override
    public void onCreate() {
        try {
            ServiceConfig.useServer(OperatorServer.start());
            ServiceConfig.pultPort = SetTopBox.start();
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
