package ru.brivarix.ott.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.net.data.DataAuth;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.request.AuthorizationRequest;
import ru.brivarix.ott.net.request.ManifestRequest;
import ru.brivarix.ott.utils.ErrorType;
import server.OperatorServer;

/** The app's own manifest and login requests against the operator server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ServerStandInTest {

    private static DataAuth login(Context context, DataManifest2 manifest, String login, String password) throws Exception {
        AuthorizationRequest request = new AuthorizationRequest(manifest.getServiceEndpoints().authSSOUri);
        request.sendWithCredentials(context, login, password);
        NetResponse response = HttpLoader.getInstance().execute2(request);
        assertEquals(200, response.statusCode);
        return (DataAuth) response.data;
    }

    @Test
    public void manifestThenLoginThenWrongPassword() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        NetResponse response = HttpLoader.getInstance().execute2(new ManifestRequest());
        assertEquals(HttpLoader.RESULT_OK, response.resultCode);
        DataManifest2 manifest = (DataManifest2) response.data;
        assertEquals(OperatorServer.url() + "api/auth", manifest.getServiceEndpoints().authSSOUri);
        assertEquals(OperatorServer.url() + "service.wsdl", ServiceConfig.wsdlUrl);
        assertEquals(3, manifest.getChannels().size()); // the guest list
        assertEquals(OperatorServer.url() + "stream/1.mp4", manifest.getChannels().get(0).stream);
        assertEquals(5, manifest.settings.packets.size());

        DataAuth auth = login(context, manifest, "iptv", "iptv123");
        assertTrue(auth.isOk());
        assertEquals("FTTB", auth.resourceData.userType);
        assertTrue(auth.resourceData.hasIptv);
        assertTrue(auth.resourceData.hasMaster);
        assertFalse(auth.resourceData.ssoIdentity.isEmpty());

        DataAuth wrong = login(context, manifest, "iptv", "wrong");
        assertEquals(DataAuth.AuthError.UNAUTHORIZED, wrong.status);
        assertNull(wrong.resourceData);
        // what AuthUIController shows for UNAUTHORIZED
        assertEquals("Неверный логин или пароль.", AppUtils.findError(ErrorType.AUTH_INVALID_LOGIN).body);

        assertEquals(DataAuth.AuthError.BLOCKED, login(context, manifest, "blocked", "blocked123").status);
    }
}
