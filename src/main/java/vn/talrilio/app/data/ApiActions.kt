/*
 * Three suspend actions: claim an alert, rotate the circle join code, and resend an email OTP.
 * Each awaits its api call before touching local state, so a call that throws changes nothing.
 */
package vn.talrilio.app.data

import androidx.compose.runtime.MutableState
import org.json.JSONObject
import vn.talrilio.app.net.ApiError

internal class ClaimAlertAction(
    private val store: LiveStore,
    private val alertId: String,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val claimed = parseAlert(store.api.call("alert-claim", JSONObject().put("alert_id", alertId)))
        store.update { AlertUpsert(store, claimed, 0)(it) as CircleState }
    }
}

// Xoay mã tham gia circle, cập nhật snapshot rồi trả mã mới qua onCode.
internal class RotateJoinCodeAction(
    private val store: LiveStore,
    private val onCode: (String) -> Unit,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val code = store.api.call("circle-rotate-code", JSONObject().put("circle_id", store.circleId))
            .getString("join_code")
        // Read once into a local so the null check and the copy see the same snapshot; with no
        // snapshot the new code still goes to onCode.
        val snapshot = store.snapshot
        if (snapshot != null) {
            val circle = snapshot.circle
            store.snapshot = snapshot.copy(
                circle = Circle(circle.id, circle.name, circle.genesis_hash, circle.created_at, code)
            )
        }
        onCode(code)
    }
}

// Gửi lại OTP tới email của phiên, rồi đánh dấu đã gửi.
internal class ResendOtpAction(
    private val repo: AccountRepo,
    private val sent: MutableState<Boolean>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // A missing email throws ApiError with code unauthorized, so sendEmailOtp is skipped and
        // sent keeps its value.
        val email = repo.session.p.getString("email", null)
            ?: throw ApiError(
                "unauthorized",
                "H\u00e3y \u0111\u0103ng xu\u1ea5t r\u1ed3i \u0111\u0103ng nh\u1eadp l\u1ea1i",
                null
            )
        repo.api.sendEmailOtp(email)
        sent.value = true
    }
}
