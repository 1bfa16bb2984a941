/*
 * Wraps HTTP calls to a Supabase backend. call() targets Edge Functions with an access token from
 * token() plus signed x-sentinel headers when device and user ids are known, while post() sends
 * plain JSON to auth or REST paths. Both go through send(), which runs OkHttp on the IO dispatcher
 * and turns every non-2xx reply or network failure into an ApiError with a Vietnamese message.
 * Login state lives in session.p under access_token, refresh_token, expires_at, user_id and email.
 * verifyEmailOtp fills these through saveSession, and token() renews them under a mutex.
 */
package vn.talrilio.app.net

import android.util.Base64
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import vn.talrilio.app.BuildConfig
import vn.talrilio.app.net.UnsignedFunctions.UNSIGNED

/**
 * Giao tiếp Supabase. Dùng OkHttp trần với giao thức PostgREST/GoTrue/Functions.
 * Tự refresh JWT khi còn ≤60s.
 */
class Api(internal val session: Session, private val signer: (String) -> String) {
    /**
     * Trailing slashes are stripped because every path passed to send starts with "/", so joining
     * never yields "//".
     */
    internal val url = BuildConfig.SUPABASE_URL.trimEnd('/')
    internal val anonKey = BuildConfig.SUPABASE_ANON_KEY
    internal val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .pingInterval(20, TimeUnit.SECONDS) // giữ kết nối sống
        .build()
    private val json = "application/json".toMediaType()
    /**
     * Serialises token() so only one refresh runs at a time; a caller waiting on the lock then
     * sees the new expires_at and returns the fresh token without refreshing again.
     */
    private val refreshLock = Mutex()

    // Đổi thông báo lỗi thô của Supabase sang tiếng Việt.
    private fun authMessageVi(raw: String): String = when {
        // Branches are tried in order, so a message containing both "invalid" and "rate" gets the
        // expired-code text; a blank raw falls through to else and returns "", which send
        // replaces.
        raw.contains("error sending", ignoreCase = true) ||
            raw.contains("smtp", ignoreCase = true) ->
            "Máy chủ chưa gửi được email chứa mã (lỗi cấu hình gửi thư). " +
                "Thử lại sau ít phút hoặc báo người quản trị SENTINEL."
        raw.contains("expired", ignoreCase = true) ||
            raw.contains("invalid", ignoreCase = true) ->
            "Mã không đúng hoặc đã hết hạn — hãy gửi lại mã"
        raw.contains("rate", ignoreCase = true) || raw.contains("seconds", ignoreCase = true) ->
            "Bạn gửi mã quá nhanh — đợi 1 phút rồi thử lại"
        else -> raw
    }

    // ── gọi Edge Function (ký thiết bị tự động nếu cần) ───────────────
    suspend fun call(fn: String, body: JSONObject = JSONObject(), circleId: String? = null): JSONObject {
        val path = "/functions/v1/$fn"
        // The body is serialised once so the hash in the signature covers exactly the bytes sent,
        // including on the retry.
        val bodyStr = body.toString()
        return try {
            val access = token()
            send(path, bodyStr, access, deviceHeaders(fn, bodyStr, circleId))
        } catch (e: ApiError) {
            // Máy chủ báo unauthorized → ép refresh rồi gọi lại 1 lần.
            // Lỗi code khác ném lên như cũ.
            if (e.code != "unauthorized" || session.p.getString("refresh_token", null) == null) throw e
            // Zeroing expires_at makes the 60-second check in token() fail, so the next call
            // refreshes even if the clock says the token is still valid.
            session.p.edit().putLong("expires_at", 0L).apply() // ép refresh ở lần token() kế
            val access = token()
            // Headers are rebuilt so the retry carries a new timestamp and signature.
            send(path, bodyStr, access, deviceHeaders(fn, bodyStr, circleId))
        }
    }

    /** Gửi lô sự kiện cảm biến, mỗi sự kiện ký theo vòng của nó; lỗi ném lên để hàng đợi giữ lại. */
    suspend fun postEvents(batch: List<JSONObject>) {
        for (event in batch) call("event-ingest", event, event.optString("circle_id"))
    }

    private fun deviceHeaders(fn: String, bodyStr: String, circleId: String?): Map<String, String> {
        // Functions in UNSIGNED, or a missing circle, device or user id, yield no headers; the
        // request still goes out with only the bearer token.
        if (fn in UNSIGNED) return emptyMap()
        // An explicit circleId takes precedence over the stored circle_id; the device id is stored
        // per circle under device_<cid>.
        val cid = circleId ?: session.p.getString("circle_id", null) ?: return emptyMap()
        val did = session.p.getString("device_$cid", null) ?: return emptyMap()
        // user_id: có ngay khi verify OTP; nếu thiếu thì lấy từ JWT (claim sub)
        val uid = session.p.getString("user_id", null) ?: run {
            // The JWT payload is the second dot-separated segment, base64url without padding; any
            // split, decode or JSON failure ends as null through runCatching, and a found sub is
            // cached as user_id.
            val sub = runCatching {
                val token = session.p.getString("access_token", null) ?: return@runCatching null
                val payload = token.split(".").getOrNull(1) ?: return@runCatching null
                val seg = Base64.decode(payload, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
                JSONObject(String(seg)).optString("sub").ifBlank { null }
            }.getOrNull()
            if (sub != null) session.p.edit().putString("user_id", sub).apply()
            sub
        } ?: return emptyMap()
        val ts = System.currentTimeMillis().toString()
        val bodyHash = MessageDigest.getInstance("SHA-256")
            .digest(bodyStr.toByteArray()).joinToString("") { "%02x".format(it) }
        // Signed text joins the fields with "|": tag, function name, millisecond timestamp,
        // lowercase hex SHA-256 of the body, user id.
        val msg = listOf("SENTINEL-REQ-v1", fn, ts, bodyHash, uid).joinToString("|")
        val sig = signer(msg)
        return mapOf("x-sentinel-device" to did, "x-sentinel-ts" to ts, "x-sentinel-sig" to sig)
    }

    // ── gọi PostgREST/GoTrue ──────────────────────────────────────────
    suspend fun post(path: String, body: JSONObject, bearer: String? = null) =
        send(path, body.toString(), bearer, emptyMap())

    private suspend fun send(
        path: String, bodyStr: String, bearer: String?, extra: Map<String, String>
    ): JSONObject = withContext(Dispatchers.IO) {
        // Cấu hình trống → báo tiếng Việt.
        if (anonKey.isBlank()) throw ApiError(
            "internal", "App chưa được cấu hình máy chủ (thiếu khóa Supabase trong local.properties)", null
        )
        val req = Request.Builder()
            .url("$url$path")
            .post(bodyStr.toRequestBody(json))
            .header("apikey", anonKey)
            .header("Content-Type", "application/json")
            .apply { if (bearer != null) header("Authorization", "Bearer $bearer") }
            .apply { extra.forEach { (k, v) -> header(k, v) } }
            .build()
        val resp = try {
            http.newCall(req).execute()
        } catch (e: java.io.IOException) {
            // Lỗi mạng → báo tiếng Việt.
            throw ApiError("internal", "Không kết nối được máy chủ — kiểm tra mạng", null)
        }
        val code = resp.code
        // use() closes the response; a missing body becomes "".
        val text = resp.use { it.body?.string() } ?: ""
        // Thân trả về không phải JSON → dùng object rỗng, không crash.
        val obj = runCatching { JSONObject(text.ifBlank { "{}" }) }.getOrDefault(JSONObject())
        if (code !in 200..299) {
            val err = obj.optJSONObject("error")
            // A structured error object with a code is thrown as-is and takes precedence over the
            // 404 and status mapping below.
            if (err != null && err.has("code")) {
                throw ApiError(
                    err.getString("code"),
                    err.optString("message_vi", "Lỗi máy chủ"),
                    err.optJSONObject("details"),
                )
            }
            // GoTrue-style fields are tried in order: msg, error_description, message.
            val raw = obj.optString("msg").ifBlank { obj.optString("error_description") }
                .ifBlank { obj.optString("message") }
            // Edge Function không tồn tại trả 404 → code "not_found".
            if (code == 404 && path.startsWith("/functions/")) {
                throw ApiError("not_found", "Máy chủ chưa có chức năng này — cần cập nhật máy chủ (người quản trị chạy lại deploy). Thử lại sau.", null)
            }
            val errCode = when (code) { 401 -> "unauthorized"; 429 -> "rate_limited"; else -> "internal" }
            // Example: a 502 with an HTML body gives raw "", authMessageVi returns "", so the
            // message becomes "Lỗi máy chủ (502)" with code internal.
            throw ApiError(errCode, authMessageVi(raw).ifBlank { "Lỗi máy chủ ($code)" }, null)
        }
        obj
    }

    // ── GoTrue: OTP e-mail + session ──────────────────────────────────
    suspend fun sendEmailOtp(email: String) {
        // The email is trimmed and lowercased here and in verifyEmailOtp, so both requests name
        // the same address.
        post("/auth/v1/otp", JSONObject().put("email", email.trim().lowercase()).put("create_user", true))
    }

    suspend fun verifyEmailOtp(email: String, otp: String) {
        val r = post(
            "/auth/v1/verify",
            JSONObject().put("type", "email").put("email", email.trim().lowercase()).put("token", otp.trim()),
        )
        saveSession(r)
    }

    private fun saveSession(r: JSONObject) {
        session.p.edit().putString("access_token", r.getString("access_token")).apply()
        session.p.edit().putString("refresh_token", r.getString("refresh_token")).apply()
        // Stored as absolute epoch seconds; if expires_in is absent, one hour is assumed.
        val expires = System.currentTimeMillis() / 1000 + r.optLong("expires_in", 3600)
        session.p.edit().putLong("expires_at", expires).apply()
        r.optJSONObject("user")?.let {
            session.p.edit().putString("user_id", it.getString("id")).apply()
            // A blank email is stored as null rather than "".
            session.p.edit().putString("email", it.optString("email").ifBlank { null }).apply()
        }
    }

    /** Lấy access token còn hạn (tự refresh). */
    suspend fun token(): String = refreshLock.withLock {
        val p = session.p
        val access = p.getString("access_token", null)
        val expiresAt = p.getLong("expires_at", 0)
        // Example: expires_at = now + 61 returns the cached token, while now + 60 or a missing
        // token triggers a refresh.
        if (access != null && expiresAt - System.currentTimeMillis() / 1000 > 60) return@withLock access
        val refresh = p.getString("refresh_token", null) ?: throw ApiError("unauthorized", "Hãy đăng nhập lại", null)
        try {
            val r = post(
                "/auth/v1/token?grant_type=refresh_token",
                JSONObject().put("refresh_token", refresh),
            )
            saveSession(r)
        } catch (it: ApiError) {
            // Chỉ đăng xuất khi phiên hết hạn thật (code "unauthorized", hoặc
            // lỗi "internal" báo hết hạn). Lỗi vẫn được ném lên.
            val expired = it.code == "unauthorized"
                || (it.code == "internal" && it.messageVi.contains("hết hạn"))
            if (expired) session.signOut()
            throw it
        }
        // This reads back the token that saveSession has just stored.
        p.getString("access_token", null)!!
    }

    // Gọi đăng xuất máy chủ (bỏ qua lỗi) rồi xoá phiên cục bộ.
    suspend fun signOut() {
        // token() may refresh or sign out on its own; all failures are ignored so local sign-out
        // always follows.
        runCatching { post("/auth/v1/logout", JSONObject(), token()) }
        session.signOut()
    }
}
