/*
 * Stand-in for the app's REST backend (the server behind http://api.example/api/v1/ and the other hosts the app
 * names), which cannot be had here. A small HTTP server on the JDK's com.sun.net.httpserver, bound to 127.0.0.1,
 * that does the backend's work in memory from what the app sends (see Api and Store). The app reaches it through
 * the JVM proxy settings -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>; requests are routed on the path
 * /api/v1/... only. Each start loads fresh state from stubs/backend-data.json (relative to the working directory)
 * or from the file named by the system property backend.data.
 */
package backend;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    private final HttpServer server;
    private final ExecutorService executor;
    private final Api api;

    private Backend(HttpServer server, ExecutorService executor, Api api) {
        this.server = server;
        this.executor = executor;
        this.api = api;
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port) with fresh state from the data file. */
    public static Backend start(int port) throws IOException {
        Store store = Store.load(Paths.get(System.getProperty("backend.data", "stubs/backend-data.json")));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        Backend backend = new Backend(server, executor, new Api(store));
        server.createContext("/", backend::handle);
        server.setExecutor(executor);
        server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in listening on 127.0.0.1:" + backend.port());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = Req.read(ex);
            synchronized (api) {
                res = api.serve(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.json(500, Store.obj("message", "Server error: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body);
        }
    }

    /** An answer: status code, content type and body. */
    static class Res {
        final int code;
        final String type;
        final byte[] body;

        Res(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Res json(int code, JsonObject body) {
            return new Res(code, "application/json; charset=utf-8",
                    new GsonBuilder().disableHtmlEscaping().create().toJson(body).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An uploaded file part. */
    static class Part {
        final String name, filename, type;
        final byte[] bytes;

        Part(String name, String filename, String type, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** A parsed request: path segments after /api/v1/, query and form fields, file parts, Basic credentials. */
    static class Req {
        String method, host, authUser, authPass;
        List<String> segs = new ArrayList<>();
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();
        /** The authenticated user, set by Api. */
        JsonObject user;

        static Req read(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            int at = path == null ? -1 : path.indexOf("/api/v1/");
            if (at >= 0) {
                for (String s : path.substring(at + 8).split("/")) {
                    if (!s.isEmpty()) r.segs.add(s);
                }
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = ex.getRequestURI().getHost();
            r.host = host == null ? "api.example" : host;
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
                try {
                    String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
                    int colon = pair.indexOf(':');
                    r.authUser = colon < 0 ? pair : pair.substring(0, colon);
                    r.authPass = colon < 0 ? "" : pair.substring(colon + 1);
                } catch (IllegalArgumentException ignored) {
                    // not Base64: no credentials
                }
            }
            r.form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
                if (m.find()) r.multipart(body, m.group(1));
            } else if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                r.form(new String(body, StandardCharsets.UTF_8));
            }
            return r;
        }

        void add(String name, String value) {
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }

        /** key=value&... (a query string or an urlencoded body). */
        void form(String text) {
            if (text == null || text.isEmpty()) return;
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                add(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        void multipart(byte[] body, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
                int next = indexOf(body, delim, start);
                if (next < 0) break;
                int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
                int headEnd = indexOf(body, blank, start);
                if (headEnd >= 0 && headEnd <= end) {
                    String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                    byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
                    String name = attr(head, "name"), filename = attr(head, "filename");
                    if (filename == null) {
                        if (name != null) add(name, new String(content, StandardCharsets.UTF_8));
                    } else if (!filename.isEmpty() || content.length > 0) {
                        Matcher m = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(head);
                        files.add(new Part(name, filename, m.find() ? m.group(1) : null, content));
                    }
                }
                pos = next;
            }
        }

        private static String attr(String head, String key) {
            Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=(?:\"([^\"]*)\"|([^;\\s]*))").matcher(head);
            return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }

        String seg(int i) {
            return i < segs.size() ? segs.get(i) : "";
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        /** The first value of a field, trimmed; "" when absent. */
        String p(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() || v.get(0) == null ? "" : v.get(0).trim();
        }

        /** Every value of a repeated field such as "product_id[]", trimmed, in order. */
        List<String> all(String name) {
            List<String> out = new ArrayList<>();
            for (String v : params.getOrDefault(name, new ArrayList<>())) out.add(v == null ? "" : v.trim());
            return out;
        }
    }
}
