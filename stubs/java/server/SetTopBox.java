// Stands in for the operator's set-top box (the device the app's remote control drives): its
// companion service on a loopback port, answering POST /companion?hash=&cid=&seq= with the app's
// own codec (PayloadSigner, PayloadCodec, Uuid, Key). It checks the request's signature,
// answers hello/pair (a new paired device), activity, channels, remotekey and unpair, and
// records the ops and keys it receives. The app reaches it at pref key_pairing_ip
// ("127.0.0.1") and ServiceConfig.pultPort; the first HELLO is sealed with the all-zero id
// pairCid() and the pairing code the box shows, pairKey() (typed into the app's pairing dialog).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.brivarix.ott.core.PayloadSigner;
import ru.brivarix.ott.core.client.Key;
import ru.brivarix.ott.core.client.Uuid;
import server.MiniHttp.Req;
import server.MiniHttp.Res;

public final class SetTopBox {

    private static MiniHttp http;
    private static JsonObject config;
    /** cid -> key (hex) of the devices this box accepts: the pairing identity and the paired ones. */
    private static final Map<String, String> devices = new ConcurrentHashMap<>();
    /** Every op received, as its decoded query ("op=remotekey&key=..."). */
    public static final List<String> received = new CopyOnWriteArrayList<>();
    /** The remote keys received, in order. */
    public static final List<String> keys = new CopyOnWriteArrayList<>();
    private static volatile boolean awake = true;

    private SetTopBox() {
    }

    /** Starts the box on a free loopback port and returns the port. */
    public static synchronized int start() throws IOException {
        return start(0);
    }

    public static synchronized int start(int port) throws IOException {
        if (http != null) return http.port();
        config = OperatorServer.setTopBox();
        devices.put(pairCid(), pairKey());
        http = new MiniHttp(port, SetTopBox::handle);
        return http.port();
    }

    public static synchronized void stop() {
        if (http != null) http.close();
        http = null;
    }

    public static String pairCid() {
        return config.get("pairCid").getAsString();
    }

    public static String pairKey() {
        return config.get("pairKey").getAsString();
    }

    public static boolean isAwake() {
        return awake;
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Set-top box stand-in at 127.0.0.1:" + port + ", pairing cid " + pairCid() + " key " + pairKey());
        Thread.currentThread().join();
    }

    static byte[] uuidBytes(String cid) {
        try {
            Field f = Uuid.class.getDeclaredField("bytes");
            f.setAccessible(true);
            return (byte[]) f.get(Uuid.parse(cid));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Res handle(Req q) {
        if (!q.path.equals("/companion") || !q.method.equals("POST")) return new Res(404, "text/plain", "");
        String cid = q.param("cid"), key = cid == null ? null : devices.get(cid);
        if (key == null) return new Res(403, "text/plain", "unknown device");
        byte[] keyBytes = Key.fromHex(key).getBytes(), uuid = uuidBytes(cid);
        int seq;
        try {
            seq = (int) Long.parseLong(q.param("seq"), 16);
        } catch (RuntimeException e) {
            return new Res(400, "text/plain", "bad seq");
        }
        String expected = PayloadSigner.sign(keyBytes, uuid, new byte[]{127, 0, 0, 1}, seq, q.body.length);
        if (!expected.equals(q.param("hash"))) return new Res(403, "text/plain", "bad signature");
        String query = new PayloadSigner.PayloadCodec(uuid, keyBytes).decode(q.body.clone());
        if (query == null) return new Res(400, "text/plain", "bad payload");
        received.add(query);
        Map<String, String> p = new LinkedHashMap<>();
        for (String kv : query.split("&")) {
            int eq = kv.indexOf('=');
            p.put(eq < 0 ? kv : kv.substring(0, eq), eq < 0 ? "" : kv.substring(eq + 1));
        }
        String xml;
        switch (String.valueOf(p.get("op"))) {
            case "hello":
            case "pair": {
                String newCid = UUID.randomUUID().toString().toUpperCase(Locale.ROOT);
                String newKey = String.format("%016X", Double.doubleToLongBits(Math.random()) ^ System.nanoTime());
                devices.put(newCid, newKey);
                String name = OperatorServer.esc(config.get("name").getAsString());
                xml = "<response usn=\"" + OperatorServer.esc(config.get("usn").getAsString()) + "\" name=\"" + name + "\"><devices><device cid=\"" + newCid
                        + "\" key=\"" + newKey + "\" name=\"" + name + "\" tags=\"\" seq=\"" + config.get("seq").getAsInt() + "\"/></devices></response>";
                break;
            }
            case "activity":
                xml = "<response><item name=\"awake\" value=\"" + (awake ? 1 : 0) + "\"/></response>";
                break;
            case "channels":
                xml = channels();
                break;
            case "remotekey":
                keys.add(String.valueOf(p.get("key")));
                if ("power".equalsIgnoreCase(p.get("key"))) awake = !awake;
                xml = "<response/>";
                break;
            case "unpair":
                if (!cid.equals(pairCid())) devices.remove(cid);
                xml = "<response/>";
                break;
            default:
                xml = "<response/>";
        }
        return new Res(200, "application/octet-stream", new PayloadSigner.PayloadCodec(uuid, keyBytes).encode(xml));
    }

    private static String channels() {
        StringBuilder sb = new StringBuilder("<response><channels>");
        int n = 0;
        try {
            Instant now = Instant.now();
            for (JsonElement e : OperatorServer.channelList()) {
                JsonObject c = e.getAsJsonObject();
                String title = "";
                for (Map<String, String> pr : OperatorServer.programmes(c)) {
                    if (!Instant.parse(pr.get("StartUtc")).isAfter(now) && Instant.parse(pr.get("EndUtc")).isAfter(now)) title = pr.get("Title");
                }
                String name = OperatorServer.esc(c.get("name").getAsString());
                sb.append("<channel ch=\"").append(c.get("order").getAsInt()).append("\" extId=\"ext/").append(c.get("StationId").getAsInt())
                        .append("\" longName=\"").append(name).append("\" ref=\"ch").append(c.get("StationId").getAsInt())
                        .append("\" shortName=\"").append(name).append("\"><program title=\"").append(OperatorServer.esc(title)).append("\"/></channel>");
                n++;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sb.append("<totalResults>").append(n).append("</totalResults><startIndex>0</startIndex><itemsPerPage>").append(n)
                .append("</itemsPerPage></channels></response>").toString();
    }
}
