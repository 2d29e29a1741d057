// Stands in for the web servers' HTTP layer (used by OperatorServer and SetTopBox): a minimal
// HTTP/1.1 server on a loopback port. It writes header names exactly as given (the app looks
// headers up case-sensitively, and com.sun.net.httpserver rewrites their case), always sets
// Content-Length and closes the connection after each reply.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

final class MiniHttp {

    static final class Req {
        String method, path, query = "";
        byte[] body = new byte[0];
        final Map<String, String> headers = new HashMap<>();      // names in lower case
        final Map<String, List<String>> params = new LinkedHashMap<>();

        String header(String name) { return headers.get(name.toLowerCase(Locale.ROOT)); }
        String param(String name) { List<String> v = params.get(name); return v == null ? null : v.get(0); }
        List<String> params(String name) { return params.getOrDefault(name, new ArrayList<>()); }
        String text() { return new String(body, StandardCharsets.UTF_8); }
    }

    static final class Res {
        int status = 200;
        String type = "text/plain; charset=utf-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        Res(int status, String type, String body) { this(status, type, body.getBytes(StandardCharsets.UTF_8)); }
        Res header(String name, String value) { headers.put(name, value); return this; }
    }

    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in-http"); t.setDaemon(true); return t; });

    MiniHttp(int port, Function<Req, Res> handler) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    pool.execute(() -> serve(s, handler));
                } catch (IOException e) {
                    // closed
                }
            }
        }, "stand-in-accept");
        accept.setDaemon(true);
        accept.start();
    }

    int port() { return socket.getLocalPort(); }

    void close() {
        try { socket.close(); } catch (IOException e) { }
        pool.shutdownNow();
    }

    private static void serve(Socket s, Function<Req, Res> handler) {
        try (Socket sock = s) {
            InputStream in = sock.getInputStream();
            String line = readLine(in);
            if (line == null || line.isEmpty()) return;
            String[] parts = line.split(" ");
            Req q = new Req();
            q.method = parts[0];
            String target = parts.length > 1 ? parts[1] : "/";
            if (target.startsWith("http")) target = target.substring(target.indexOf('/', target.indexOf("//") + 2));
            int qm = target.indexOf('?');
            q.path = qm < 0 ? target : target.substring(0, qm);
            if (qm >= 0) q.query = target.substring(qm + 1);
            for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                int c = h.indexOf(':');
                if (c > 0) q.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
            }
            String len = q.header("Content-Length");
            if (len != null) q.body = in.readNBytes(Integer.parseInt(len));
            else if ("chunked".equalsIgnoreCase(q.header("Transfer-Encoding"))) q.body = readChunked(in);
            parseParams(q.query, q.params);
            Res r;
            try {
                r = handler.apply(q);
            } catch (RuntimeException e) {
                e.printStackTrace();
                r = new Res(500, "text/plain", "internal error: " + e);
            }
            StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(r.status).append(' ').append(r.status < 400 ? "OK" : "Error").append("\r\n");
            sb.append("Content-Type: ").append(r.type).append("\r\n");
            sb.append("Content-Length: ").append(r.body.length).append("\r\n");
            sb.append("Connection: close\r\n");
            for (Map.Entry<String, String> e : r.headers.entrySet()) sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
            sb.append("\r\n");
            OutputStream out = sock.getOutputStream();
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            if (!"HEAD".equals(q.method)) out.write(r.body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // client went away
        }
    }

    static void parseParams(String query, Map<String, List<String>> into) {
        if (query == null || query.isEmpty()) return;
        for (String kv : query.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = decode(eq < 0 ? kv : kv.substring(0, eq)), v = eq < 0 ? "" : decode(kv.substring(eq + 1));
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
        return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) b.write(in.readNBytes(n));
        readLine(in);
        return b.toByteArray();
    }
}
