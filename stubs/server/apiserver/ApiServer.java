// Stand-in for the app's API server: the HTTP server on 127.0.0.1 (POST /api forms and uploads, GET pages, pictures and the APK).
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Usage: java -cp classes apiserver.ApiServer [port] [dataFile] [logFile] [stdin]
 * (defaults 9066, stubs/server/data.txt, apiserver.log). Each request and each SMS code goes to stdout and the log.
 * With "stdin" the server exits when its standard input ends, e.g. when the process that started it dies.
 */
public final class ApiServer {
    final int port;
    final Media media;
    private final Api api;
    private final Store store;
    private final PrintWriter log;
    private HttpServer http;

    ApiServer(int port, Data data, Path logFile) throws IOException {
        this.port = port;
        this.store = new Store(data);
        this.media = new Media(this, data);
        this.api = new Api(this, store);
        this.log = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile.toFile(), true), StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9066;
        start(port, Path.of(args.length > 1 ? args[1] : "stubs/server/data.txt"),
                Path.of(args.length > 2 ? args[2] : "apiserver.log"));
        if (args.length > 3 && args[3].equals("stdin")) {
            while (System.in.read() != -1) {
                // nothing to read: wait for the end
            }
            System.exit(0);
        }
    }

    /** Starts a server in this process (also usable from tests); stop() ends it. */
    public static ApiServer start(int port, Path dataFile, Path logFile) throws IOException {
        ApiServer server = new ApiServer(port, Data.load(dataFile), logFile);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.setExecutor(Executors.newFixedThreadPool(4));
        server.http.start();
        server.log("START http://127.0.0.1:" + port + " data=" + dataFile + " methods=" + server.api.methodNames().size());
        return server;
    }

    public void stop() {
        http.stop(0);
        ((ExecutorService) http.getExecutor()).shutdown();
        log.close();
    }

    String url(String path) {
        return "http://127.0.0.1:" + port + path;
    }

    synchronized void log(String line) {
        System.out.println(line);
        log.println(line);
        log.flush();
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        try {
            if (method.equals("POST") && path.equals("/api")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                Api.Req req = type != null && type.toLowerCase().startsWith("multipart/form-data")
                        ? Multipart.parse(body, type)
                        : new Api.Req(form(new String(body, StandardCharsets.UTF_8)), Map.of());
                Map<String, Object> reply;
                synchronized (store) {
                    reply = api.call(req);
                }
                log(method + " " + path + " " + req.p("nns_method") + " -> " + reply.get("status")
                        + (reply.get("msg").equals("") ? "" : " " + reply.get("msg")));
                send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8), null);
            } else if (method.equals("POST") && path.endsWith("callback")) {
                log(method + " " + path);
                send(ex, 200, "text/plain", "success".getBytes(StandardCharsets.UTF_8), null);
            } else if (method.equals("GET") || method.equals("HEAD")) {
                Media.Reply r = media.reply(path, ex.getRequestHeaders().getFirst("Range"));
                log(method + " " + path + " -> " + (r == null ? 404 : r.status));
                if (r == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
                else send(ex, r.status, r.type, r.body, r.range);
            } else {
                log(method + " " + path + " -> 405");
                send(ex, 405, "text/plain", new byte[0], null);
            }
        } catch (RuntimeException e) {
            log(method + " " + path + " -> 500 " + e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, String range) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (range != null) ex.getResponseHeaders().set("Content-Range", range);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Decodes an application/x-www-form-urlencoded body (UTF-8). */
    static Map<String, String> form(String body) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                m.put(k, v);
            }
        }
        return m;
    }
}
