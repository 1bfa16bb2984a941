/*
 * Replacement for the app's hosted backend (auth, edge functions, realtime), written from the app's
 * calls: the edge functions (POST /functions/v1/<name>) over in-memory circles. Every state change
 * is pushed to the circle's realtime sockets as a change record; membership and device changes are
 * appended to the circle's hash chain (see Ledger).
 */
package vn.talrilio.stubs;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import okhttp3.Headers;
import org.json.JSONArray;
import org.json.JSONObject;
import vn.talrilio.stubs.Wire.Fail;

import static vn.talrilio.stubs.Wire.bad;
import static vn.talrilio.stubs.Wire.conflict;
import static vn.talrilio.stubs.Wire.forbidden;
import static vn.talrilio.stubs.Wire.notFound;
import static vn.talrilio.stubs.Wire.now;
import static vn.talrilio.stubs.Wire.opt;
import static vn.talrilio.stubs.Wire.past;
import static vn.talrilio.stubs.Wire.req;

final class Fns {
    static final Set<String> UNSIGNED = Set.of("profile-get", "profile-upsert", "my-circles", "circle-create",
        "circle-join", "circle-join-code", "device-link-request", "device-recover-solo", "lm-analyze", "link-analyze");
    static final Set<String> AGE_BANDS = Set.of("under_18", "18_34", "35_54", "55_plus");
    static final Set<String> PRESENCE = Set.of("online", "offline", "busy", "sleeping", "driving");
    static final Set<String> CHANNELS = Set.of("sms", "zalo", "messenger", "telegram", "call", "app_install", "link", "system");
    static final Set<String> KINDS = Set.of("message", "call", "install", "gate", "user_report");
    static final Set<String> PROPOSAL_KINDS = Set.of("add_device", "recover_member", "remove_member", "change_role");
    static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    static final String CONFIRM_DELETE = "XOA_TAI_KHOAN";

    static final class Circle {
        final String id = Wire.id(), name, createdAt = now();
        String joinCode;
        final Ledger.Chain chain;
        final Map<String, JSONObject> members = new LinkedHashMap<>(), devices = new LinkedHashMap<>(),
            presence = new LinkedHashMap<>(), journeys = new LinkedHashMap<>(), alerts = new LinkedHashMap<>(),
            verifies = new LinkedHashMap<>(), proposals = new LinkedHashMap<>(), incidents = new LinkedHashMap<>();
        final List<JSONObject> events = new ArrayList<>();
        final Map<String, Map<String, String>> votes = new HashMap<>();
        final Set<String> applied = new HashSet<>(), duressJourneys = new HashSet<>();

        Circle(String name) {
            this.name = name;
            chain = new Ledger.Chain(id, Ledger.genesis(id, name, createdAt));
        }
    }

    private record Call(Auth.User u, JSONObject b, JSONObject dev) {}

    private final StubServer srv;
    final Map<String, Circle> circles = new LinkedHashMap<>();
    private final Map<String, JSONObject> links = new HashMap<>();
    long safetyDelay = 60;

    Fns(StubServer srv) {
        this.srv = srv;
    }

    JSONObject call(String fn, Auth.User u, JSONObject b, byte[] raw, Headers h) {
        Call k = new Call(u, b, UNSIGNED.contains(fn) ? null : signedDevice(fn, u, raw, h));
        return switch (fn) {
            case "profile-get" -> new JSONObject().put("profile", u.profile == null ? JSONObject.NULL : u.profile);
            case "profile-upsert" -> profileUpsert(k);
            case "my-circles" -> myCircles(k);
            case "data-export" -> new JSONObject().put("email", k.u.email)
                .put("profile", u.profile == null ? JSONObject.NULL : u.profile).put("memberships", myCircles(k).getJSONArray("memberships"));
            case "circle-create" -> circleCreate(k);
            case "circle-join-code" -> circleJoin(k);
            case "member-approve", "approve-member" -> memberApprove(k);
            case "circle-leave" -> {
                Circle c = circle(b.optString("circle_id"));
                JSONObject m = memberOf(c, u.id);
                if (m == null) throw forbidden("not_member", "Bạn không ở trong gia đình này");
                removeMember(c, m, "active".equals(m.optString("status")));
                yield new JSONObject();
            }
            case "account-delete" -> {
                if (!CONFIRM_DELETE.equals(b.optString("confirm"))) throw bad("Chuỗi xác nhận xoá tài khoản không đúng");
                for (Circle c : new ArrayList<>(circles.values())) {
                    JSONObject m = memberOf(c, u.id);
                    if (m != null) removeMember(c, m, "active".equals(m.optString("status")));
                }
                srv.auth.delete(u);
                yield new JSONObject();
            }
            case "circle-snapshot" -> snapshot(k);
            case "journey-events" -> {
                Circle c = holding(x -> x.journeys, req(b, "journey_id"), "Không tìm thấy hành trình");
                me(c, k);
                JSONArray ev = new JSONArray();
                c.events.stream().filter(e -> b.getString("journey_id").equals(e.optString("journey_id")))
                    .sorted(Comparator.comparing(e -> e.getString("created_at"))).forEach(ev::put);
                yield new JSONObject().put("events", ev);
            }
            case "ledger-list" -> {
                Circle c = circle(b.optString("circle_id"));
                me(c, k);
                int from = b.optInt("from_seq", 0);
                JSONArray es = new JSONArray();
                c.chain.entries.stream().filter(e -> e.getInt("seq") >= from).forEach(es::put);
                yield new JSONObject().put("entries", es).put("genesis_hash", c.chain.genesis).put("head", c.chain.head());
            }
            case "circle-rotate-code" -> {
                Circle c = circle(b.optString("circle_id"));
                if (!manager(me(c, k))) throw forbidden("not_manager", "Chỉ người quản lý gia đình mới đổi được mã");
                c.joinCode = newJoinCode();
                yield new JSONObject().put("join_code", shownCode(c));
            }
            case "presence-set" -> {
                Circle c = circle(b.optString("circle_id"));
                JSONObject m = me(c, k);
                String st = req(b, "status");
                if (!PRESENCE.contains(st)) throw bad("Trạng thái không hợp lệ: " + st);
                JSONObject p = new JSONObject().put("member_id", m.getString("id")).put("status", st).put("updated_at", now());
                c.presence.put(m.getString("id"), p);
                emit(c, "presence.updated", "presence", p);
                yield new JSONObject().put("presence", p);
            }
            case "device-link-request" -> linkRequest(k);
            case "device-link-preview" -> linkPreview(k);
            case "device-link-approve" -> linkApprove(k);
            case "device-recover-solo" -> recoverSolo(k);
            case "proposal-create" -> proposalCreate(k);
            case "vote-cast" -> voteCast(k);
            case "member-update-tree" -> updateTree(k);
            case "alert-claim", "alert-resolve" -> alertAction(fn, k);
            case "verify-create" -> verifyCreate(k);
            case "verify-respond", "respond-verify" -> verifyRespond(k);
            case "incident-create" -> incidentCreate(k);
            case "incident-check" -> incidentCheck(k);
            case "duress-signal" -> {
                Circle c = circle(b.optString("circle_id"));
                JSONObject m = me(c, k);
                String name = m.getString("display_name");
                ingest(c, m, new JSONObject().put("channel", "system").put("kind", "gate")
                    .put("gates", new JSONArray().put("duress_signal")).put("client_score", 0.95)
                    .put("redacted_excerpt", name + " phát tín hiệu khẩn cấp"));
                srv.rt.emit(c.id, new JSONObject().put("type", "duress.raised").put("member_id", m.getString("id"))
                    .put("at", now()).put("context_vi", name + " đang cần giúp — có thể đang bị kèm cặp. Đừng nhắn tin, hãy gọi hoặc đến tận nơi."),
                    u.id);
                yield new JSONObject().put("ok", true);
            }
            case "event-ingest" -> {
                Circle c = circle(b.optString("circle_id"));
                JSONObject m = me(c, k);
                JSONArray batch = b.optJSONArray("events");
                if (batch == null) yield ingest(c, m, b);
                JSONArray out = new JSONArray();
                for (int i = 0; i < batch.length(); i++) out.put(ingest(c, m, batch.getJSONObject(i)));
                yield new JSONObject().put("results", out);
            }
            case "lm-analyze" -> {
                long t0 = System.currentTimeMillis();
                String text = req(b, "text");
                if (text.length() > 1500) text = text.substring(0, 1500);
                JSONObject a = Analyze.lm(text);
                yield new JSONObject().put("analysis", a.put("latency_ms", System.currentTimeMillis() - t0));
            }
            case "link-analyze" -> Analyze.link(req(b, "url"), opt(b, "display_text"));
            default -> throw new Fail(404, "not_found", "Máy chủ chưa có chức năng này: " + fn, null);
        };
    }

    // ── request signature (x-sentinel-*) ────────────────────────────────
    private JSONObject signedDevice(String fn, Auth.User u, byte[] raw, Headers h) {
        String did = h.get("x-sentinel-device"), ts = h.get("x-sentinel-ts"), sig = h.get("x-sentinel-sig");
        if (did == null) return null;
        if (ts == null || sig == null) throw forbidden("device_missing", "Thiếu chữ ký thiết bị");
        JSONObject d = null;
        Circle c = null;
        for (Circle x : circles.values()) if ((d = x.devices.get(did)) != null) { c = x; break; }
        JSONObject m = d == null ? null : c.members.get(d.getString("member_id"));
        if (m == null || !u.id.equals(m.optString("user_id")))
            throw forbidden("device_unknown", "Thiết bị này chưa được liên kết với gia đình");
        if (d.optBoolean("revoked")) throw forbidden("device_revoked", "Thiết bị này đã bị thu hồi khỏi gia đình");
        long t;
        try {
            t = Long.parseLong(ts.trim());
        } catch (NumberFormatException e) {
            throw bad("x-sentinel-ts không hợp lệ");
        }
        if (Math.abs(System.currentTimeMillis() - t) > 5 * 60_000)
            throw forbidden("stale_request", "Giờ trên máy lệch quá nhiều — hãy chỉnh lại đồng hồ");
        String msg = String.join("|", "SENTINEL-REQ-v1", fn, ts.trim(), Ledger.hex(Ledger.sha256(raw)), u.id);
        if (Keys.check(d, msg, sig) == 0) throw forbidden("bad_signature", "Chữ ký thiết bị không hợp lệ");
        d.put("last_seen", now());
        return d;
    }

    // ── lookups and permissions ─────────────────────────────────────────
    private Circle circle(String id) {
        Circle c = id == null ? null : circles.get(id);
        if (c == null) throw notFound("Không tìm thấy gia đình");
        return c;
    }

    private Circle holding(java.util.function.Function<Circle, Map<String, JSONObject>> f, String id, String msg) {
        for (Circle c : circles.values()) if (f.apply(c).containsKey(id)) return c;
        throw notFound(msg);
    }

    static JSONObject memberOf(Circle c, String uid) {
        for (JSONObject m : c.members.values()) if (uid.equals(m.optString("user_id"))) return m;
        return null;
    }

    JSONObject activeMember(String cid, String uid) {
        Circle c = circles.get(cid);
        JSONObject m = c == null ? null : memberOf(c, uid);
        return m != null && "active".equals(m.optString("status")) ? m : null;
    }

    /** The caller's active member in c; a signed request's device must be that member's. */
    private JSONObject me(Circle c, Call k) {
        JSONObject m = memberOf(c, k.u.id);
        if (m == null) throw forbidden("not_member", "Bạn không ở trong gia đình này");
        if (!"active".equals(m.optString("status"))) throw forbidden("pending", "Bạn đang chờ người nhà duyệt");
        if (k.dev != null && !k.dev.getString("member_id").equals(m.getString("id")))
            throw forbidden("device_unknown", "Thiết bị này chưa được liên kết với gia đình");
        return m;
    }

    private static boolean has(JSONObject m, String role) {
        return Wire.strings(m.optJSONArray("roles")).contains(role);
    }

    static boolean manager(JSONObject m) {
        return "active".equals(m.optString("status")) && (has(m, "voter") || has(m, "responder"));
    }

    /** The member's own live device named by the request body. */
    private static JSONObject ownDevice(Circle c, JSONObject m, String id) {
        JSONObject d = id == null ? null : c.devices.get(id);
        if (d == null || d.optBoolean("revoked") || !d.getString("member_id").equals(m.getString("id")))
            throw forbidden("device_unknown", "Thiết bị này chưa được liên kết với gia đình");
        return d;
    }

    private List<JSONObject> liveDevices(Circle c, String memberId) {
        return c.devices.values().stream()
            .filter(d -> d.getString("member_id").equals(memberId) && !d.optBoolean("revoked")).toList();
    }

    private void emit(Circle c, String type, String key, Object v) {
        srv.rt.emit(c.id, new JSONObject().put("type", type).put(key, v), null);
    }

    private JSONObject ledger(Circle c, String type, JSONObject payload) {
        JSONObject e = c.chain.append(type, payload);
        emit(c, "ledger.appended", "entry", e);
        return e;
    }

    // ── account and circles ─────────────────────────────────────────────
    private JSONObject profileUpsert(Call k) {
        String name = req(k.b, "full_name"), phone = opt(k.b, "phone");
        if (phone != null && !phone.matches("^\\+?[0-9 .-]{8,20}$")) throw bad("Số điện thoại không hợp lệ");
        k.u.profile = new JSONObject().put("full_name", name).put("email", k.u.email);
        if (phone != null) k.u.profile.put("phone", phone);
        for (Circle c : circles.values()) {
            JSONObject m = memberOf(c, k.u.id);
            if (m != null && phone != null) m.put("phone", phone);
        }
        return new JSONObject().put("profile", k.u.profile);
    }

    private JSONObject myCircles(Call k) {
        JSONArray out = new JSONArray();
        for (Circle c : circles.values()) {
            JSONObject m = memberOf(c, k.u.id);
            if (m == null) continue;
            out.put(new JSONObject().put("circle", circleJson(c)).put("member", m)
                .put("my_devices", new JSONArray(c.devices.values().stream()
                    .filter(d -> d.getString("member_id").equals(m.getString("id"))).toList())));
        }
        return new JSONObject().put("memberships", out);
    }

    private JSONObject circleJson(Circle c) {
        return new JSONObject().put("id", c.id).put("name", c.name).put("genesis_hash", c.chain.genesis)
            .put("created_at", c.createdAt).put("join_code", shownCode(c));
    }

    private static String shownCode(Circle c) {
        return c.joinCode.substring(0, 4) + "-" + c.joinCode.substring(4);
    }

    private String newJoinCode() {
        while (true) {
            String code = Wire.randomFrom(CODE_CHARS, 8);
            if (circles.values().stream().noneMatch(c -> code.equals(c.joinCode))) return code;
        }
    }

    private static String normCode(String s) {
        return s.toUpperCase().replaceAll("[^A-Z0-9]", "");
    }

    private JSONObject newMember(Auth.User u, JSONObject b, String status, JSONArray roles) {
        String band = req(b, "age_band");
        if (!AGE_BANDS.contains(band)) throw bad("Nhóm tuổi không hợp lệ: " + band);
        JSONObject m = new JSONObject().put("id", Wire.id()).put("display_name", req(b, "display_name"))
            .put("relation_vi", b.optString("relation_vi", "").trim()).put("age_band", band).put("roles", roles)
            .put("trust_state", "normal").put("trust_score", 100).put("created_at", now()).put("status", status)
            .put("generation", 0).put("parent_ids", new JSONArray()).put("user_id", u.id);
        if (u.profile != null && u.profile.has("phone")) m.put("phone", u.profile.getString("phone"));
        return m;
    }

    /** Checks an enrolment object ({public_key, duress_public_key, dh_public_key, model, platform}). */
    private static JSONObject enrolment(Object o) {
        if (!(o instanceof JSONObject e)) throw bad("Thiếu thông tin thiết bị");
        if (Keys.parse(e.optString("public_key")) == null) throw bad("Khóa thiết bị không hợp lệ");
        return e;
    }

    private JSONObject addDevice(Circle c, String memberId, JSONObject enrol, String id) {
        String did = id != null ? id : Wire.id();
        JSONObject d = new JSONObject(enrol.toString()).put("id", did).put("member_id", memberId)
            .put("dh_public_key", enrol.optString("dh_public_key")).put("model", enrol.optString("model"))
            .put("platform", enrol.optString("platform")).put("revoked", false).put("last_seen", now())
            .put("created_at", now());
        c.devices.put(did, d);
        return d;
    }

    private JSONObject deviceAdded(Circle c, JSONObject d, String by) {
        return ledger(c, "device_added", new JSONObject().put("member_id", d.getString("member_id"))
            .put("device_id", d.getString("id")).put("public_key", d.getString("public_key")).put("by", by));
    }

    private JSONObject circleCreate(Call k) {
        String name = req(k.b, "circle_name");
        JSONObject enrol = enrolment(k.b.opt("device"));
        Circle c = new Circle(name);
        JSONObject m = newMember(k.u, k.b, "active", new JSONArray().put("voter").put("responder"));
        c.joinCode = newJoinCode();
        circles.put(c.id, c);
        c.members.put(m.getString("id"), m);
        JSONObject d = addDevice(c, m.getString("id"), enrol, null);
        ledger(c, "member_added", new JSONObject().put("member_id", m.getString("id"))
            .put("display_name", m.getString("display_name")).put("by", "creator"));
        deviceAdded(c, d, m.getString("id"));
        return new JSONObject().put("circle", circleJson(c)).put("member", m).put("device", d);
    }

    private JSONObject circleJoin(Call k) {
        String code = normCode(req(k.b, "join_code"));
        Circle c = circles.values().stream().filter(x -> x.joinCode.equals(code)).findFirst()
            .orElseThrow(() -> notFound("Mã mời không đúng hoặc đã được đổi"));
        JSONObject m = memberOf(c, k.u.id);
        if (m == null) {
            JSONObject enrol = enrolment(k.b.opt("device"));
            JSONArray roles = k.b.optBoolean("wants_protection") ? new JSONArray().put("protected")
                : new JSONArray().put("voter").put("responder");
            m = newMember(k.u, k.b, "pending", roles);
            c.members.put(m.getString("id"), m);
            addDevice(c, m.getString("id"), enrol, null);
            emit(c, "member.updated", "member", m);
        }
        return new JSONObject().put("circle", new JSONObject().put("id", c.id).put("name", c.name)
            .put("genesis_hash", c.chain.genesis)).put("member", m);
    }

    private static JSONArray mapRoles(JSONArray in) {
        Set<String> out = new LinkedHashSet<>();
        for (String r : Wire.strings(in)) {
            switch (r) {
                case "supporter" -> { out.add("voter"); out.add("responder"); }
                case "protected", "voter", "responder", "observer" -> out.add(r);
                default -> throw bad("Vai trò không hợp lệ: " + r);
            }
        }
        return new JSONArray(out);
    }

    private JSONObject memberApprove(Call k) {
        Circle c = circle(k.b.optString("circle_id"));
        JSONObject me = me(c, k);
        if (!manager(me)) throw forbidden("not_manager", "Chỉ người quản lý gia đình mới duyệt được");
        String mid = k.b.has("member_id") ? req(k.b, "member_id") : req(k.b, "target_member_id");
        JSONObject t = c.members.get(mid);
        if (t == null) throw notFound("Không tìm thấy người xin vào");
        if (!"pending".equals(t.optString("status"))) throw conflict("Người này đã được duyệt rồi");
        if (!k.b.optBoolean("approve")) {
            removeMember(c, t, false);
            return new JSONObject();
        }
        JSONArray roles = k.b.optJSONArray("roles");
        JSONArray mapped = roles != null && roles.length() > 0 ? mapRoles(roles) : null;
        JSONObject endorsed = null;
        String sig = opt(k.b, "endorse_signature");
        if (sig != null) {
            JSONObject mine = ownDevice(c, me, opt(k.b, "device_id"));
            endorsed = liveDevices(c, mid).stream().max(Comparator.comparing(d -> d.optString("last_seen"))).orElse(null);
            if (endorsed == null) throw conflict("Người này chưa có thiết bị để xác nhận");
            String msg = String.join("\n", "SENTINEL-ENDORSE-v1", c.id, mid, endorsed.getString("id"), endorsed.getString("public_key"));
            if (Keys.check(mine, msg, sig) == 0) throw forbidden("bad_signature", "Chữ ký xác nhận thiết bị không hợp lệ");
        }
        if (mapped != null) t.put("roles", mapped);
        t.put("status", "active");
        emit(c, "member.updated", "member", t);
        ledger(c, "member_added", new JSONObject().put("member_id", mid).put("display_name", t.getString("display_name"))
            .put("by", me.getString("id")));
        for (JSONObject d : liveDevices(c, mid)) deviceAdded(c, d, me.getString("id"));
        if (endorsed != null)
            ledger(c, "member_endorsed", new JSONObject().put("member_id", mid).put("device_id", endorsed.getString("id"))
                .put("by", me.getString("id")));
        return new JSONObject().put("member", t);
    }

    private void removeMember(Circle c, JSONObject m, boolean record) {
        String id = m.getString("id");
        c.members.remove(id);
        c.devices.values().removeIf(d -> d.getString("member_id").equals(id));
        c.presence.remove(id);
        for (JSONObject o : c.members.values()) {
            boolean changed = false;
            List<String> parents = Wire.strings(o.optJSONArray("parent_ids"));
            if (parents.remove(id)) {
                o.put("parent_ids", new JSONArray(parents));
                changed = true;
            }
            if (id.equals(o.optString("spouse_id", null))) {
                o.remove("spouse_id");
                changed = true;
            }
            if (changed) emit(c, "member.updated", "member", o);
        }
        if (record) ledger(c, "member_removed", new JSONObject().put("member_id", id)
            .put("display_name", m.getString("display_name")));
        srv.rt.emit(c.id, new JSONObject().put("type", "member.removed").put("member_id", id), null);
        srv.rt.drop(c.id, m.getString("user_id"));
        if (c.members.isEmpty()) circles.remove(c.id);
    }

    private JSONObject snapshot(Call k) {
        Circle c = circle(k.b.optString("circle_id"));
        JSONObject me = me(c, k);
        sweep(c);
        Set<String> hidden = new HashSet<>();
        for (String j : c.duressJourneys)
            if (me.getString("id").equals(c.journeys.get(j).getString("member_id"))) hidden.add(j);
        return new JSONObject().put("realtime_topic", "circle:" + c.id).put("circle", circleJson(c))
            .put("members", new JSONArray(c.members.values())).put("devices", new JSONArray(c.devices.values()))
            .put("presence", new JSONArray(c.presence.values()))
            .put("journeys", new JSONArray(c.journeys.values().stream().filter(j -> !hidden.contains(j.getString("id"))).toList()))
            .put("alerts", new JSONArray(c.alerts.values().stream().filter(a -> !hidden.contains(a.getString("journey_id"))).toList()))
            .put("verify_requests", new JSONArray(c.verifies.values())).put("proposals", new JSONArray(c.proposals.values()))
            .put("incidents", new JSONArray(c.incidents.values())).put("circle_status", "active")
            .put("ledger_head", new JSONObject().put("hash", c.chain.head()).put("seq", c.chain.entries.size()))
            .put("my_member_id", me.getString("id")).put("can_approve", manager(me));
    }

    void socketGone(String cid, String uid) {
        Circle c = circles.get(cid);
        JSONObject m = c == null ? null : memberOf(c, uid);
        JSONObject p = m == null ? null : c.presence.get(m.getString("id"));
        if (p == null || "offline".equals(p.optString("status"))) return;
        p.put("status", "offline").put("updated_at", now());
        emit(c, "presence.updated", "presence", p);
    }

    // ── devices ─────────────────────────────────────────────────────────
    private JSONObject linkRequest(Call k) {
        Circle c = circle(k.b.optString("circle_id"));
        JSONObject m = me(c, k);
        JSONObject enrol = enrolment(k.b.opt("device"));
        String code;
        do code = Wire.randomFrom(CODE_CHARS, 8); while (links.containsKey(code));
        JSONObject r = new JSONObject().put("circle_id", c.id).put("member_id", m.getString("id")).put("device", enrol)
            .put("device_id", Wire.id()).put("expires_at", Wire.in(600));
        links.put(code, r);
        return new JSONObject().put("code", code).put("fingerprint", new JSONArray(Keys.fingerprint(enrol.getString("public_key"))))
            .put("expires_at", r.getString("expires_at")).put("device_id", r.getString("device_id"));
    }

    /** A pending link code of this member: the requesting device's name and key, for the words compared on screen. */
    private JSONObject linkPreview(Call k) {
        Circle c = circle(k.b.optString("circle_id"));
        JSONObject r = pendingLink(c, me(c, k), normCode(req(k.b, "code")));
        JSONObject d = r.getJSONObject("device");
        return new JSONObject().put("name", d.optString("model", "Thiết bị mới")).put("public_key", d.getString("public_key"));
    }

    private JSONObject pendingLink(Circle c, JSONObject me, String code) {
        JSONObject r = links.get(code);
        if (r == null || past(r.getString("expires_at")) || !c.id.equals(r.getString("circle_id")))
            throw notFound("Mã liên kết không đúng hoặc đã hết hạn");
        if (!me.getString("id").equals(r.getString("member_id")))
            throw forbidden("other_member", "Mã này là của một người khác trong gia đình");
        return r;
    }

    private JSONObject linkApprove(Call k) {
        Circle c = circle(k.b.optString("circle_id"));
        JSONObject me = me(c, k);
        String code = normCode(req(k.b, "code"));
        JSONObject r = pendingLink(c, me, code);
        JSONObject mine = ownDevice(c, me, opt(k.b, "device_id"));
        String sig = opt(k.b, "signature");
        boolean ok = false;
        // The device field is the approver's device id, the new device's id, or the key compared on screen.
        for (String did : List.of(mine.getString("id"), r.getString("device_id"), r.getJSONObject("device").getString("public_key")))
            ok |= Keys.check(mine, String.join("\n", "SENTINEL-LINK-v1", c.id, me.getString("id"), did, code), sig) != 0;
        if (!ok) throw forbidden("bad_signature", "Chữ ký liên kết thiết bị không hợp lệ");
        links.remove(code);
        JSONObject d = addDevice(c, me.getString("id"), r.getJSONObject("device"), r.getString("device_id"));
        deviceAdded(c, d, mine.getString("id"));
        return new JSONObject().put("device_id", d.getString("id")).put("device", d);
    }

    private JSONObject recoverSolo(Call k) {
        Circle c = circle(k.b.optString("circle_id"));
        JSONObject me = me(c, k);
        if (c.members.values().stream().filter(m -> "active".equals(m.optString("status"))).count() > 1)
            throw forbidden("not_solo", "Gia đình còn người khác — hãy nhờ người nhà đồng ý thêm máy này");
        if (System.currentTimeMillis() - k.u.verifiedAt > 15 * 60_000)
            throw forbidden("reverify", "Hãy xác minh lại bằng mã email trước khi khôi phục");
        JSONObject enrol = enrolment(k.b.opt("device"));
        for (JSONObject d : liveDevices(c, me.getString("id"))) {
            d.put("revoked", true);
            ledger(c, "device_revoked", new JSONObject().put("member_id", me.getString("id")).put("device_id", d.getString("id")));
        }
        JSONObject d = addDevice(c, me.getString("id"), enrol, null);
        deviceAdded(c, d, "solo_recovery");
        return new JSONObject().put("device_id", d.getString("id"));
    }

    // ── proposals and votes ─────────────────────────────────────────────
    private JSONObject proposalCreate(Call k) {
        Circle c = circle(k.b.optString("circle_id"));
        JSONObject me = me(c, k);
        String kind = req(k.b, "kind");
        if (!PROPOSAL_KINDS.contains(kind)) throw bad("Loại đề xuất không hợp lệ: " + kind);
        JSONObject subject = c.members.get(req(k.b, "subject_member_id"));
        if (subject == null) throw notFound("Không tìm thấy thành viên");
        JSONObject payload = k.b.optJSONObject("payload");
        if (payload == null) payload = new JSONObject();
        String sid = subject.getString("id");
        if (kind.equals("add_device")) {
            if (!sid.equals(me.getString("id"))) throw forbidden("not_self", "Chỉ được xin thêm máy cho chính mình");
            enrolment(payload);
            String pk = payload.getString("public_key");
            for (JSONObject p : c.proposals.values())
                if ("open".equals(p.getString("status")) && sid.equals(p.getString("subject_member_id"))
                        && pk.equals(p.getJSONObject("payload").optString("public_key")))
                    return new JSONObject().put("proposal", p);
        } else if (!manager(me)) throw forbidden("not_manager", "Chỉ người quản lý gia đình mới đề xuất được");
        if (kind.equals("change_role")) mapRoles(payload.optJSONArray("roles") == null ? new JSONArray() : payload.getJSONArray("roles"));
        List<String> eligible = c.members.values().stream()
            .filter(m -> "active".equals(m.optString("status")) && has(m, "voter") && "normal".equals(m.optString("trust_state"))
                && !m.getString("id").equals(sid)).map(m -> m.getString("id")).toList();
        if (eligible.isEmpty()) throw forbidden("no_voters", "Gia đình chưa có ai biểu quyết được — hãy khôi phục bằng mã email");
        String detail = switch (kind) {
            case "add_device" -> "Máy mới (" + payload.optString("model", "không rõ") + ") chưa từng dùng trong gia đình";
            case "remove_member" -> "Đề xuất đưa " + subject.getString("display_name") + " ra khỏi gia đình";
            case "change_role" -> "Đề xuất đổi vai trò của " + subject.getString("display_name");
            default -> "Đề xuất khôi phục quyền cho " + subject.getString("display_name");
        };
        String created = now();
        JSONObject ev = new JSONObject().put("id", Wire.id()).put("member_id", sid)
            .put("kind", kind.equals("add_device") ? "unknown_device" : "privilege_request")
            .put("weight", kind.equals("add_device") ? 40 : 30).put("detail_vi", detail).put("created_at", created)
            .put("risk_level", kind.equals("add_device") ? 3 : 2).put("signal", kind.equals("add_device") ? "unknown_device" : "privilege_request");
        JSONObject p = new JSONObject().put("id", Wire.id()).put("kind", kind).put("subject_member_id", sid)
            .put("payload", payload).put("required_signatures", (2 * eligible.size() + 2) / 3).put("votes_cast", 0)
            .put("approvals", JSONObject.NULL).put("status", "open").put("evidence", new JSONArray().put(ev))
            .put("unlocks_at", Wire.in(safetyDelay)).put("expires_at", Wire.in(24 * 3600)).put("created_at", created)
            .put("proposed_at", created).put("nonce", Wire.hexToken(16)).put("ledger_head", c.chain.head())
            .put("eligible_voter_ids", new JSONArray(eligible)).put("voter_ids", new JSONArray())
            .put("proposed_by", me.getString("id"));
        c.proposals.put(p.getString("id"), p);
        c.votes.put(p.getString("id"), new LinkedHashMap<>());
        emit(c, "proposal.upserted", "proposal", p);
        return new JSONObject().put("proposal", p);
    }

    private JSONObject voteCast(Call k) {
        Circle c = holding(x -> x.proposals, req(k.b, "proposal_id"), "Không tìm thấy đề xuất");
        JSONObject me = me(c, k);
        sweep(c);
        JSONObject p = c.proposals.get(k.b.getString("proposal_id"));
        JSONObject dev = ownDevice(c, me, opt(k.b, "device_id"));
        String decision = req(k.b, "decision");
        if (!decision.equals("approve") && !decision.equals("reject")) throw bad("Phiếu không hợp lệ: " + decision);
        if (!"open".equals(p.getString("status"))) throw conflict("Đề xuất này đã kết thúc");
        String msg = String.join("\n", "SENTINEL-VOTE-v1", p.getString("id"), decision, p.getString("nonce"),
            p.getString("expires_at"), p.getString("ledger_head"));
        int key = Keys.check(dev, msg, opt(k.b, "signature"));
        if (key == 0) throw forbidden("bad_signature", "Chữ ký phiếu không hợp lệ");
        String mid = me.getString("id");
        Map<String, String> votes = c.votes.get(p.getString("id"));
        if (mid.equals(p.getString("subject_member_id"))) {
            if (decision.equals("approve") || key == 2) throw forbidden("subject", "Bạn không thể tự biểu quyết cho chính mình");
            p.put("status", "vetoed").put("approvals", count(votes, "approve"));
            emit(c, "proposal.upserted", "proposal", p);
            return new JSONObject().put("proposal", p);
        }
        if (!Wire.strings(p.getJSONArray("eligible_voter_ids")).contains(mid))
            throw forbidden("not_eligible", "Bạn không có quyền biểu quyết đề xuất này");
        if (votes.containsKey(mid)) throw conflict("Bạn đã biểu quyết rồi");
        votes.put(mid, key == 2 ? "duress" : decision);
        p.put("votes_cast", votes.size()).put("voter_ids", new JSONArray(votes.keySet()));
        if (key == 2)
            srv.rt.emit(c.id, new JSONObject().put("type", "duress.raised").put("member_id", mid).put("at", now())
                .put("context_vi", me.getString("display_name") + " vừa biểu quyết bằng mã khẩn cấp — có thể đang bị ép. Hãy gọi ngay."),
                k.u.id);
        int approvals = count(votes, "approve"), req = p.getInt("required_signatures");
        int eligible = p.getJSONArray("eligible_voter_ids").length();
        if (approvals >= req) p.put("status", "approved").put("approvals", approvals);
        else if (approvals + (eligible - votes.size()) < req) p.put("status", "rejected").put("approvals", approvals);
        emit(c, "proposal.upserted", "proposal", p);
        if ("approved".equals(p.getString("status")) && past(p.getString("unlocks_at"))) apply(c, p);
        return new JSONObject().put("proposal", p);
    }

    private static int count(Map<String, String> votes, String v) {
        return (int) votes.values().stream().filter(v::equals).count();
    }

    /** Carries out an approved proposal once its safety wait is over. */
    private void apply(Circle c, JSONObject p) {
        if (!c.applied.add(p.getString("id"))) return;
        JSONObject s = c.members.get(p.getString("subject_member_id"));
        JSONObject pl = p.getJSONObject("payload");
        p.put("applied_at", now());
        emit(c, "proposal.upserted", "proposal", p);
        if (s == null) return;
        String sid = s.getString("id");
        switch (p.getString("kind")) {
            case "add_device" -> deviceAdded(c, addDevice(c, sid, pl, null), "proposal:" + p.getString("id"));
            case "remove_member" -> removeMember(c, s, true);
            case "change_role" -> {
                s.put("roles", mapRoles(pl.optJSONArray("roles") == null ? new JSONArray() : pl.getJSONArray("roles")));
                emit(c, "member.updated", "member", s);
                ledger(c, "role_changed", new JSONObject().put("member_id", sid).put("roles", s.getJSONArray("roles")));
            }
            default -> {
                s.put("trust_state", "recovered");
                emit(c, "member.updated", "member", s);
                ledger(c, "member_recovered", new JSONObject().put("member_id", sid));
                if (Keys.parse(pl.optString("public_key")) != null) deviceAdded(c, addDevice(c, sid, pl, null), "proposal:" + p.getString("id"));
            }
        }
    }

    /** Time-driven changes: expiries, released claims and proposals whose safety wait has passed. */
    void sweep(Circle c) {
        for (JSONObject p : new ArrayList<>(c.proposals.values())) {
            String st = p.getString("status");
            if (st.equals("open") && past(p.getString("expires_at"))) {
                p.put("status", "expired").put("approvals", count(c.votes.get(p.getString("id")), "approve"));
                emit(c, "proposal.upserted", "proposal", p);
            } else if (st.equals("approved") && past(p.getString("unlocks_at")) && !c.applied.contains(p.getString("id"))) {
                apply(c, p);
            }
        }
        for (JSONObject v : c.verifies.values())
            if ("pending".equals(v.getString("status")) && past(v.getString("expires_at"))) {
                v.put("status", "expired");
                emit(c, "verify.upserted", "verify", v);
            }
        for (JSONObject a : c.alerts.values())
            if ("claimed".equals(a.getString("status")) && past(a.optString("claimed_until"))) {
                a.put("status", "open").put("updated_at", now());
                a.remove("claimed_by");
                a.remove("claimed_until");
                emit(c, "alert.upserted", "alert", a);
            }
    }

    void sweepAll() {
        for (Circle c : new ArrayList<>(circles.values())) if (circles.containsKey(c.id)) sweep(c);
        links.values().removeIf(r -> past(r.getString("expires_at")));
    }

    // ── family tree ─────────────────────────────────────────────────────
    private JSONObject updateTree(Call k) {
        Circle c = circle(k.b.optString("circle_id"));
        JSONObject me = me(c, k);
        JSONObject t = c.members.get(req(k.b, "member_id"));
        if (t == null) throw notFound("Không tìm thấy thành viên");
        if (!t.getString("id").equals(me.getString("id")) && !manager(me))
            throw forbidden("not_manager", "Chỉ người đó hoặc người quản lý mới sửa được cây gia đình");
        JSONObject link = k.b.optJSONObject("tree_link");
        if (link == null) throw bad("Thiếu liên kết cây gia đình");
        JSONObject o = c.members.get(req(link, "member_id"));
        if (o == null) throw notFound("Không tìm thấy người thân được chọn");
        if (o == t) throw bad("Không thể nối một người với chính mình");
        String kind = Wire.fold(link.optString("kind", "child")).split("[^a-z]+")[0];
        int gen = o.optInt("generation", 0);
        if (Set.of("child", "con", "son", "daughter").contains(kind)) {
            JSONArray parents = new JSONArray().put(o.getString("id"));
            String sp = o.optString("spouse_id", null);
            if (sp != null && c.members.containsKey(sp)) parents.put(sp);
            t.put("parent_ids", parents).put("generation", gen + 1);
        } else if (Set.of("parent", "cha", "me", "bo", "mother", "father").contains(kind)) {
            List<String> ps = Wire.strings(o.optJSONArray("parent_ids"));
            if (!ps.contains(t.getString("id"))) ps.add(t.getString("id"));
            o.put("parent_ids", new JSONArray(ps));
            t.put("generation", gen - 1);
            emit(c, "member.updated", "member", o);
        } else if (Set.of("spouse", "vo", "chong", "husband", "wife").contains(kind)) {
            t.put("spouse_id", o.getString("id")).put("generation", gen);
            o.put("spouse_id", t.getString("id"));
            emit(c, "member.updated", "member", o);
        } else if (Set.of("sibling", "anh", "chi", "em", "brother", "sister").contains(kind)) {
            t.put("parent_ids", new JSONArray(Wire.strings(o.optJSONArray("parent_ids")))).put("generation", gen);
        } else throw bad("Quan hệ không hợp lệ: " + link.optString("kind"));
        emit(c, "member.updated", "member", t);
        return t;
    }

    // ── alerts, verification, incidents ─────────────────────────────────
    private JSONObject alertAction(String fn, Call k) {
        Circle c = holding(x -> x.alerts, req(k.b, "alert_id"), "Không tìm thấy cảnh báo");
        JSONObject me = me(c, k);
        sweep(c);
        JSONObject a = c.alerts.get(k.b.getString("alert_id"));
        String st = a.getString("status"), mid = me.getString("id");
        if (!st.equals("open") && !st.equals("claimed")) throw conflict("Cảnh báo này đã được xử lý xong");
        if (fn.equals("alert-claim")) {
            if (st.equals("claimed") && !mid.equals(a.optString("claimed_by")))
                throw conflict(name(c, a.optString("claimed_by")) + " đang xử lý cảnh báo này");
            a.put("status", "claimed").put("claimed_by", mid).put("claimed_until", Wire.in(600)).put("updated_at", now());
        } else {
            String outcome = req(k.b, "outcome");
            if (!outcome.equals("scam") && !outcome.equals("safe")) throw bad("Kết quả không hợp lệ: " + outcome);
            a.put("status", "resolved_" + outcome).put("resolved_by", mid).put("updated_at", now());
            JSONObject j = c.journeys.get(a.getString("journey_id"));
            if (j != null) {
                j.put("status", "resolved").put("updated_at", now());
                emit(c, "journey.updated", "journey", j);
            }
        }
        emit(c, "alert.upserted", "alert", a);
        return a;
    }

    private static String name(Circle c, String memberId) {
        JSONObject m = c.members.get(memberId);
        return m == null ? "Người thân" : m.getString("display_name");
    }

    private JSONObject verifyCreate(Call k) {
        Circle c = circle(k.b.optString("circle_id"));
        JSONObject me = me(c, k);
        JSONObject t = c.members.get(req(k.b, "target_member_id"));
        if (t == null || !"active".equals(t.optString("status"))) throw notFound("Không tìm thấy người thân được hỏi");
        if (t == me) throw bad("Không thể tự hỏi chính mình");
        if ("quarantined".equals(t.optString("trust_state"))) throw forbidden("quarantined", "Người này đang bị cách ly, không hỏi được");
        Object amount = k.b.opt("amount_vnd");
        JSONObject v = new JSONObject().put("id", Wire.id()).put("requester_member_id", me.getString("id"))
            .put("target_member_id", t.getString("id")).put("kind", k.b.optString("kind", "money_request"))
            .put("amount_vnd", amount instanceof Number ? amount : JSONObject.NULL).put("context_vi", req(k.b, "context_vi"))
            .put("status", "pending").put("created_at", now()).put("expires_at", Wire.in(600));
        c.verifies.put(v.getString("id"), v);
        emit(c, "verify.upserted", "verify", v);
        return v;
    }

    private JSONObject verifyRespond(Call k) {
        String id = k.b.has("verify_id") ? req(k.b, "verify_id") : req(k.b, "request_id");
        String answer = k.b.has("answer") ? req(k.b, "answer") : req(k.b, "decision");
        String status = switch (answer) {
            case "it_is_me", "verified", "confirmed" -> "confirmed";
            case "not_me", "rejected", "denied" -> "denied";
            default -> throw bad("Câu trả lời không hợp lệ: " + answer);
        };
        Circle c = holding(x -> x.verifies, id, "Không tìm thấy yêu cầu xác minh");
        JSONObject me = me(c, k);
        sweep(c);
        JSONObject v = c.verifies.get(id);
        if (!me.getString("id").equals(v.getString("target_member_id")))
            throw forbidden("not_target", "Chỉ người được hỏi mới trả lời được");
        if (!"pending".equals(v.getString("status"))) throw conflict("Yêu cầu đã hết hạn hoặc đã được trả lời");
        v.put("status", status).put("responded_at", now());
        if (k.dev != null) v.put("signed_device_id", k.dev.getString("id"));
        if (k.b.has("note_ciphertext")) v.put("note_ciphertext", k.b.get("note_ciphertext"));
        emit(c, "verify.upserted", "verify", v);
        JSONObject requester = c.members.get(v.getString("requester_member_id"));
        if (status.equals("denied") && requester != null)
            ingest(c, requester, new JSONObject().put("channel", "system").put("kind", "user_report").put("client_score", 0.9)
                .put("redacted_excerpt", me.getString("display_name") + " xác nhận không phải mình: kẻ giả danh người thân đang xin chuyển tiền"));
        return v;
    }

    private JSONObject incidentCreate(Call k) {
        Circle c = circle(k.b.optString("circle_id"));
        JSONObject me = me(c, k);
        JSONObject subject = c.members.get(req(k.b, "member_id"));
        if (subject == null) throw notFound("Không tìm thấy thành viên");
        String jid = opt(k.b, "journey_id");
        if (jid != null && !c.journeys.containsKey(jid)) throw notFound("Không tìm thấy hành trình");
        JSONArray timeline = new JSONArray();
        c.events.stream().filter(e -> jid != null && jid.equals(e.optString("journey_id")))
            .sorted(Comparator.comparing(e -> e.getString("created_at")))
            .forEach(e -> timeline.put(new JSONObject().put("at", e.getString("created_at")).put("text_vi",
                e.optString("redacted_excerpt", e.optString("sender_label_vi", "Sự kiện " + e.getString("channel"))))));
        timeline.put(new JSONObject().put("at", now()).put("text_vi", me.getString("display_name") + " lập hồ sơ sự cố"));
        JSONArray checklist = new JSONArray();
        String[][] items = {
            {"bank", "Gọi tổng đài ngân hàng: khóa tài khoản, đề nghị phong tỏa giao dịch"},
            {"police", "Báo công an nơi gần nhất (hoặc gọi 113), mang theo bằng chứng"},
            {"passwords", "Đổi mật khẩu, mã PIN ngân hàng và email; gỡ ứng dụng lạ"},
            {"evidence", "Lưu ảnh chụp tin nhắn, số điện thoại và số tài khoản người nhận"},
            {"family", "Báo cả nhà cảnh giác với cuộc gọi, tin nhắn tương tự"}};
        for (String[] it : items) checklist.put(new JSONObject().put("id", it[0]).put("label_vi", it[1]).put("done", false));
        String id = Wire.id();
        JSONObject pl = new JSONObject().put("incident_id", id).put("member_id", subject.getString("id"));
        if (jid != null) pl.put("journey_id", jid);
        JSONObject entry = ledger(c, "incident_recorded", pl);
        Object amount = k.b.opt("amount_vnd");
        JSONObject inc = new JSONObject().put("id", id).put("member_id", subject.getString("id"))
            .put("amount_vnd", amount instanceof Number ? amount : JSONObject.NULL).put("timeline", timeline)
            .put("checklist", checklist).put("ledger_seq", entry.getInt("seq")).put("created_at", now());
        if (jid != null) inc.put("journey_id", jid);
        if (opt(k.b, "recipient_masked") != null) inc.put("recipient_masked", opt(k.b, "recipient_masked"));
        c.incidents.put(id, inc);
        emit(c, "incident.upserted", "incident", inc);
        return inc;
    }

    private JSONObject incidentCheck(Call k) {
        Circle c = holding(x -> x.incidents, req(k.b, "incident_id"), "Không tìm thấy hồ sơ sự cố");
        JSONObject me = me(c, k);
        JSONObject inc = c.incidents.get(k.b.getString("incident_id"));
        String itemId = req(k.b, "item_id");
        boolean done = k.b.getBoolean("done");
        JSONArray list = inc.getJSONArray("checklist");
        JSONObject item = null;
        for (int i = 0; i < list.length(); i++) if (itemId.equals(list.getJSONObject(i).getString("id"))) item = list.getJSONObject(i);
        if (item == null) throw notFound("Không tìm thấy mục trong danh sách");
        item.put("done", done);
        if (done) item.put("done_by", me.getString("id"));
        else item.remove("done_by");
        inc.getJSONArray("timeline").put(new JSONObject().put("at", now()).put("text_vi",
            me.getString("display_name") + (done ? " đã xong: " : " bỏ đánh dấu: ") + item.getString("label_vi")));
        emit(c, "incident.upserted", "incident", inc);
        return inc;
    }

    // ── sensed events → journeys and alerts ─────────────────────────────
    private static final Map<String, double[]> GATE_WEIGHT = Map.of(
        "otp_redacted_during_unknown_call", new double[]{0.9, 4}, "bank_app_during_unknown_call", new double[]{0.85, 4},
        "screen_share_during_call", new double[]{0.85, 4}, "remote_app_installed", new double[]{0.8, 3},
        "app_installed_after_unknown_call", new double[]{0.75, 3}, "duress_signal", new double[]{0.95, 4});

    /** Stores one sensed event, groups it into the member's open journey and raises or escalates its alert. */
    private JSONObject ingest(Circle c, JSONObject m, JSONObject in) {
        String channel = req(in, "channel"), kind = req(in, "kind"), mid = m.getString("id");
        if (!CHANNELS.contains(channel)) throw bad("Kênh không hợp lệ: " + channel);
        if (!KINDS.contains(kind)) throw bad("Loại sự kiện không hợp lệ: " + kind);
        if (in.has("member_id") && !mid.equals(in.optString("member_id"))) throw forbidden("not_self", "Chỉ gửi được sự kiện của chính mình");
        List<String> gates = Wire.strings(in.optJSONArray("gates"));
        String excerpt = opt(in, "redacted_excerpt"), sender = opt(in, "sender_label_vi");
        JSONObject an = Analyze.lm(excerpt == null ? "" : excerpt);
        double risk = Math.max(in.optDouble("client_score", 0), an.getBoolean("abstain") ? 0 : an.getDouble("irreversible_soon"));
        int stage = an.getString("stage").charAt(1) - '0';
        for (String g : gates) {
            double[] w = GATE_WEIGHT.getOrDefault(g, new double[]{0.6, 2});
            risk = Math.max(risk, w[0]);
            stage = Math.max(stage, (int) w[1]);
        }
        risk = Math.round(Math.min(1, Math.max(0, risk)) * 1000) / 1000.0;
        String at;
        try {
            at = Wire.at(Instant.parse(in.optString("occurred_at")));
        } catch (Exception e) {
            at = now();
        }
        JSONObject j = c.journeys.values().stream().filter(x -> mid.equals(x.getString("member_id"))
                && "active".equals(x.getString("status"))
                && Duration.between(Instant.parse(x.getString("updated_at")), Instant.now()).toHours() < 6)
            .findFirst().orElse(null);
        boolean simulated = in.optBoolean("simulated");
        if (j == null) {
            j = new JSONObject().put("id", Wire.id()).put("member_id", mid)
                .put("title_vi", Analyze.IMPERSONATING_VI.getOrDefault(an.getString("impersonating"), "Hành trình đáng ngờ"))
                .put("stage", "S0").put("p_irreversible", 0.0).put("status", "active").put("simulated", simulated)
                .put("started_at", at);
            c.journeys.put(j.getString("id"), j);
        }
        String jid = j.getString("id");
        int jStage = Math.max(stage, j.getString("stage").charAt(1) - '0');
        j.put("stage", "S" + jStage).put("p_irreversible", Math.max(risk, j.getDouble("p_irreversible"))).put("updated_at", now());
        JSONObject ev = new JSONObject().put("id", Wire.id()).put("member_id", mid).put("journey_id", jid)
            .put("channel", channel).put("kind", kind).put("gates", new JSONArray(gates)).put("analysis", an)
            .put("stage", "S" + stage).put("risk", risk).put("simulated", simulated).put("created_at", at);
        if (sender != null) ev.put("sender_label_vi", sender);
        if (excerpt != null) ev.put("redacted_excerpt", excerpt);
        c.events.add(ev);
        String except = null;
        if (gates.contains("duress_signal")) {
            c.duressJourneys.add(jid);
            except = m.getString("user_id");
        }
        srv.rt.emit(c.id, new JSONObject().put("type", "journey.updated").put("journey", j).put("event", ev), except);
        int level = risk >= 0.85 || stage >= 4 ? 3 : risk >= 0.6 || stage >= 3 ? 2 : risk >= 0.35 || stage >= 2 ? 1 : 0;
        JSONObject out = new JSONObject().put("event_id", ev.getString("id")).put("journey_id", jid);
        if (level == 0) return out;
        String reason = m.getString("display_name") + ": " + (gates.isEmpty() ? an.getString("explain_vi")
            : Analyze.GATE_VI.getOrDefault(gates.get(0), "Dấu hiệu nguy hiểm trên máy"));
        JSONObject a = c.alerts.values().stream().filter(x -> jid.equals(x.getString("journey_id"))
            && ("open".equals(x.getString("status")) || "claimed".equals(x.getString("status")))).findFirst().orElse(null);
        boolean escalated = false;
        if (a == null) {
            a = new JSONObject().put("id", Wire.id()).put("journey_id", jid).put("subject_member_id", mid)
                .put("level", "L" + level).put("status", "open").put("reason_vi", reason).put("simulated", simulated)
                .put("created_at", now()).put("updated_at", now());
            c.alerts.put(a.getString("id"), a);
        } else if (level > a.getString("level").charAt(1) - '0') {
            a.put("level", "L" + level).put("reason_vi", reason).put("updated_at", now());
            escalated = true;
        } else return out.put("alert_id", a.getString("id"));
        if (level == 3) a.put("cooling_off_until", Wire.in(180));
        srv.rt.emit(c.id, new JSONObject().put("type", "alert.upserted").put("alert", a), except);
        if (escalated) srv.rt.emit(c.id, new JSONObject().put("type", "alert.escalated").put("alert", a), except);
        return out.put("alert_id", a.getString("id")).put("level", a.getString("level"));
    }
}
