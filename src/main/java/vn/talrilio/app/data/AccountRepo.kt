/*
 * Wraps the server calls for account and family setup and keeps the local session in step with
 * their results. Most operations send a JSON body through api.call, often including this device's
 * enrollment JSON from keys, then store the returned ids in session: the current circle, the
 * pinned genesis hash and a per-circle device id. resolve runs a fixed series of checks and
 * returns the Gate for the first one that fails, ending in Ready. recoverSolo and recentlyVerified
 * share verifiedAt so the OTP can be skipped within a short window, and requestNewDevice sets a
 * flag that resolve later reports.
 */
package vn.talrilio.app.data

import android.content.Context
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import vn.talrilio.app.crypto.DeviceKeys
import vn.talrilio.app.net.Api
import vn.talrilio.app.net.ApiError
import vn.talrilio.app.net.Session

/**
 * Các thao tác tài khoản và gia đình: tạo, vào, rời gia đình, thiết bị, xoá tài khoản,
 * và xác định màn nào cần hiện sau khi đăng nhập.
 */
class AccountRepo(context: Context) {
  val session = Session(context)
  val keys = DeviceKeys(context)
  /** Signs the requests it sends with this device's key. */
  val api = Api(session) { keys.sign(it) }
  /**
   * Filled only by resolve once profile-get returns a profile.
   */
  var profile: ProfileInfo? = null
  // Signing out clears the cached profile, so resolve must fetch it again.
  init { session.onSignOut = { profile = null } }
  /** Thời điểm xác minh OTP email gần nhất. */
  var verifiedAt: Long = 0

  companion object {
    /** Chuỗi xác nhận gửi kèm khi xoá tài khoản. */
    const val CONFIRM_DELETE = "XOA_TAI_KHOAN"
  }

  /**
   * Khôi phục thiết bị cho gia đình khi đã mất máy cũ (Edge `device-recover-solo`).
   * Nếu chưa xác minh email trong 14 phút gần đây thì phải nhập mã OTP.
   */
  suspend fun recoverSolo(circleId: String, otp: String) {
    // The stored email is needed for the OTP check; without it the user must sign in again.
    val email = session.p.getString("email", null)
      ?: throw ApiError("unauthorized", "Hãy đăng xuất rồi đăng nhập lại", null)
    // Chỉ hỏi mã OTP khi chưa xác minh gần đây.
    if (!recentlyVerified()) {
      // verifiedAt starts at 0, so the first recovery always requires the OTP.
      api.verifyEmailOtp(email, otp)
      // A second attempt within the window, for example after a failed device-recover-solo call,
      // skips the OTP.
      verifiedAt = System.currentTimeMillis()
    }
    val res = api.call(
      "device-recover-solo",
      JSONObject()
        .put("circle_id", circleId)
        .put("device", keys.enrollJson()),
    )
    session.setDeviceId(circleId, res.getString("device_id"))
    // With verifiedAt at 0, now minus 0 far exceeds 14 × 60,000 = 840,000 ms, so recentlyVerified
    // returns false and the next recovery asks for a code again.
    verifiedAt = 0 // lần sau cần xác minh lại
  }

  /** Bản sao dữ liệu cá nhân (data-export) dưới dạng JSON. */
  suspend fun exportDataJson(): String = api.call("data-export").toString(2)

  /** Xoá tài khoản trên server rồi đăng xuất. */
  suspend fun deleteAccount() {
    api.call("account-delete", JSONObject().put("confirm", CONFIRM_DELETE))
    // The local sign-out happens only if account-delete returned without throwing.
    session.signOut()
  }

  /** Có vừa xác minh email trong 14 phút gần đây không. */
  fun recentlyVerified(): Boolean =
    System.currentTimeMillis() - verifiedAt < 14 * 60_000

  /** Tạo gia đình mới. Trả mã mời do server sinh. */
  suspend fun createFamily(circleName: String, yourName: String, relation: String, ageBand: String): String {
    val res = api.call("circle-create", JSONObject()
      .put("circle_name", circleName.trim())
      .put("display_name", yourName.trim())
      .put("relation_vi", relation.trim())
      .put("age_band", ageBand)
      .put("device", keys.enrollJson())
      .put("consent_version", "2026-10"))
    val circle = res.getJSONObject("circle")
    session.circleId = circle.getString("id")
    // Pinning the circle's genesis hash straight after creation ties this session to that circle.
    session.pinGenesis(circle.getString("id"), circle.getString("genesis_hash"))
    session.setDeviceId(circle.getString("id"), res.getJSONObject("device").getString("id"))
    // optString returns an empty string rather than throwing if the response has no join code.
    return circle.optString("join_code")
  }

  /** Vào gia đình bằng mã người khác đem cho mình (RPC `circle-join-code`). */
  suspend fun joinFamily(code: String, yourName: String, relation: String, age: String, wantsProtection: Boolean) {
    val res = api.call("circle-join-code", JSONObject()
      .put("join_code", code.trim())
      .put("display_name", yourName.trim())
      .put("relation_vi", relation.trim())
      .put("age_band", age)
      .put("tree_link", JSONObject.NULL)
      .put("wants_protection", wantsProtection)
      .put("device", keys.enrollJson())
      .put("consent_version", "2026-10"))
    // Unlike createFamily, no device id is stored here; resolve stores it later, once the device
    // is found among my_devices.
    val circle = res.getJSONObject("circle")
    session.circleId = circle.getString("id")
    session.pinGenesis(circle.getString("id"), circle.getString("genesis_hash"))
  }

  /** Rời gia đình. */
  suspend fun leaveFamily(circleId: String) {
    api.call("circle-leave", JSONObject().put("circle_id", circleId))
    session.circleId = null
  }

  /** Xin liên kết máy này vào gia đình; trả mã và fingerprint để đối chiếu giữa hai máy. */
  suspend fun requestLink(circleId: String): Pair<String, List<String>> {
    val res = api.call("device-link-request", JSONObject()
      .put("circle_id", circleId)
      .put("device", keys.enrollJson()))
    val fp = res.getJSONArray("fingerprint")
    // The fingerprint array is copied in order into a list for comparison on both devices.
    return res.getString("code") to List(fp.length()) { fp.getString(it) }
  }

  /** Tạo đề xuất thêm thiết bị này cho thành viên và ghi nhớ là đã gửi yêu cầu. */
  suspend fun requestNewDevice(circleId: String, memberId: String) {
    api.call("proposal-create", JSONObject()
      .put("circle_id", circleId)
      .put("kind", "add_device")
      .put("subject_member_id", memberId)
      .put("payload", keys.enrollJson()))
    // resolve reads this flag as requested, so the screen can show that a request is already
    // pending.
    session.p.edit().putBoolean("devreq_$circleId", true).apply()
  }

  /** Xác định "mình đang ở đâu" sau khi đăng nhập. */
  suspend fun resolve(): Gate {
    if (api.anonKey.isBlank()) return Gate.NeedsConfig

    val auth = api.session
    // Without a refresh token there is no session to call the API with.
    if (auth.p.getString("refresh_token", null) == null) return Gate.SignIn

    val me = api.call("profile-get")
    // When the account has no profile yet, the email stored in the session is passed on for the
    // profile form.
    val profRaw = me.optJSONObject("profile") ?: return Gate.Profile(session.p.getString("email", null))
    val p = ProfileInfo(profRaw.getString("full_name"), profRaw.strOrNull("email") ?: session.p.getString("email", null), profRaw.strOrNull("phone"))
    profile = p

    val memberships = api.call("my-circles")
      .objectList("memberships")
    // A signed-in user with a profile but no memberships must create or join a family.
    if (memberships.isEmpty()) return Gate.Family(p)

    // Lấy gia đình đang dùng, không có thì lấy cái đầu tiên.
    val current = memberships.firstOrNull { it.getJSONObject("circle").getString("id") == session.p.getString("circle_id", null) }
      ?: memberships.first()

    val circle = current.getJSONObject("circle")
    val circleId = circle.getString("id")
    val member = current.getJSONObject("member")
    // Whichever circle was picked becomes the current one, even if it was only the first in the
    // list.
    session.circleId = circleId
    val prefs = session.p
    session.pinGenesis(circleId, circle.getString("genesis_hash"))

    // The same public key is used both to match server-side devices and to build the fingerprint
    // shown on the pending and new-device screens.
    val deviceSpki = keys.spki("sentinel_sign")
    if (member.optString("status") == "pending") {
      return Gate.Pending(circleId, circle.getString("name"), deviceFingerprint(deviceSpki))
    }

    val myDevices = current.objectList("my_devices")

    // Khớp theo KHOÁ, không phải theo `device_<id>` lưu trên máy — cả hai tồn tại
    // song song nhưng chỉ khoá mới nói thật được "máy này có được tin không".
    val isMine = myDevices.firstOrNull { it.getString("public_key") == deviceSpki && !it.optBoolean("revoked") }
    if (isMine == null) {
      // Removing the stale id means no later call uses a device id that does not belong to this
      // key.
      prefs.edit().remove("device_$circleId").apply() // id thiết bị đã lưu không còn hợp lệ
      return Gate.NewDevice(
        circleId,
        circle.getString("name"),
        member.getString("id"),
        requested = prefs.getBoolean("devreq_$circleId", false),
        fingerprint = deviceFingerprint(deviceSpki),
      )
    }

    // Lưu id thiết bị/thành viên theo đúng máy đang đứng này, tự sửa trật nếu khác.
    session.setDeviceId(circleId, isMine.getString("id"))
    // Both ids are stored per circle, so switching circles keeps separate entries.
    prefs.edit().putString("member_$circleId", member.getString("id")).apply()

    // Chưa đặt đủ mã PIN và mã khẩn cấp thì phải đặt trước.
    if (!prefs.contains("pin_hash") || !prefs.contains("duress_hash")) return Gate.NeedsPins

    // Reached only when the circle is chosen, membership is not pending, the device key is
    // registered and not revoked, and both PIN hashes exist.
    return Gate.Ready(circleId, member.getString("id"), isMine.getString("id"), p)
  }

  /** Đăng xuất khỏi máy chủ và xoá phiên trên máy. */
  suspend fun logout() = api.signOut()

  /** Sends this device's FCM token once (onNewToken clears "registered"); without Firebase nothing is sent. */
  suspend fun registerPush(context: Context, ready: Gate.Ready) {
    val push = context.getSharedPreferences("sentinel_push", Context.MODE_PRIVATE)
    if (push.getBoolean("registered", false)) return
    runCatching {
      val token = withContext(Dispatchers.IO) { Tasks.await(FirebaseMessaging.getInstance().token) }
      api.call("push-register", JSONObject().put("circle_id", ready.circleId).put("device_id", ready.deviceId).put("token", token))
      push.edit().putBoolean("registered", true).apply()
    }
  }

  /** Lưu mã PIN và mã cưỡng ép (4 số) dưới dạng băm có muối, chỉ trên máy này. */
  fun setupAccount(pin: String, confirm: String, duress: String): Result<Unit> = runCatching {
    require(pin.length == 4 && duress.length == 4 && (pin + duress).all(Char::isDigit)) { "Mã PIN và mã cưỡng ép phải gồm 4 số." }
    require(pin == confirm) { "Hai lần nhập không khớp." }
    require(duress != pin) { "Mã cưỡng ép phải khác mã PIN." }
    val salt = ByteArray(16).also { java.security.SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
    session.p.edit().putString("pin_salt", salt).putString("pin_hash", pinHash(pin, salt))
      .putString("duress_hash", pinHash(duress, salt)).apply()
  }
}

/** SHA-256 hex of [salt] + [pin]: the form pin_hash and duress_hash are kept in Session.p. */
fun pinHash(pin: String, salt: String): String =
  java.security.MessageDigest.getInstance("SHA-256").digest((salt + pin).toByteArray()).joinToString("") { "%02x".format(it) }
