/*
 * Sends the user's answer on an alert or a verification request to the server, parses the record
 * it returns, and swaps that record into store state by matching id.
 */
package vn.talrilio.app.data

import org.json.JSONObject

/** User đánh dấu một alert là lừa đảo thật / không phải. */
suspend fun LiveStore.resolveAlert(alertId: String, scam: Boolean) {
    val body = JSONObject().put("alert_id", alertId).put("outcome", if (scam) "scam" else "safe")
    val alert = parseAlert(api.call("alert-resolve", body))
    // If no alert in state has the returned id, the map leaves the list unchanged and the server's
    // record is dropped.
    update { state -> state.copy(alerts = state.alerts.map { if (it.id == alert.id) alert else it }) }
}

/** Đáp câu hỏi xác minh. */
suspend fun LiveStore.verifyRespond(id: String, itIsMe: Boolean) {
    val body = JSONObject().put("verify_id", id).put("answer", if (itIsMe) "it_is_me" else "not_me")
    val request = parseVerify(api.call("verify-respond", body))
    update { state -> state.copy(verify_requests = state.verify_requests.map { if (it.id == request.id) request else it }) }
}
