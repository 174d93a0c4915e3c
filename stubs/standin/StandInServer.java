// Stand-in for all of the app's remote servers (portal, invoice, user center, profile, update and
// messaging hosts): one HTTP server on loopback, with routes added by AccountStandIn, HomeStandIn
// and MessagingStandIn. start() points the app's host settings (System properties) at it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StandInServer {
    private static StandInServer instance;
    public final String baseUrl;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, Reply> files = new ConcurrentHashMap<>();

    public interface Handler {
        Reply handle(Request r) throws Exception;
    }

    public static final class Request {
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        Request(String path) {
            this.path = path;
        }

        public String param(String k) {
            return params.get(k);
        }
    }

    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public static Reply text(String body) {
        return new Reply(200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply json(String body) {
        return new Reply(200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(byte[] data, String contentType) {
        return new Reply(200, contentType, data);
    }

    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            for (String k : new String[]{"serverHost", "fpdkHost", "viewHost", "webBaseUrl", "userCenterBaseUrl", "updateHost"}) {
                System.setProperty("guishui." + k, instance.baseUrl);
            }
            AccountStandIn.install(instance);
            HomeStandIn.install(instance);
            MessagingStandIn.install(instance);
        }
        return instance;
    }

    private StandInServer() throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        HttpServer server = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        baseUrl = "http://" + lo.getHostAddress() + ":" + server.getAddress().getPort() + "/";
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        server.start();
    }

    public void route(String path, Handler h) {
        routes.put(path, h);
    }

    public String store(String name, byte[] data, String contentType) {
        files.put(name, bytes(data, contentType));
        return baseUrl + "files/" + name;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Reply reply;
        try {
            Handler h = routes.get(path);
            if (path.startsWith("/files/")) {
                reply = files.get(path.substring(7));
            } else {
                reply = h == null ? null : h.handle(parse(ex, path));
            }
            if (reply == null) reply = new Reply(404, "text/plain", new byte[0]);
        } catch (Exception e) {
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    // Query fields and form bodies ("&k=v…", as PostRequest writes them) are URL-decoded.
    private static Request parse(HttpExchange ex, String path) throws IOException {
        Request r = new Request(path);
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) r.params.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("multipart/form-data")) {
            parseMultipart(r, body, type.substring(type.indexOf("boundary=") + 9));
        } else {
            for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) r.params.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return r;
    }

    // Each part: "--boundary", headers (Content-Disposition, Content-Type, Content-Length), blank line, data, CRLF.
    private static void parseMultipart(Request r, byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = text.indexOf(delim);
        while (pos >= 0 && !text.startsWith("--", pos + delim.length())) {
            int headEnd = text.indexOf("\r\n\r\n", pos);
            if (headEnd < 0) break;
            String head = text.substring(pos + delim.length(), headEnd);
            int start = headEnd + 4, end;
            String len = header(head, "Content-Length: ", "\r\n");
            if (len != null) {
                end = start + Integer.parseInt(len.trim());
            } else {
                end = text.indexOf("\r\n" + delim, start);
            }
            String name = header(head, "name=\"", "\"");
            byte[] data = java.util.Arrays.copyOfRange(body, start, end);
            if (head.contains("filename=\"")) {
                r.files.put(name, data);
            } else if (name != null) {
                r.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = text.indexOf(delim, end);
        }
    }

    private static String header(String head, String from, String to) {
        int i = head.indexOf(from);
        if (i < 0) return null;
        int j = head.indexOf(to, i + from.length());
        return head.substring(i + from.length(), j < 0 ? head.length() : j);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
