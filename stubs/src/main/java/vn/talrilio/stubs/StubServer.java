/*
 * Replacement for the app's hosted backend (auth, edge functions, realtime), written from the app's
 * calls (see the shared server spec). One port serves /auth/v1/*, /functions/v1/* and the realtime
 * WebSocket /realtime/v1/websocket; all state is in memory and lost on shutdown.
 *
 * In-process use: new StubServer(anonKey).start(port); lastCode(email); setDown(true); shutdown().
 * Stand-alone: mvn -q -pl stubs exec:java [-Dsentinel.supabaseUrl=.. -Dsentinel.supabaseAnonKey=..]; like the
 * app's build, it falls back to those keys in local.properties, then to http://127.0.0.1:54321 and local-anon-key.
 */
package vn.talrilio.stubs;

import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {
    private static final Logger MWS_LOG = Logger.getLogger(MockWebServer.class.getName());

    final String anonKey;
    final Auth auth = new Auth();
    final Realtime rt = new Realtime(this);
    final Fns fns = new Fns(this);
    private final MockWebServer mws = new MockWebServer();
    private ScheduledExecutorService sweeper;
    private volatile boolean down;
    private final Map<String, Long> replyDelays = new ConcurrentHashMap<>();

    public StubServer(String anonKey) {
        this.anonKey = anonKey;
        MWS_LOG.setLevel(Level.WARNING);
    }

    /** Listens on 127.0.0.1:port (0 = any free port). */
    public void start(int port) throws IOException {
        mws.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                return handle(r);
            }
        });
        mws.start(InetAddress.getByName("127.0.0.1"), port);
        sweeper = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "stub-sweeper");
            t.setDaemon(true);
            return t;
        });
        sweeper.scheduleWithFixedDelay(() -> {
            synchronized (this) {
                try {
                    fns.sweepAll();
                } catch (Exception e) { // Android's org.json (under Robolectric) throws a checked JSONException
                    e.printStackTrace();
                }
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    public int port() {
        return mws.getPort();
    }

    /** The last code e-mailed to this address, or null. */
    public synchronized String lastCode(String email) {
        return auth.lastCodes.get(email.trim().toLowerCase());
    }

    /** While down, function calls and realtime connections fail with 503 and open sockets are closed. */
    public void setDown(boolean down) {
        this.down = down;
        if (down) rt.closeAll();
    }

    /** Holds back the reply to function fn by millis (0: none), as a slow network would; realtime is not held. */
    public void setReplyDelay(String fn, long millis) {
        replyDelays.put(fn, millis);
    }

    /** Seconds an approved proposal waits before it takes effect (default 60). */
    public synchronized void setSafetyDelaySeconds(long seconds) {
        fns.safetyDelay = seconds;
    }

    public void shutdown() {
        if (sweeper != null) sweeper.shutdownNow();
        rt.closeAll();
        try {
            mws.shutdown();
        } catch (IOException ignored) {
        }
    }

    private MockResponse handle(RecordedRequest r) {
        try {
            while (mws.takeRequest(0, TimeUnit.MILLISECONDS) != null) { } // keep the recorded-request queue empty
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        HttpUrl url = r.getRequestUrl();
        String path = url == null ? "" : url.encodedPath();
        try {
            if (path.equals("/realtime/v1/websocket")) {
                if (!anonKey.equals(url.queryParameter("apikey"))) return json(401, new JSONObject().put("message", "Invalid API key"));
                if (down) return json(503, new JSONObject().put("message", "Service unavailable"));
                return new MockResponse().withWebSocketUpgrade(rt.new Sock());
            }
            if (!"POST".equals(r.getMethod())) return json(405, new JSONObject().put("message", "Method not allowed"));
            if (!anonKey.equals(r.getHeader("apikey"))) return json(401, new JSONObject().put("message", "Invalid API key"));
            byte[] raw = r.getBody().readByteArray();
            String text = new String(raw, StandardCharsets.UTF_8);
            JSONObject body;
            try {
                body = text.isBlank() ? new JSONObject() : new JSONObject(text);
            } catch (JSONException e) {
                throw Wire.bad("Dữ liệu gửi lên không phải JSON");
            }
            String auth = r.getHeader("Authorization");
            String bearer = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
            if (path.startsWith("/auth/v1/")) {
                synchronized (this) {
                    return json(200, this.auth.handle(path.substring("/auth/v1/".length()), url, body, bearer));
                }
            }
            if (path.startsWith("/functions/v1/")) {
                if (down) return json(503, new JSONObject().put("message", "Service unavailable"));
                synchronized (this) {
                    Auth.User u = this.auth.user(bearer);
                    if (u == null) throw Wire.unauthorized();
                    String fn = path.substring("/functions/v1/".length());
                    return json(200, fns.call(fn, u, body, raw, r.getHeaders()))
                        .setHeadersDelay(replyDelays.getOrDefault(fn, 0L), TimeUnit.MILLISECONDS);
                }
            }
            return json(404, new JSONObject().put("message", "Not found"));
        } catch (Wire.Fail f) {
            return json(f.status, f.body());
        } catch (Auth.GoTrueFail f) {
            return json(f.status, f.body);
        } catch (JSONException e) {
            return json(400, Wire.bad("Dữ liệu gửi lên thiếu hoặc sai: " + e.getMessage()).body());
        } catch (Exception e) {
            e.printStackTrace();
            return json(500, new Wire.Fail(500, "internal", "Lỗi máy chủ", null).body());
        }
    }

    private static MockResponse json(int status, JSONObject body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json")
            .setBody(body.toString());
    }

    public static void main(String[] args) throws Exception {
        Properties local = new Properties();
        for (String f : new String[]{"local.properties", "../local.properties"}) {
            if (Files.exists(Path.of(f))) {
                try (Reader r = Files.newBufferedReader(Path.of(f))) {
                    local.load(r);
                }
                break;
            }
        }
        URI u = URI.create(System.getProperty("sentinel.supabaseUrl", local.getProperty("sentinel.supabaseUrl", "http://127.0.0.1:54321")));
        String key = System.getProperty("sentinel.supabaseAnonKey", local.getProperty("sentinel.supabaseAnonKey", "local-anon-key"));
        StubServer s = new StubServer(key);
        s.start(u.getPort() > 0 ? u.getPort() : 54321);
        System.out.println("stub backend on http://127.0.0.1:" + s.port() + " (anon key " + key + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(s::shutdown));
        Thread.currentThread().join();
    }
}
