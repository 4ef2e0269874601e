package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the servers that the app names (report.example, speech-api.example,
 * speech.example, speech.vendor.example, api.test.app.i.vendor.example and the hosts that later
 * parts add). They can't be reached from
 * here, so this small HTTP server on 127.0.0.1 takes their requests through the JVM's
 * http.proxyHost/http.proxyPort setting and answers each host and path the way the code reads
 * the answers. It does no real work of those services: what it can't judge (the verdict on an
 * answer, what was spoken) is set by whoever runs it. Every request is recorded so that a runner can see what
 * arrived.
 */
public final class StubServer {

    /** One request as it arrived. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String host, String path, String query,
                Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** An answer: status and body. */
    public interface Route {
        Object[] answer(Request request) throws IOException;
    }

    private static HttpServer server;
    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static final List<Request> REQUESTS = new ArrayList<>();
    private static volatile String verdictCode = "OK";
    private static volatile int verdictStatus = 200;
    private static volatile String spokenText = null;
    private static volatile int speechStatus = 200;

    private StubServer() {
    }

    /** Starts the server on the port that http.proxyPort names (once per JVM). */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        int port = Integer.parseInt(System.getProperty("http.proxyPort", "18080"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", StubServer::handle);
        server.start();

        route("report.example", "/mapp/stat/report", r -> ok("{\"code\":\"OK\"}"));
        route("speech-api.example", "/query", r -> new Object[]{verdictStatus, "{\"code\":\"" + verdictCode
                + "\",\"message\":\"\",\"data\":{\"rid\":\"" + formValue(r.bodyText(), "rid") + "\",\"ident\":\"0\"}}"});
        // The recognition server can't recognise speech: its final answer carries what the runner
        // says was spoken, or no content when nothing was said.
        route("speech.example", "/index.cgi", r -> {
            int sequenceNo = Integer.parseInt(formValue(r.query, "sequence_no"));
            if (sequenceNo >= 0) {
                return new Object[]{speechStatus, "{\"status\":1,\"message\":\"\",\"amount\":0}"};
            }
            String text = spokenText;
            return new Object[]{speechStatus, text == null
                    ? "{\"status\":2,\"message\":\"\",\"amount\":0}"
                    : "{\"status\":2,\"message\":\"\",\"amount\":1,\"content\":[\"" + text + "\"]}"};
        });
        route("speech.vendor.example", "/index.cgi", r -> ok(""));
        route("api.test.app.i.vendor.example", "/list/essential",
                r -> ok("<html><body>essential list " + r.query + "</body></html>"));
    }

    /** Adds or replaces the answer for a host and path. */
    public static synchronized void route(String host, String path, Route route) {
        ROUTES.put(host + path, route);
    }

    /** The verdict server's next answers: "OK" for a right answer, another code for a wrong one. */
    public static void setVerdictCode(String code) {
        verdictCode = code;
    }

    /** The HTTP status of the verdict server's next answers. */
    public static void setVerdictStatus(int status) {
        verdictStatus = status;
    }

    /** What the player said, for the recognition server's final answers; null for nothing. */
    public static void setSpokenText(String text) {
        spokenText = text;
    }

    /** The HTTP status that the recognition server answers with. */
    public static void setSpeechStatus(int status) {
        speechStatus = status;
    }

    public static Object[] ok(String body) {
        return new Object[]{200, body};
    }

    /** The requests that arrived so far, oldest first. */
    public static synchronized List<Request> requests() {
        return new ArrayList<>(REQUESTS);
    }

    public static synchronized void clearRequests() {
        REQUESTS.clear();
    }

    /** The value of name in a form or query string, decoded, or null. */
    public static String formValue(String form, String name) {
        if (form == null) {
            return null;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.contains(":") && uri.getHost() == null) {
            host = host.substring(0, host.indexOf(':'));
        }
        if (uri.getPort() > 0 && uri.getPort() != 80) {
            host = host + ":" + uri.getPort();
        }
        Request request = new Request(exchange.getRequestMethod(), host, uri.getPath(), uri.getRawQuery(),
                new HashMap<>(exchange.getRequestHeaders()), readAll(exchange.getRequestBody()));
        Route route;
        synchronized (StubServer.class) {
            REQUESTS.add(request);
            route = ROUTES.get(host + uri.getPath());
        }
        Object[] answer = route == null ? new Object[]{404, "not found"} : route.answer(request);
        byte[] out = answer[1] instanceof byte[] ? (byte[]) answer[1]
                : String.valueOf(answer[1]).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders((Integer) answer[0], out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
