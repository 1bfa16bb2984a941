/*
 * Replacement for the app's hosted backend (auth, edge functions, realtime), written from the app's
 * calls: the realtime socket (Phoenix v1 JSON frames). A socket joins "realtime:circle:<id>" with an
 * access_token (or phx_join) frame carrying a valid JWT of an active member; it then receives every
 * change record of that circle as a postgres_changes frame.
 */
package vn.talrilio.stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import org.json.JSONObject;

final class Realtime {
    private final StubServer srv;
    private final Map<String, Set<Sock>> subs = new HashMap<>();
    private final Set<Sock> all = new HashSet<>();

    Realtime(StubServer srv) {
        this.srv = srv;
    }

    final class Sock extends WebSocketListener {
        WebSocket ws;
        String uid;
        final Set<String> circles = new HashSet<>();

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (srv) {
                ws = webSocket;
                all.add(this);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            synchronized (srv) {
                JSONObject f;
                try {
                    f = new JSONObject(text);
                } catch (Exception e) {
                    return;
                }
                String topic = f.optString("topic"), event = f.optString("event");
                switch (event) {
                    case "heartbeat" -> reply(topic, f, "ok");
                    case "phx_leave" -> {
                        leave(circleOf(topic));
                        reply(topic, f, "ok");
                    }
                    case "access_token", "phx_join" -> {
                        JSONObject p = f.optJSONObject("payload");
                        Auth.User u = srv.auth.user(p == null ? null : p.optString("access_token", null));
                        String cid = circleOf(topic);
                        if (u == null || cid == null || srv.fns.activeMember(cid, u.id) == null
                                || (uid != null && !uid.equals(u.id))) {
                            reply(topic, f, "error");
                            webSocket.close(4001, "unauthorized");
                            return;
                        }
                        uid = u.id;
                        circles.add(cid);
                        subs.computeIfAbsent(cid, k -> new HashSet<>()).add(this);
                        reply(topic, f, "ok");
                    }
                    default -> { }
                }
            }
        }

        private void reply(String topic, JSONObject f, String status) {
            JSONObject out = new JSONObject().put("topic", topic).put("event", "phx_reply")
                .put("payload", new JSONObject().put("status", status).put("response", new JSONObject()))
                .put("ref", f.opt("ref") == null ? JSONObject.NULL : f.opt("ref"));
            if (f.has("join_ref")) out.put("join_ref", f.get("join_ref"));
            ws.send(out.toString());
        }

        private void leave(String cid) {
            if (cid == null || !circles.remove(cid)) return;
            Set<Sock> s = subs.get(cid);
            if (s != null) s.remove(this);
            if (uid != null && (s == null || s.stream().noneMatch(o -> uid.equals(o.uid)))) srv.fns.socketGone(cid, uid);
        }

        private void gone() {
            synchronized (srv) {
                all.remove(this);
                for (String cid : new ArrayList<>(circles)) leave(cid);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            gone();
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            gone();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            gone();
        }
    }

    private static String circleOf(String topic) {
        if (topic == null || !topic.startsWith("realtime:")) return null;
        String t = topic.substring("realtime:".length());
        return t.startsWith("circle:") ? t.substring("circle:".length()) : t;
    }

    /** Sends a change record to every socket joined to the circle, except those of exceptUid. */
    void emit(String cid, JSONObject record, String exceptUid) {
        Set<Sock> s = subs.get(cid);
        if (s == null || s.isEmpty()) return;
        String frame = new JSONObject().put("topic", "realtime:circle:" + cid).put("event", "postgres_changes")
            .put("ref", JSONObject.NULL).put("payload", new JSONObject().put("data", new JSONObject()
                .put("type", "INSERT").put("table", "circle_events").put("commit_timestamp", Wire.now())
                .put("record", record))).toString();
        for (Sock k : s) if (exceptUid == null || !exceptUid.equals(k.uid)) k.ws.send(frame);
    }

    /** Stops streaming a circle to a user who is no longer in it. */
    void drop(String cid, String uid) {
        Set<Sock> s = subs.get(cid);
        if (s == null) return;
        List<Sock> gone = s.stream().filter(k -> uid.equals(k.uid)).toList();
        for (Sock k : gone) {
            s.remove(k);
            k.circles.remove(cid);
        }
    }

    void closeAll() {
        synchronized (srv) {
            for (Sock k : new ArrayList<>(all)) k.ws.close(1001, "server down");
        }
    }
}
