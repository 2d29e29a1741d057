// Stands in for the operator's servers (manifest, SSO and billing auth, XBR and MDS tokens, EPG,
// DVR, device check, statistics, packets API, USSS/DTM, SOAP registration, Megogo and Prosense
// proxies, banners, dashboard pages, logos and streams): one loopback HTTP server that works on
// the data files in stubs/server-data and keeps tokens, devices, recordings, subscriptions,
// events and SMS sessions in memory. Tests call start() and ServiceConfig.useServer(url);
// main() runs it on its own and prints its URL.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.MiniHttp.Req;
import server.MiniHttp.Res;

public final class OperatorServer {

    private static MiniHttp http;
    private static String base;
    private static final Gson GSON = new Gson();
    private static final AtomicInteger SEQ = new AtomicInteger(1);

    // data files
    private static JsonObject manifest, users, channels, programmes, packets, megogo, prosense, services;
    private static byte[] png;
    private static String page;

    // state
    static final Map<String, JsonObject> ssoTokens = new ConcurrentHashMap<>();   // SSO identity -> user
    static final Map<String, JsonObject> mdsTokens = new ConcurrentHashMap<>();   // MDS token -> user (guest: empty object)
    static final Map<String, JsonObject> xbrTokens = new ConcurrentHashMap<>();
    static final Map<String, JsonObject> usssTokens = new ConcurrentHashMap<>();
    static final Map<String, Set<String>> devices = new ConcurrentHashMap<>();     // login -> logged-in device ids
    static final Map<String, String> activeDevice = new ConcurrentHashMap<>();     // login -> playing device
    static final Map<String, Set<String>> subscriptions = new ConcurrentHashMap<>(); // login -> PackStringIDs
    static final Set<String> dtmActive = ConcurrentHashMap.newKeySet();             // logins with the DTM service
    static final Map<String, List<Map<String, String>>> recordings = new ConcurrentHashMap<>(); // login -> jobs
    static final Map<String, Map<String, String>> series = new ConcurrentHashMap<>(); // series id -> definition
    static final List<JsonObject> events = new CopyOnWriteArrayList<>();
    static final Map<String, Map<String, String>> smsSessions = new ConcurrentHashMap<>();
    static volatile String ispRedirect; // the page the subscriber's network sends every request to (the redirect check answers with it), or null

    private OperatorServer() {
    }

    /** Starts the server on a free loopback port; returns its base URL, ending in "/". */
    public static synchronized String start() throws IOException {
        return start(0);
    }

    public static synchronized String start(int port) throws IOException {
        if (http != null) return base;
        load();
        http = new MiniHttp(port, OperatorServer::handle);
        base = "http://127.0.0.1:" + http.port() + "/";
        return base;
    }

    public static synchronized void stop() {
        if (http != null) http.close();
        http = null;
        base = null;
    }

    public static String url() {
        return base;
    }

    public static void main(String[] args) throws Exception {
        String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Operator server stand-in at " + url);
        System.out.println("Manifest: " + url + "PHP/manifest15.php?json");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- data

    static Path dataDir() {
        return Paths.get(System.getProperty("server.data", "stubs/server-data"));
    }

    static JsonObject load(String file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(dataDir().resolve(file)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static synchronized void load() throws IOException {
        if (manifest != null) return;
        manifest = load("manifest.json");
        users = load("users.json");
        channels = load("channels.json");
        programmes = load("programmes.json");
        packets = load("packets.json");
        megogo = load("megogo.json");
        prosense = load("prosense.json");
        services = load("services.json");
        png = Files.readAllBytes(dataDir().resolve("image.png"));
        page = new String(Files.readAllBytes(dataDir().resolve("page.html")), StandardCharsets.UTF_8);
        for (JsonElement u : users.getAsJsonArray("users")) {
            Set<String> s = ConcurrentHashMap.newKeySet();
            for (JsonElement p : u.getAsJsonObject().getAsJsonArray("packets")) s.add(p.getAsString());
            subscriptions.put(str(u.getAsJsonObject(), "login"), s);
        }
    }

    static JsonObject setTopBox() throws IOException {
        load();
        return services.getAsJsonObject("setTopBox");
    }

    static JsonArray channelList() throws IOException {
        load();
        return channels.getAsJsonArray("channels");
    }

    // ---------------------------------------------------------------- dispatcher

    static Res handle(Req q) {
        String p = q.path;
        if (p.equals("/PHP/manifest15.php")) return manifest();
        if (p.equals("/PHP/manifest14.php")) return text(manifest.get("timestamp").getAsString());
        if (p.equals("/api/auth")) return auth(q);
        if (p.equals("/api/android-auth")) return json("{\"error\":\"purchase-not-verified\"}");
        if (p.equals("/xbr/generate_token2")) return xbrToken();
        if (p.startsWith("/MDSAuthWS/")) return mdsToken(q);
        if (p.startsWith("/MDSListingsWS/Listings/")) return listings(q, p.substring(24));
        if (p.startsWith("/MDSDvrDataWS/")) return dvr(q, p.substring(14));
        if (p.equals("/dash/getbanners")) return json(sub(services.get("banners").toString()));
        if (p.startsWith("/api/device/")) return device(q, p.substring(12));
        if (p.equals("/api/events/load")) return statistics(q);
        if (p.startsWith("/api/packets/")) return packetsApi(q, p.substring(13));
        if (p.startsWith("/usss/api/1.0/")) return usss(q, p.substring(14));
        if (p.equals("/service.wsdl")) return soap(q);
        if (p.startsWith("/mgg-api/v1/")) return megogoApi(q, p.substring(12));
        if (p.startsWith("/prosense/")) return prosenseApi(q, p.substring(10));
        if (p.startsWith("/images/")) return new Res(200, "image/png", png);
        if (p.startsWith("/stream/")) return new Res(200, p.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "video/mp4", new byte[0]);
        if (p.startsWith("/html/") || p.startsWith("/OTTDash") || p.startsWith("/dash/")) return new Res(200, "text/html; charset=utf-8", page.replace("{path}", p));
        if (p.equals("/redirect-check")) return ispRedirect == null ? text("ok") : text("").header("X-BEELINE-REDIRECT", ispRedirect);
        return new Res(404, "text/plain", "not found: " + p);
    }

    // ---------------------------------------------------------------- helpers

    static Res text(String s) { return new Res(200, "text/plain; charset=utf-8", s); }
    static Res json(String s) { return new Res(200, "application/json; charset=utf-8", s); }
    static Res json(JsonElement e) { return json(GSON.toJson(e)); }
    static Res xml(int status, String s) { return new Res(status, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + s); }
    static String sub(String s) { return s.replace("{base}", base); }
    static String str(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null; }
    static boolean bool(JsonObject o, String k) { return o.has(k) && o.get(k).getAsBoolean(); }
    static String token(String prefix) { return prefix + Long.toHexString(Double.doubleToLongBits(Math.random())) + SEQ.getAndIncrement(); }
    static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;"); }

    static JsonObject user(String key, String value) {
        for (JsonElement u : users.getAsJsonArray("users")) if (value != null && value.equals(str(u.getAsJsonObject(), key))) return u.getAsJsonObject();
        return null;
    }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> attrs(String xml) {
        Map<String, String> m = new LinkedHashMap<>();
        Matcher a = Pattern.compile("([\\w:]+)=\"([^\"]*)\"").matcher(xml);
        while (a.find()) m.put(a.group(1), a.group(2));
        return m;
    }

    static String elementText(String xml, String name) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>([^<]*)</").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    static JsonObject mdsUser(Req q) {
        String t = q.header("x-mstv-mds-token");
        return t == null ? null : mdsTokens.get(t);
    }

    static JsonObject packetByStringId(String id) {
        for (JsonElement e : packets.getAsJsonArray("PremiumPacks")) if (id != null && id.equals(str(e.getAsJsonObject(), "PackStringID"))) return e.getAsJsonObject();
        return null;
    }

    // ---------------------------------------------------------------- manifest

    static Res manifest() {
        JsonObject m = JsonParser.parseString(sub(manifest.toString())).getAsJsonObject();
        JsonObject endpoints = m.remove("endpoints").getAsJsonObject();
        m.remove("comment");
        m.remove("timestamp");
        m.add("ServiceEndpoints_http", endpoints);
        m.add("ServiceEndpoints_https", endpoints.deepCopy()); // no TLS here: the https set names http URLs too
        JsonObject settings = m.getAsJsonObject("Settings");
        settings.add("PremiumPacks", packets.get("PremiumPacks").deepCopy());
        settings.add("DefaultPack", packets.get("DefaultPack").deepCopy());
        JsonArray list = new JsonArray();
        JsonObject lists = new JsonObject();
        for (JsonElement e : channels.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            int id = c.get("StationId").getAsInt();
            JsonObject ch = new JsonObject();
            ch.addProperty("order", c.get("order").getAsInt());
            ch.addProperty("name", str(c, "name"));
            ch.addProperty("stream", base + "stream/" + id + ".mp4");
            ch.addProperty("StationId", id);
            ch.addProperty("Channel_description", str(c, "description"));
            list.add(ch);
            for (JsonElement l : c.getAsJsonArray("lists")) {
                if (!lists.has(l.getAsString())) lists.add(l.getAsString(), new JsonArray());
                JsonObject entry = new JsonObject();
                entry.addProperty("StationId", id);
                entry.add("Packets", c.get("packets").deepCopy());
                lists.getAsJsonArray(l.getAsString()).add(entry);
            }
        }
        m.add("Channels", list);
        m.add("ChannelsPackages", lists);
        return json(m).header("Set-Cookie", "session=" + token("s") + "; Path=/");
    }

    // ---------------------------------------------------------------- auth, XBR, MDS

    static Res auth(Req q) {
        JsonObject params;
        try {
            params = JsonParser.parseString(q.text()).getAsJsonObject().getAsJsonObject("params");
        } catch (RuntimeException e) {
            params = null;
        }
        if (params == null) return json("{\"error\":\"bad-request\"}");
        JsonObject u;
        if (params.has("xbr-token")) {
            u = xbrTokens.get(str(params, "xbr-token"));
        } else {
            u = user("login", str(params, "login"));
            if (u != null && !md5(str(u, "password")).equalsIgnoreCase(String.valueOf(str(params, "password")))) u = null;
            if (u != null && params.has("plain-password")
                    && !str(u, "password").equals(new String(Base64.getDecoder().decode(str(params, "plain-password")), StandardCharsets.UTF_8))) u = null;
        }
        JsonObject r = new JsonObject();
        JsonObject root = new JsonObject();
        root.add("result", r);
        if (u == null) {
            r.addProperty("status", "unauthorized");
            return json(root);
        }
        String status = str(u, "status");
        if (!"ok".equals(status)) {
            r.addProperty("status", status);
            return json(root);
        }
        String login = str(u, "login"), device = String.valueOf(str(params, "device-id"));
        Set<String> devs = devices.computeIfAbsent(login, k -> ConcurrentHashMap.newKeySet());
        if (!devs.contains(device) && devs.size() >= u.get("deviceLimit").getAsInt()) {
            r.addProperty("status", "devices-limit");
            return json(root);
        }
        devs.add(device);
        String sso = token("sso-");
        ssoTokens.put(sso, u);
        r.addProperty("status", "ok");
        r.addProperty("country-code", str(u, "countryCode"));
        r.addProperty("x-mstv-sso-identity", sso);
        r.addProperty("x-mstv-device-name", str(u, "deviceName"));
        r.addProperty("x-mstv-provision-device", bool(u, "provisionDevice"));
        r.addProperty("x-mstv-provision-for-download", bool(u, "provisionForDownload"));
        r.addProperty("has-master", bool(u, "hasMaster"));
        r.addProperty("has-iptv", bool(u, "hasIptv"));
        r.addProperty("pcon", str(u, "pcon"));
        r.addProperty("apin", str(u, "apin"));
        r.addProperty("hls-aes-cookie", "hls-" + sso);
        r.addProperty("user-type", str(u, "userType"));
        if (params.has("xbr-token")) r.addProperty("xbr-ctn", str(u, "ctn"));
        return json(root);
    }

    static Res xbrToken() {
        // the subscriber that the mobile network identifies
        for (JsonElement e : users.getAsJsonArray("users")) {
            if (bool(e.getAsJsonObject(), "xbr")) {
                String t = token("xbr-");
                xbrTokens.put(t, e.getAsJsonObject());
                return text(t);
            }
        }
        return new Res(403, "text/plain", "");
    }

    static Res mdsToken(Req q) {
        String identity = q.header("x-mstv-sso-identity");
        JsonObject u = "GUEST".equals(identity) ? new JsonObject() : ssoTokens.get(identity);
        if (u == null) return text("").header("x-mstv-mds-error", String.valueOf(0x2001)); // unknown identity
        String http = token("mds-"), https = token("mdss-");
        mdsTokens.put(http, u);
        mdsTokens.put(https, u);
        return text("").header("x-mstv-mds-token-http", http).header("x-mstv-mds-token-https", https).header("ExpiresInMinutes", "480");
    }

    // ---------------------------------------------------------------- EPG

    /** The week's programmes of one channel, from its schedule template. */
    static List<Map<String, String>> programmes(JsonObject channel) {
        List<Map<String, String>> out = new ArrayList<>();
        int sid = channel.get("StationId").getAsInt();
        JsonArray template = programmes.getAsJsonObject("templates").getAsJsonArray(str(channel, "schedule"));
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        for (int d = -3; d <= 3; d++) {
            LocalDate day = today.plusDays(d);
            for (int i = 0; i < template.size(); i++) {
                JsonObject t = template.get(i).getAsJsonObject();
                String[] hm = str(t, "start").split(":");
                Instant start = day.atTime(Integer.parseInt(hm[0]), Integer.parseInt(hm[1])).toInstant(ZoneOffset.UTC);
                int min = t.get("min").getAsInt();
                int id = sid * 1000000 + (int) (day.toEpochDay() % 1000) * 100 + i;
                int seriesId = t.has("series") ? sid * 1000 + t.get("series").getAsInt() : 0;
                Map<String, String> p = new LinkedHashMap<>();
                p.put("ProgramDataUri", "Listings/Program.xml?programId=" + id);
                p.put("StationId", String.valueOf(sid));
                p.put("StationExtId", "ch" + sid);
                p.put("StartUtc", start.toString());
                p.put("EndUtc", start.plusSeconds(min * 60L).toString());
                p.put("Duration", String.valueOf(min * 60));
                p.put("IsHD", String.valueOf(bool(t, "hd")));
                p.put("ProgramId", String.valueOf(id));
                p.put("ProgramExtId", "p" + id);
                p.put("SeriesId", String.valueOf(seriesId));
                p.put("SeriesExtId", seriesId == 0 ? "" : "s" + seriesId);
                p.put("Title", str(t, "title"));
                p.put("EpisodeTitle", t.has("episode") ? str(t, "episode") : "");
                p.put("IsAdultLocked", String.valueOf(bool(t, "adult")));
                p.put("IsRatingsLocked", "false");
                p.put("Description", t.has("description") ? str(t, "description") : str(t, "title") + ". " + str(channel, "name") + ", " + str(channel, "description") + ".");
                out.add(p);
            }
        }
        return out;
    }

    static JsonObject channel(int sid) {
        for (JsonElement e : channels.getAsJsonArray("channels")) if (e.getAsJsonObject().get("StationId").getAsInt() == sid) return e.getAsJsonObject();
        return null;
    }

    static Map<String, String> programme(int programId) {
        JsonObject c = channel(programId / 1000000);
        if (c != null) for (Map<String, String> p : programmes(c)) if (p.get("ProgramId").equals(String.valueOf(programId))) return p;
        return null;
    }

    static String element(String name, Map<String, String> attrs) {
        StringBuilder sb = new StringBuilder("<").append(name);
        for (Map.Entry<String, String> a : attrs.entrySet()) if (name.equals("Program") || !a.getKey().equals("Description")) sb.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue())).append('"');
        return sb.append("/>").toString();
    }

    static Instant epgDate(String s, Instant dflt) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(s).toInstant();
        } catch (Exception e) {
            return dflt;
        }
    }

    static Res listings(Req q, String what) {
        if (mdsUser(q) == null) return new Res(401, "text/plain", "");
        if (what.equals("ChannelMap.xml")) {
            StringBuilder sb = new StringBuilder("<ChannelMap>");
            // the user's packets: the default one of the user type and the subscribed ones; a channel none of them carries is not available
            JsonObject u = mdsUser(q);
            Set<Integer> own = new HashSet<>();
            own.add(packets.getAsJsonObject("DefaultPack").get(u.has("userType") ? str(u, "userType") : users.get("guestList").getAsString()).getAsInt());
            for (String s : subscriptions.getOrDefault(String.valueOf(str(u, "login")), new HashSet<>())) if (packetByStringId(s) != null) own.add(packetByStringId(s).get("PackID").getAsInt());
            for (JsonElement e : channels.getAsJsonArray("channels")) {
                JsonObject c = e.getAsJsonObject();
                Map<String, String> a = new LinkedHashMap<>();
                a.put("StationId", c.get("StationId").getAsString());
                a.put("ChannelNumber", c.get("order").getAsString());
                a.put("Name", str(c, "name"));
                boolean carried = false;
                for (JsonElement pk : c.getAsJsonArray("packets")) carried |= own.contains(pk.getAsInt());
                a.put("IsLottAvailable", String.valueOf(carried));
                a.put("LottTuneUrl", base + "stream/" + c.get("StationId").getAsString() + ".mp4");
                sb.append(element("Channel", a));
            }
            return xml(200, sb.append("</ChannelMap>").toString());
        }
        if (what.equals("Schedules.xml")) {
            Instant now = Instant.now();
            Instant from = epgDate(q.param("startUtc"), now.minusSeconds(3600)), to = epgDate(q.param("endUtc"), now.plusSeconds(86400));
            StringBuilder sb = new StringBuilder("<Listings>");
            for (String sid : q.params("sid")) {
                sb.append("<Station StationId=\"").append(esc(sid)).append("\">");
                JsonObject c;
                try { c = channel(Integer.parseInt(sid)); } catch (NumberFormatException e) { c = null; }
                if (c != null) for (Map<String, String> p : programmes(c)) {
                    if (Instant.parse(p.get("EndUtc")).isAfter(from) && Instant.parse(p.get("StartUtc")).isBefore(to)) sb.append(element("Schedule", p));
                }
                sb.append("</Station>");
            }
            return xml(200, sb.append("</Listings>").toString());
        }
        if (what.equals("Program.xml")) {
            Map<String, String> p = null;
            try { p = programme(Integer.parseInt(q.param("programId"))); } catch (RuntimeException e) { }
            return p == null ? xml(404, "<Error Code=\"404\"/>") : xml(200, element("Program", p));
        }
        return xml(404, "<Error Code=\"404\"/>");
    }

    // ---------------------------------------------------------------- DVR

    static Res dvr(Req q, String what) {
        JsonObject u = mdsUser(q);
        if (u == null) return xml(401, "<Error Code=\"401\"/>");
        if (!bool(u, "dvr")) return xml(403, "<Error Code=\"403\"/>");
        List<Map<String, String>> jobs = recordings.computeIfAbsent(str(u, "login"), k -> new CopyOnWriteArrayList<>());
        Instant now = Instant.now();
        if (q.method.equals("GET") && (what.equals("Scheduled.xml") || what.equals("Recorded.xml"))) {
            boolean recorded = what.startsWith("Recorded");
            StringBuilder sb = new StringBuilder(recorded ? "<RecordedList>" : "<ScheduledList>");
            for (Map<String, String> j : jobs) {
                if (Instant.parse(j.get("EndUtc")).isAfter(now) == recorded) continue;
                Map<String, String> a = new LinkedHashMap<>(j);
                if (recorded) {
                    a.remove("ShowType");
                    a.remove("IsConflicted");
                    a.put("ScheduledStartUtc", j.get("StartUtc"));
                    a.put("ScheduledEndUtc", j.get("EndUtc"));
                }
                sb.append(element(recorded ? "Recorded" : "Scheduled", a));
            }
            return xml(200, sb.append(recorded ? "</RecordedList>" : "</ScheduledList>").toString());
        }
        if (q.method.equals("POST") && what.equals("Scheduled.xml")) {
            Map<String, String> in = attrs(q.text());
            Map<String, String> p = programme(parse(in.get("ProgramId")));
            if (p == null) return xml(404, "<Error Code=\"404\"/>");
            for (Map<String, String> j : jobs) if (j.get("ProgramId").equals(p.get("ProgramId"))) return xml(200, element("Scheduled", j));
            return xml(201, element("Scheduled", addJob(jobs, p, null)));
        }
        if (q.method.equals("POST") && what.equals("Series.xml")) {
            Map<String, String> in = attrs(q.text());
            Map<String, String> p = programme(parse(in.get("OriginalProgramId")));
            if (p == null) return xml(404, "<Error Code=\"404\"/>");
            String id = "s" + SEQ.getAndIncrement();
            Map<String, String> def = new LinkedHashMap<>();
            def.put("Id", id);
            def.put("OriginalStationId", p.get("StationId"));
            def.put("OriginalProgramId", p.get("ProgramId"));
            def.put("OriginalStartUtc", p.get("StartUtc"));
            def.put("Title", p.get("Title"));
            def.put("SeriesId", p.get("SeriesId"));
            series.put(id, def);
            for (Map<String, String> o : programmes(channel(parse(p.get("StationId"))))) {
                boolean same = "0".equals(p.get("SeriesId")) ? o.get("Title").equals(p.get("Title")) : o.get("SeriesId").equals(p.get("SeriesId"));
                if (same && Instant.parse(o.get("EndUtc")).isAfter(now)) addJob(jobs, o, id);
            }
            return xml(201, element("Series", def));
        }
        if (q.method.equals("DELETE")) {
            Matcher m = Pattern.compile("(Scheduled|Series|Recorded)/Item/(.+)\\.xml").matcher(what);
            if (!m.matches()) return xml(404, "<Error Code=\"404\"/>");
            String id = m.group(2);
            boolean removed;
            if (m.group(1).equals("Series")) { // the series and its jobs still to come
                removed = series.remove(id) != null;
                jobs.removeIf(j -> id.equals(j.get("SeriesDefinitionId")) && Instant.parse(j.get("EndUtc")).isAfter(now));
            } else {
                removed = jobs.removeIf(j -> j.get("Id").equals(id));
            }
            return removed ? new Res(200, "text/xml", "") : xml(404, "<Error Code=\"404\"/>");
        }
        return xml(404, "<Error Code=\"404\"/>");
    }

    static int parse(String s) {
        try { return Integer.parseInt(s); } catch (RuntimeException e) { return -1; }
    }

    static Map<String, String> addJob(List<Map<String, String>> jobs, Map<String, String> p, String seriesDef) {
        Map<String, String> j = new LinkedHashMap<>();
        j.put("Id", "r" + SEQ.getAndIncrement());
        j.put("ShowType", seriesDef == null ? "Single" : "Series");
        j.put("IsConflicted", "false");
        if (seriesDef != null) j.put("SeriesDefinitionId", seriesDef);
        j.putAll(p);
        jobs.add(j);
        return j;
    }

    // ---------------------------------------------------------------- devices; statistics

    static Res device(Req q, String what) {
        JsonObject u = ssoTokens.get(String.valueOf(q.param("token")));
        String device = q.param("device-id");
        if (what.equals("update")) {
            if (u == null) return new Res(403, "application/json", "{\"result\":\"deny\"}");
            activeDevice.put(str(u, "login"), device);
            return json("{\"result\":\"ok\"}");
        }
        if (what.equals("check")) {
            String active = u == null ? null : activeDevice.get(str(u, "login"));
            boolean allow = u != null && (active == null || active.equals(device));
            return json("{\"result\":\"" + (allow ? "allow" : "deny") + "\"}");
        }
        return new Res(404, "text/plain", "");
    }

    static Res statistics(Req q) {
        JsonObject body;
        try {
            body = JsonParser.parseString(q.text()).getAsJsonObject();
        } catch (RuntimeException e) {
            return new Res(400, "application/json", "{\"error\":\"bad-request\"}");
        }
        if (!ssoTokens.containsKey(String.valueOf(str(body, "token")))) return new Res(403, "application/json", "{\"error\":\"bad-token\"}");
        events.add(body);
        return json("{\"result\":\"ok\"}");
    }

    // ---------------------------------------------------------------- packets API

    static Res packetsApi(Req q, String what) {
        JsonObject u = ssoTokens.get(String.valueOf(q.param("token")));
        if (u == null) return json("{\"error\":\"bad-token\"}");
        Set<String> subs = subscriptions.computeIfAbsent(str(u, "login"), k -> ConcurrentHashMap.newKeySet());
        if (what.equals("list")) {
            JsonObject r = new JsonObject(), res = new JsonObject();
            res.add("packets", GSON.toJsonTree(new ArrayList<>(subs)));
            r.add("result", res);
            return json(r);
        }
        if (what.equals("veon/remove")) {
            subs.removeIf(id -> { JsonObject p = packetByStringId(id); return p != null && bool(p, "IsVeon"); });
            return json("{\"result\":\"ok\"}");
        }
        if (what.equals("add") || what.equals("subscribe")) {
            JsonObject p = packetByStringId(q.param("id"));
            if (p == null) return json("{\"error\":\"unknown-packet\"}");
            // Veon packets are billed to the mobile account (a subscriber with a phone number); others to the operator account
            if (bool(p, "IsVeon") && (str(u, "ctn") == null || !"Mobile".equals(str(u, "userType")))) return json("{\"result\":\"fail\"}");
            subs.add(str(p, "PackStringID"));
            return json("{\"result\":\"ok\"}");
        }
        return new Res(404, "application/json", "{\"error\":\"not-found\"}");
    }

    // ---------------------------------------------------------------- USSS / DTM

    static Res usss(Req q, String what) {
        JsonObject meta = new JsonObject(), r = new JsonObject();
        r.add("meta", meta);
        if (what.equals("xbrAuth") || what.equals("auth")) {
            JsonObject u = what.equals("xbrAuth") ? xbrTokens.get(String.valueOf(q.param("xbrToken"))) : null;
            if (what.equals("auth")) {
                for (JsonElement e : users.getAsJsonArray("users")) {
                    JsonObject c = e.getAsJsonObject();
                    String login = q.param("login"), pwd = q.param("password");
                    if ((login != null && (login.equals(str(c, "login")) && pwd != null && pwd.equals(str(c, "password"))
                            || str(c, "ctn") != null && str(c, "ctn").endsWith(login) && pwd != null && pwd.equals(str(c, "dtmPassword"))))) u = c;
                }
            }
            if (u == null || !"ok".equals(str(u, "status"))) {
                meta.addProperty("code", 40100);
                return json(r);
            }
            String t = token("usss-");
            usssTokens.put(t, u);
            meta.addProperty("code", 20000);
            r.addProperty("ctn", str(u, "ctn"));
            r.addProperty("token", t);
            return json(r);
        }
        String cookie = String.valueOf(q.header("Cookie"));
        Matcher m = Pattern.compile("token=([^;]+)").matcher(cookie);
        JsonObject u = m.find() ? usssTokens.get(m.group(1)) : null;
        String ctn = q.param("ctn");
        if (u == null || ctn == null || ctn.isEmpty() || !str(u, "ctn").endsWith(ctn)) {
            meta.addProperty("code", 40100);
            return json(r);
        }
        JsonObject service = services.getAsJsonObject("dtmService");
        String login = str(u, "login");
        meta.addProperty("code", 20000);
        switch (what) {
            case "info/serviceList":
                if (dtmActive.contains(login)) for (String k : service.keySet()) r.add(k, service.get(k));
                return json(r);
            case "info/serviceAvailableList":
                if (!dtmActive.contains(login)) for (String k : service.keySet()) r.add(k, service.get(k));
                return json(r);
            case "request/serviceActivate":
            case "request/serviceDeactivate":
                if (!str(service, "serviceName").equals(q.param("serviceName"))) meta.addProperty("code", 40400);
                else if (what.endsWith("Activate")) dtmActive.add(login);
                else dtmActive.remove(login);
                return json(r);
            default:
                meta.addProperty("code", 40400);
                return json(r);
        }
    }

    // ---------------------------------------------------------------- registration SOAP

    static Res soap(Req q) {
        if (!q.method.equals("POST")) return xml(200, "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" name=\"registration\"/>");
        String body = q.text();
        Matcher m = Pattern.compile("<(?:\\w+:)?(get_session|send_sms|create_contract|recovery_password)\\b").matcher(body);
        if (!m.find()) return fault(1, "unknown operation");
        String op = m.group(1), result = "ok";
        switch (op) {
            case "get_session": {
                result = token("sess-");
                smsSessions.put(result, new ConcurrentHashMap<>());
                break;
            }
            case "send_sms": {
                Map<String, String> s = smsSessions.get(String.valueOf(elementText(body, "s_id")));
                String phone = String.valueOf(elementText(body, "phone")).replaceAll("[^0-9]", "");
                if (s == null) return fault(3, "session expired");
                if (phone.length() < 10 || phone.length() > 11) return fault(4, "wrong phone");
                if (user("ctn", phone.length() == 10 ? "7" + phone : phone) != null) return fault(5, "already registered");
                s.put("phone", phone.length() == 10 ? "7" + phone : phone);
                s.put("code", str(services, "smsCode"));
                break;
            }
            case "create_contract": {
                Map<String, String> s = smsSessions.get(String.valueOf(elementText(body, "s_id")));
                if (s == null || !s.containsKey("phone")) return fault(3, "session expired");
                if (!s.get("code").equals(elementText(body, "sms_code"))) return fault(10, "wrong sms code");
                String mail = elementText(body, "e_mail"), pwd = elementText(body, "password");
                if (mail == null || !mail.contains("@")) return fault(6, "wrong e-mail");
                if (pwd == null || pwd.length() < 6) return fault(12, "bad password");
                JsonObject u = new JsonObject();
                u.addProperty("login", s.get("phone"));
                u.addProperty("password", pwd);
                u.addProperty("status", "ok");
                u.addProperty("userType", "Mobile");
                u.addProperty("countryCode", "RU");
                u.addProperty("deviceLimit", 1);
                u.addProperty("deviceName", elementText(body, "user_name"));
                u.addProperty("ctn", s.get("phone"));
                u.addProperty("email", mail);
                u.add("packets", new JsonArray());
                synchronized (OperatorServer.class) {
                    users.getAsJsonArray("users").add(u);
                }
                subscriptions.put(s.get("phone"), ConcurrentHashMap.newKeySet());
                smsSessions.remove(elementText(body, "s_id"));
                break;
            }
            default: { // recovery_password
                String ctn = elementText(body, "ctn"), mail = elementText(body, "email"), phone = elementText(body, "phone");
                if (phone != null && (phone = phone.replaceAll("[^0-9]", "")).length() == 10) phone = "7" + phone;
                if (user("ctn", ctn) == null && user("email", mail) == null && user("ctn", phone) == null) return fault(4, "unknown subscriber");
            }
        }
        return xml(200, "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + op
                + "Response xmlns=\"http://inac.isp.example/ns0\"><" + op + "Result>" + esc(result) + "</" + op + "Result></" + op
                + "Response></soap:Body></soap:Envelope>");
    }

    static Res fault(int code, String text) {
        return xml(500, "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault><faultcode>soap:" + code
                + "</faultcode><faultstring>" + esc(text) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
    }

    // ---------------------------------------------------------------- Megogo proxy

    static JsonObject megogoVideo(JsonObject v, boolean info) {
        JsonObject o = v.deepCopy();
        int id = o.get("id").getAsInt();
        JsonObject img = new JsonObject();
        for (String k : new String[]{"small", "big", "original"}) img.addProperty(k, base + "images/megogo/" + id + "-" + k + ".png");
        o.add("image", img);
        if (!info) {
            for (String k : new String[]{"description", "quality", "age_limit", "people", "subtitles", "audio_list", "season_list"}) o.remove(k);
            return o;
        }
        for (JsonElement p : o.getAsJsonArray("people")) {
            JsonObject a = new JsonObject();
            for (String k : new String[]{"image_original", "image_130x2000", "image_185x185", "image_240x240", "image_360x360", "image_540x2000"})
                a.addProperty(k, base + "images/people/" + p.getAsJsonObject().get("id").getAsString() + ".png");
            p.getAsJsonObject().add("avatar", a);
        }
        JsonArray rec = new JsonArray();
        for (JsonElement e : megogo.getAsJsonArray("videos")) {
            JsonObject other = e.getAsJsonObject();
            if (other.get("id").getAsInt() != id && other.get("categories").equals(v.get("categories"))) rec.add(megogoVideo(other, false));
        }
        o.add("recommended_videos", rec);
        o.add("screenshots", new JsonArray());
        JsonArray seasons = o.has("season_list") ? o.getAsJsonArray("season_list") : new JsonArray();
        for (JsonElement s : seasons) for (JsonElement ep : s.getAsJsonObject().getAsJsonArray("episode_list")) episodeImages(ep.getAsJsonObject());
        o.add("season_list", seasons);
        return o;
    }

    static void episodeImages(JsonObject ep) {
        String id = ep.get("id").getAsString();
        ep.addProperty("image", base + "images/episodes/" + id + ".png");
        JsonObject imgs = new JsonObject();
        for (String k : new String[]{"image_800x450", "image_640x360", "image_162x100", "image_126x71", "image_115x120"}) imgs.addProperty(k, base + "images/episodes/" + id + "-" + k + ".png");
        ep.add("images", imgs);
    }

    static Res megogoOk(JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("result", "ok");
        r.addProperty("code", 0);
        r.addProperty("message", "");
        r.add("data", data);
        return json(r);
    }

    static Res megogoList(List<JsonObject> found, int offset, int limit) {
        JsonObject d = new JsonObject();
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, offset); i < found.size() && i < offset + limit; i++) list.add(megogoVideo(found.get(i), false));
        d.addProperty("limit", limit);
        d.addProperty("total", found.size());
        d.addProperty("offset", offset);
        d.add("video_list", list);
        return megogoOk(d);
    }

    static JsonObject megogoById(int id) {
        for (JsonElement e : megogo.getAsJsonArray("videos")) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    static Res megogoApi(Req q, String what) {
        int offset = Math.max(0, parse(q.param("offset"))), limit = q.param("limit") == null ? 20 : parse(q.param("limit"));
        switch (what) {
            case "configuration": {
                JsonObject d = new JsonObject();
                d.add("categories", megogo.get("categories"));
                d.add("genres", megogo.get("genres"));
                return megogoOk(d);
            }
            case "video": {
                int cat = parse(q.param("category_id"));
                Set<Integer> genres = new HashSet<>();
                if (q.param("genre") != null) for (String g : q.param("genre").split(",")) genres.add(parse(g.trim()));
                List<JsonObject> found = new ArrayList<>();
                for (JsonElement e : megogo.getAsJsonArray("videos")) {
                    JsonObject v = e.getAsJsonObject();
                    boolean inCat = cat < 0 || v.getAsJsonArray("categories").contains(new com.google.gson.JsonPrimitive(cat));
                    boolean inGenre = genres.isEmpty();
                    for (JsonElement g : v.getAsJsonArray("genres")) inGenre |= genres.contains(g.getAsInt());
                    if (inCat && inGenre) found.add(v);
                }
                if ("popular".equals(q.param("sort"))) found.sort(Comparator.comparing((JsonObject v) -> Double.parseDouble(str(v, "rating_kinopoisk"))).reversed());
                else if ("add".equals(q.param("sort"))) found.sort(Comparator.comparing((JsonObject v) -> v.get("id").getAsInt()).reversed());
                return megogoList(found, offset, limit);
            }
            case "search": {
                String text = String.valueOf(q.param("text")).toLowerCase(Locale.ROOT);
                List<JsonObject> found = new ArrayList<>();
                for (JsonElement e : megogo.getAsJsonArray("videos")) if (str(e.getAsJsonObject(), "title").toLowerCase(Locale.ROOT).contains(text)) found.add(e.getAsJsonObject());
                return megogoList(found, offset, limit);
            }
            case "video/info": {
                JsonObject v = megogoById(parse(q.param("id")));
                return v == null ? megogoError(404, "not-found") : megogoOk(megogoVideo(v, true));
            }
            case "video/episodes": {
                int id = parse(q.param("id"));
                for (JsonElement e : megogo.getAsJsonArray("videos")) {
                    JsonObject v = e.getAsJsonObject();
                    if (!v.has("season_list")) continue;
                    for (JsonElement s : v.getAsJsonArray("season_list")) {
                        if (s.getAsJsonObject().get("id").getAsInt() == id || v.get("id").getAsInt() == id) {
                            JsonArray eps = s.getAsJsonObject().getAsJsonArray("episode_list").deepCopy();
                            for (JsonElement ep : eps) episodeImages(ep.getAsJsonObject());
                            return megogoOk(eps);
                        }
                    }
                }
                return megogoOk(new JsonArray());
            }
            case "stream": {
                JsonObject u = ssoTokens.get(String.valueOf(q.header("X-SSO-Token")));
                int id = parse(q.param("video_id"));
                if (u == null) return megogoError(401, "bad-token");
                boolean subscribed = false;
                for (String s : subscriptions.getOrDefault(str(u, "login"), new HashSet<>())) {
                    JsonObject p = packetByStringId(s);
                    subscribed |= p != null && bool(p, "IsMegogo");
                }
                if (!subscribed) return megogoError(403, "not-subscribed");
                JsonObject v = megogoById(id);
                JsonObject d = new JsonObject();
                d.addProperty("src", base + "stream/megogo-" + id + ".mp4");
                d.addProperty("title", v == null ? "" : str(v, "title"));
                d.addProperty("video_id", id);
                return megogoOk(d);
            }
            default:
                return megogoError(404, "not-found");
        }
    }

    static Res megogoError(int code, String message) {
        return json("{\"result\":\"error\",\"code\":" + code + ",\"message\":\"" + message + "\"}");
    }

    // ---------------------------------------------------------------- Prosense proxy

    static JsonObject prosenseVideo(JsonObject v) {
        JsonObject o = v.deepCopy();
        String id = o.get("id").getAsString();
        o.addProperty("url", base + "stream/vr-" + id + ".mp4");
        o.addProperty("url30", base + "stream/vr-" + id + "-30.mp4");
        o.addProperty("poster", base + "images/prosense/" + id + ".png");
        o.addProperty("poster_lowres", base + "images/prosense/" + id + "-low.png");
        o.addProperty("back_url", base + "images/prosense/" + id + "-back.png");
        return o;
    }

    static Res prosenseApi(Req q, String what) {
        JsonObject r = new JsonObject(), d = new JsonObject();
        r.addProperty("url_onfail", sub(str(prosense, "url_onfail")));
        r.add("data", d);
        if (what.equals("all")) {
            int from = Math.max(0, parse(q.param("from"))), cnt = q.param("cnt") == null ? 100 : parse(q.param("cnt"));
            JsonArray list = new JsonArray();
            int i = 0;
            for (JsonElement e : prosense.getAsJsonArray("videos")) {
                JsonObject v = e.getAsJsonObject();
                // a live stream (type "stream") is listed under type=live
                if (q.param("type") != null && !q.param("type").isEmpty() && !q.param("type").equals("stream".equals(str(v, "type")) ? "live" : str(v, "type"))) continue;
                if (i++ >= from && list.size() < cnt) list.add(prosenseVideo(v));
            }
            d.add("videos", list);
            return json(r);
        }
        if (what.startsWith("video/")) {
            for (JsonElement e : prosense.getAsJsonArray("videos")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(what.substring(6))) {
                    d.add("video", prosenseVideo(e.getAsJsonObject()));
                    return json(r);
                }
            }
            return new Res(404, "application/json", GSON.toJson(r));
        }
        return new Res(404, "application/json", "{}");
    }
}
