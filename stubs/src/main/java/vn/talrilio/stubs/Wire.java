/*
 * Replacement for the app's hosted backend (auth, edge functions, realtime), written from the app's
 * calls: shared helpers for times, ids and the error shape the app reads.
 */
package vn.talrilio.stubs;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

final class Wire {
    private Wire() {}

    static final SecureRandom RNG = new SecureRandom();

    /** A failure sent as {"error":{"code","message_vi","details"}}. */
    static final class Fail extends RuntimeException {
        final int status;
        final String code;
        final JSONObject details;

        Fail(int status, String code, String messageVi, JSONObject details) {
            super(messageVi);
            this.status = status;
            this.code = code;
            this.details = details;
        }

        JSONObject body() {
            JSONObject e = new JSONObject().put("code", code).put("message_vi", getMessage());
            if (details != null) e.put("details", details);
            return new JSONObject().put("error", e);
        }
    }

    static Fail bad(String msg) {
        return new Fail(400, "validation_failed", msg, null);
    }

    static Fail forbidden(String reason, String msg) {
        return new Fail(403, "forbidden", msg, reason == null ? null : new JSONObject().put("reason", reason));
    }

    static Fail notFound(String msg) {
        return new Fail(404, "not_found", msg, null);
    }

    static Fail conflict(String msg) {
        return new Fail(409, "conflict", msg, null);
    }

    static Fail unauthorized() {
        return new Fail(401, "unauthorized", "Phiên đăng nhập đã hết hạn — hãy đăng nhập lại", null);
    }

    /** Fixed-width UTC time to the second, e.g. 2026-01-05T10:00:00Z. */
    static String now() {
        return at(Instant.now());
    }

    static String at(Instant t) {
        return t.truncatedTo(ChronoUnit.SECONDS).toString();
    }

    static String in(long seconds) {
        return at(Instant.now().plusSeconds(seconds));
    }

    static boolean past(String iso) {
        return iso != null && !iso.isEmpty() && Instant.parse(iso).isBefore(Instant.now());
    }

    static String id() {
        return UUID.randomUUID().toString();
    }

    static String randomFrom(String alphabet, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(alphabet.charAt(RNG.nextInt(alphabet.length())));
        return sb.toString();
    }

    static String hexToken(int bytes) {
        byte[] b = new byte[bytes];
        RNG.nextBytes(b);
        return Ledger.hex(b);
    }

    /** Required non-blank string field. */
    static String req(JSONObject o, String k) {
        Object v = o.opt(k);
        if (!(v instanceof String s) || s.isBlank()) throw bad("Thiếu thông tin: " + k);
        return s.trim();
    }

    static String opt(JSONObject o, String k) {
        Object v = o.opt(k);
        return v instanceof String s && !s.isBlank() ? s.trim() : null;
    }

    static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<>();
        if (a != null) for (int i = 0; i < a.length(); i++) out.add(a.optString(i));
        return out;
    }

    /** Strips diacritics and lowercases: "Công An" -> "cong an". */
    static String fold(String s) {
        String d = java.text.Normalizer.normalize(s.toLowerCase(), java.text.Normalizer.Form.NFD);
        return d.replaceAll("\\p{M}+", "").replace('đ', 'd');
    }
}
