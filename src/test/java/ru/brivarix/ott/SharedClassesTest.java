package ru.brivarix.ott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.arellomobile.mvp.AccountHelper;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.brivarix.ott.net.data.DataChannel;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.data.Packet;
import ru.brivarix.ott.ui.MainActivity;

/** The app's shared classes as the screens use them: d's account and packet rules, the stored session. */
@RunWith(RobolectricTestRunner.class)
public class SharedClassesTest {

    /** The session lives in a process-wide singleton: each test starts logged out. */
    @Before
    public void loggedOut() {
        Application app = RuntimeEnvironment.getApplication();
        SimpleResourceManager.getInstance(app).logout(app);
    }

    private static String ids(Collection<Packet> packets) {
        // A TreeSet sorts and drops duplicates, so the assertions do not depend on packet order.
        TreeSet<String> ids = new TreeSet<>();
        for (Packet packet : packets) {
            ids.add(packet.getPackStringID());
        }
        return ids.toString();
    }

    @Test
    public void accountTypesAndPacketRules() {
        // Stops on the screen after the splash, not signed in.
        Activity guest = AppFlow.start();
        // packets of the manifest, whoever is signed in
        assertTrue(AccountHelper.getMegogoPacket().isMegogo());
        assertTrue(AccountHelper.getProsensePacket().isProsense());
        assertEquals("[kino, megogo, prosense]", ids(AccountHelper.getGooglePlayPackets()));
        assertEquals("[veon]", ids(AccountHelper.getVeonPackets(false)));
        assertEquals("[kino, megogo, prosense, veon]", ids(AccountHelper.getVeonPackets(true)));
        // a guest: no account; the mobile list's packets are offered
        assertFalse(AccountHelper.isAuthorized(guest));
        assertFalse(AccountHelper.isGooglePlayAccount(guest));
        assertFalse(AccountHelper.isIptvUser(guest));
        // A guest is offered the "Mobile" list, an IPTV account the "FTTB" list below.
        assertEquals(ids(DataManifest2.getInstance().getPacketsByList("Mobile")), ids(AccountHelper.getUserPackets()));

        MainActivity iptv = AppFlow.login("iptv", "iptv123");
        assertTrue(AccountHelper.isAuthorized(iptv));
        assertFalse(AccountHelper.isGooglePlayAccount(iptv));
        assertTrue(AccountHelper.isIptvUser(iptv));
        assertEquals(ids(DataManifest2.getInstance().getPacketsByList("FTTB")), ids(AccountHelper.getUserPackets()));
        // the subscription list (base, kino, megogo, prosense) comes after the main screen;
        // channel 4 is carried by kino, an archive packet, and megogo
        AppFlow.waitFor(() -> AccountHelper.getMegogoPacket().isSubscribed());
        // kino is offered here because this account subscribes to it.
        assertEquals("[kino, megogo]", ids(AccountHelper.getPacketsWithChannel(DataManifest2.getInstance().getChannelByStationId(4), false)));
        // free packets only when asked
        DataChannel three = DataManifest2.getInstance().getChannelByStationId(3);
        assertEquals("[base, veon]", ids(AccountHelper.getPacketsWithChannel(three, true)));
        assertEquals("[veon]", ids(AccountHelper.getPacketsWithChannel(three, false)));
    }

    @Test
    public void aMobileAccountIsNotAnIptvOne() {
        MainActivity mobile = AppFlow.login("mobile", "mobile123");
        assertTrue(AccountHelper.isAuthorized(mobile));
        assertFalse(AccountHelper.isGooglePlayAccount(mobile));
        assertFalse(AccountHelper.isIptvUser(mobile));
        // subscribed to base only: an archive packet not subscribed is not offered
        AppFlow.waitFor(() -> DataManifest2.getInstance().settings.packets.get(1).isSubscribed());
        // Unlike the IPTV account, kino is missing here.
        assertEquals("[megogo]", ids(AccountHelper.getPacketsWithChannel(DataManifest2.getInstance().getChannelByStationId(4), false)));
    }

    @Test
    public void aLoggedInSessionSurvivesARestart() throws ReflectiveOperationException {
        MainActivity main = AppFlow.login("iptv", "iptv123");
        SimpleResourceManager before = SimpleResourceManager.getInstance(main);
        String token = before.getMdsToken().getToken(false);
        String identity = before.getAuthData().ssoIdentity;
        assertNotNull(identity);

        // a new process: the singleton is gone and is loaded again from the preferences
        Field instance = SimpleResourceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SimpleResourceManager after = SimpleResourceManager.getInstance(main);
        // A different object, so the values below come from the preferences, not memory.
        assertTrue(after != before);
        assertEquals(token, after.getMdsToken().getToken(false));
        assertEquals(identity, after.getAuthData().ssoIdentity);
        assertEquals("FTTB", after.getAuthData().userType);
        // With a stored session the launcher leads straight to the main screen, skipping login.
        assertTrue(AppFlow.start() instanceof MainActivity);
    }
}
