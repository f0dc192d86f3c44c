// Stand-in for the app's hospital backend (not the real service): a small HTTP server that answers the app's
// paths from seed.json and from what the app sends, kept in memory.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * The server core: one handler per path in a dispatch table, the {errCode, errMsg, data} envelope, tokens.
 * Every path lives under {@link #BASE}; paths under /app/ (but /app/token) need a token /app/token handed out.
 */
public class StubServer {

    public static final String BASE = "/records-webapp";

    /** One path's work: returns the reply's data (or a {@link Raw} file), or throws {@link Fail}. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A reply with a non-zero errCode. */
    public static class Fail extends RuntimeException {
        final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A file reply (page, picture, download) instead of the envelope. */
    public static class Raw {
        final String type;
        final byte[] bytes;

        public Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** One request as it reached the server, and the errCode it got. */
    public static class Call {
        public final String method, path, version, body;
        public final Map<String, String> params = new HashMap<>();
        public volatile int errCode;
        final String host;

        Call(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            String p = ex.getRequestURI().getPath();
            path = p.startsWith(BASE) ? p.substring(BASE.length()) : p;
            String v = ex.getRequestHeaders().getFirst("api-version");
            version = v == null ? "" : v;
            host = ex.getRequestHeaders().getFirst("Host");
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        }

        /** A query parameter, "" when absent. */
        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** The JSON body of a POST. */
        public JSONObject json() {
            return JSON.parseObject(body);
        }

        /** This server's address as the caller reached it, e.g. http://127.0.0.1:8080/records-webapp. */
        public String base() {
            return "http://" + host + BASE;
        }
    }

    public final JSONObject seed;
    /** The accounts, their members and cards. */
    public final Accounts accounts;
    /** The members' visits, their documents and the doctors. */
    public final Records records;
    /** Every call that reached the server, in order. */
    public final List<Call> calls = new CopyOnWriteArrayList<>();
    /** How long a token from /app/token stays valid, in ms. */
    public volatile long tokenLifetime = 2 * 60 * 60 * 1000L;
    /** Prints each call (the stand-alone run). */
    boolean log;

    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<String, Handler> paths = new HashMap<>();
    private HttpServer http;

    public StubServer(String seedFile) throws IOException {
        seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
        on("/app/token", call -> {
            JSONObject data = new JSONObject();
            data.put("token", newToken());
            return data;
        });
        accounts = new Accounts(seed);
        records = new Records(seed, accounts);
        SystemPaths.register(this);
        DictPaths.register(this);
        Accounts.register(this);
        DrugPaths.register(this);
        HealthPaths.register(this);
        CardPaths.register(this);
        FeedbackPaths.register(this);
        Records.register(this);
        UserPaths.register(this);
        HomePaths.register(this);
        AccountPaths.register(this);
        SharePaths.register(this);
        DocPaths.register(this);
        DicomPaths.register(this);
        ExamPaths.register(this);
        MessagePaths.register(this);
        VisitPaths.register(this);
    }

    /** Adds a path (without BASE); "path##1.2.0" serves only requests with that api-version. */
    public void on(String path, Handler handler) {
        paths.put(path, handler);
    }

    /** Starts on the port (0: any free one) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** How many calls reached the path. */
    public int count(String path) {
        int n = 0;
        for (Call call : calls) {
            if (call.path.equals(path)) {
                n++;
            }
        }
        return n;
    }

    /** The last call that reached the path, or null. */
    public Call last(String path) {
        Call last = null;
        for (Call call : calls) {
            last = call.path.equals(path) ? call : last;
        }
        return last;
    }

    /** Hands out a token, valid for tokenLifetime. */
    public String newToken() {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, System.currentTimeMillis());
        return token;
    }

    private boolean knownToken(String token) {
        Long issued = tokens.get(token);
        return issued != null && System.currentTimeMillis() - issued < tokenLifetime;
    }

    private void serve(HttpExchange ex) throws IOException {
        Call call = new Call(ex);
        calls.add(call);
        Object data;
        String errMsg = "成功";
        try {
            Handler handler = paths.get(call.path + "##" + call.version);
            if (handler == null) {
                handler = paths.get(call.path);
            }
            if (handler == null) {
                throw new Fail(404, "没有这个接口：" + call.path);
            }
            if (call.path.startsWith("/app/") && !call.path.equals("/app/token") && !knownToken(call.param("token"))) {
                throw new Fail(3, "token无效");
            }
            data = handler.handle(call);
        } catch (Fail f) {
            call.errCode = f.code;
            errMsg = f.getMessage();
            data = null;
        } catch (Exception e) {
            e.printStackTrace();
            call.errCode = 998;
            errMsg = String.valueOf(e);
            data = null;
        }
        if (log) {
            System.out.println(call.method + " " + call.path + " " + call.params + " -> " + call.errCode);
        }
        if (data instanceof Raw) {
            send(ex, ((Raw) data).type, ((Raw) data).bytes);
            return;
        }
        JSONObject reply = new JSONObject(true);
        reply.put("errCode", call.errCode);
        reply.put("errMsg", errMsg);
        // data travels as JSON text, which the app's BaseEntry reads into its String field
        reply.put("data", data == null || data instanceof String ? data : JSON.toJSONString(data));
        send(ex, "application/json;charset=UTF-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Stand-alone run: java ... stubserver.StubServer [port [seed.json]]. */
    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 1 ? args[1] : "stubs/server/seed.json");
        server.log = true;
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub backend (a stand-in for the hospital backend) at http://127.0.0.1:" + port + BASE);
    }
}
