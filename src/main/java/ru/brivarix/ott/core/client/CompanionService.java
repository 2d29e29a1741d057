/*
 * Sends commands to the paired device over HTTP and delivers parsed replies to listeners on the
 * Handler's thread. send advances the shared sequence counter by 2 and calls sendRequest. On the
 * caller's thread, sendRequest encodes the command query with a PayloadCodec built from the
 * companion's UUID and key, signs it with PayloadSigner.sign and builds the URL. The POST runs on
 * a single worker thread. A 200 reply is decoded with the same codec, read by a parser chosen from
 * the command's api, and passed back through the Handler. Failures reach onError through
 * notifyError.
 */
package ru.brivarix.ott.core.client;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import ru.brivarix.ott.core.PayloadSigner;
import ru.brivarix.ott.core.PayloadSigner.PayloadCodec;
import ru.brivarix.ott.core.response.AwakeResponse;
import ru.brivarix.ott.core.response.ChannelListResponse;
import ru.brivarix.ott.core.response.DeviceListResponse;
import ru.brivarix.ott.core.response.ResponseParser;

public final class CompanionService {

    public interface ResponseListener {

        void onResponse(ResponseParser result, Command.MediaApi api);

        void onError(String message);
    }

    /**
     * Created lazily by getInstance; the context argument plays no part in it.
     */
    private static CompanionService instance;

    /**
     * One worker thread, so requests go out one at a time in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private Object lock = new Object();
    private PayloadCodec codec;

    /**
     * Last sequence used; send adds 2 before each request, so starting from 3 the first request
     * carries 5.
     */
    private int seq = 3;

    /**
     * Bound to the thread that constructs the singleton; all listener callbacks are posted there.
     */
    private Handler handler = new Handler();

    private CompanionService() {
    }

    public static CompanionService getInstance(Context context) {
        if (instance == null) {
            instance = new CompanionService();
        }
        return instance;
    }

    /**
     * Posts onError to the Handler thread; with no listener the error is dropped.
     */
    private void notifyError(final ResponseListener listener, final String errMessage) {

        if (listener != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onError(errMessage);
                }
            });
        }
    }

    /**
     * Replaces the counter; the next send uses this value plus 2.
     */
    public void setSequence(int seq) {
        this.seq = seq;
    }

    public void sendRequest(final Command command, final CompanionManager companionManager,
            int sequence, final ResponseListener listener) throws IOException {

        // With no companion set, the request is dropped and no listener callback is made.
        if (companionManager.companion == null) {
            return;
        }

        DeviceConfig config = companionManager.companion;
        DeviceId cid = config.deviceId;
        Key key = config.key;

        // Rebuilt for each request and kept in a field, so the worker decodes the reply with it.
        codec = new PayloadCodec(cid.uuid.bytes, key.getBytes());
        final byte[] payload = codec.encode(command.toQuery());

        InetAddress address = companionManager.getPairingAddress();
        if (address == null) {
            // Thrown on the caller's thread before anything is queued, as an IOException.
            throw new UnknownHostException(companionManager.pairingIp);
        }
        // The signature covers the sequence number and the encrypted payload length, not the
        // payload bytes.
        String hmac = PayloadSigner.sign(key.getBytes(), cid.uuid.bytes, address.getAddress(), sequence, payload.length);

        // InetAddress.toString() gives "/a.b.c.d" when no host name is set, which supplies the
        // second slash after http:. The seq parameter repeats the signed sequence as 8 hex digits.
        final String requestUrl = String.format(
                "http:/%s:%d/companion?hash=%s&cid=%s&seq=%08X", address.toString(), ru.brivarix.ott.net.ServiceConfig.pultPort, hmac, cid.toString(), sequence);

        executor.execute(new Runnable() {

            @Override
            public void run() {
                synchronized (lock) {
                    final HttpClient client = new DefaultHttpClient();
                    try {
                        final HttpPost httpPost = new HttpPost(requestUrl);
                        httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
                        httpPost.setHeader("Accept", "*");
                        ByteArrayEntity bentity = new ByteArrayEntity(payload);
                        httpPost.setEntity(bentity);

                        final HttpParams httpParams = client.getParams();
                        // Both the read and the connect timeouts are 3000 ms.
                        HttpConnectionParams.setSoTimeout(httpParams, 3000);
                        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);

                        final HttpResponse resp = client.execute(httpPost);

                        final int httpCode = resp.getStatusLine().getStatusCode();

                        // Any 2xx status counts as success, but only a 200 reply carries a body to
                        // decode. For other 2xx replies responseText stays null, and
                        // XmlResponse.parse ignores null.
                        if (httpCode >= HttpStatus.SC_OK && httpCode <= HttpStatus.SC_MULTIPLE_CHOICES -1 ) {

                            String xml = null;
                            if (httpCode == HttpStatus.SC_OK) {
                                final HttpEntity entity = resp.getEntity();

                                final byte[] data = EntityUtils.toByteArray(entity);

                                // getContentLength returns -1 when the reply declares no length,
                                // so such replies also fail this check and go to onError.
                                final int expectedLen = (int) entity.getContentLength();
                                if (expectedLen != data.length) {
                                    throw new IOException(String.format(
                                            "Expected %d bytes. In response %d bytes", expectedLen,
                                            data.length));
                                }

                                // Null when the body is not a valid packet for this codec.
                                xml = codec.decode(data);
                            }

                            if (listener != null) {
                                final String responseText = xml;

                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        ResponseParser response = null;
                                        // Only PAIR, HELLO, CHANNELS and ACTIVITY get a parser;
                                        // every other command reaches onResponse with null.
                                        switch (command.getApi()) {
                                        case PAIR:
                                        case HELLO:
                                            response = new DeviceListResponse();
                                            break;
                                        case CHANNELS:
                                            response = new ChannelListResponse();
                                            break;
                                        case ACTIVITY:
                                            response = new AwakeResponse();
                                            break;
                                        default:
                                            break;
                                        }

                                        if (response != null) {
                                            response.parse(responseText);
                                        }

                                        listener.onResponse(response, command.getApi());
                                    }
                                });
                            }
                        } else {
                            // Reached for statuses outside 200 to 299.
                            notifyError(listener, "Error connection");
                        }

                    } catch (Exception e) {

                        // The exception message is passed on as is, and it may be null.
                        notifyError(listener, e.getMessage());

                        e.printStackTrace();
                    } finally {
                        // Runs on every path, so each request's client is shut down after use.
                        client.getConnectionManager().shutdown();
                    }
                }
            }
        });
    }

    public void send(Command command, CompanionManager companionManager, ResponseListener listener)
            throws IOException {
        // The counter advances even if sendRequest then drops the request or throws.
        seq += 2;
        sendRequest(command, companionManager, seq, listener);
    }
}
