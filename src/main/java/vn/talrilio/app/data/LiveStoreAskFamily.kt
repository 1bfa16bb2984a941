/*
 * Suspend helpers that send writes and reads to the store's API, each with a JSON body scoped to
 * store.circleId. Results are either applied to the store through update with a parsed record, or
 * picked up by reloading with refresh. Callbacks run only after the call and the store change
 * finish, so a throwing call skips them.
 */
package vn.talrilio.app.data

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import vn.talrilio.app.crypto.verifyLedgerChain

/** "Hỏi gia đình về khoản cần duyệt" — GHI verify-create (kind money_request). */
suspend fun verifyMoneyRequest(
    store: LiveStore,
    target: String,
    context: String,
    onCreated: (String) -> Unit,
) {
    val body = JSONObject()
        .put("circle_id", store.circleId)
        .put("target_member_id", target)
        .put("kind", "money_request")
        .put("amount_vnd", JSONObject.NULL)
        .put("context_vi", context)
    val request = parseVerify(store.api.call("verify-create", body))
    store.update { it.upsertVerify(request) }
    onCreated(request.id)
}

/** Đồng ý cho máy mới vào gia đình — GHI device-link-approve. */
suspend fun deviceLinkApprove(
    store: LiveStore,
    code: String,
    newDeviceKey: String,
    onCreated: () -> Unit,
) {
    // The signature covers newDeviceKey and code and is computed on Dispatchers.Default before the
    // body is built.
    val sig = withContext(Dispatchers.Default) { deviceLinkSignature(store, newDeviceKey, code) }
    val body = JSONObject()
        .put("circle_id", store.circleId)
        .put("code", code)
        .put("device_id", store.myDeviceId)
        .put("signature", sig)
    store.api.call("device-link-approve", body)
    store.refresh()
    onCreated()
}

/** `incident-create` — rỗng tiền/người nhận. */
suspend fun createIncident(
    store: LiveStore,
    memberId: String,
    journeyId: String,
    onCreated: (String) -> Unit,
) {
    val body = JSONObject()
        .put("circle_id", store.circleId)
        .put("member_id", memberId)
        .put("journey_id", journeyId)
        .put("amount_vnd", JSONObject.NULL)
        .put("recipient_masked", JSONObject.NULL)
    val incident = parseIncident(store.api.call("incident-create", body))
    store.update { it.upsertIncident(incident) }
    onCreated(incident.id)
}

/** Tải sổ cái (ledger-list) và cập nhật lỗi sổ cái. */
suspend fun loadLedger(
    store: LiveStore,
    target: String?,
) {
    val res = store.api.call(
        "ledger-list",
        JSONObject().put("circle_id", store.circleId).put("from_seq", 0),
    )
    val entries = res.objectList("entries").map { parseLedger(it) }
    val problem = withContext(Dispatchers.Default) { ledgerProblemText(entries, target) }
    store.ledgerProblem = problem
    // The entries are stored only when a snapshot exists. If none is loaded, only ledgerProblem
    // changes.
    store.snapshot?.let { store.snapshot = it.copy(ledger = entries) }
}

/** Null when [entries] chain from [target] (else the first entry's hash), else the failure text. */
internal fun ledgerProblemText(entries: List<LedgerEntry>, target: String?): String? =
    verifyLedgerChain(target ?: entries.firstOrNull()?.hash ?: "", entries)

/** Signs a device link: the code is uppercased and stripped to A–Z and 0–9 ("ab-12 c" → "AB12C"). */
internal fun deviceLinkSignature(store: LiveStore, newDeviceKey: String, code: String): String =
    store.keys.sign(listOf("SENTINEL-LINK-v1", store.circleId, store.me, newDeviceKey,
        code.uppercase().filter { it in 'A'..'Z' || it in '0'..'9' }).joinToString("\n"), false)

/** Chỉnh cây cho một người — GHI member-update-tree. */
suspend fun updateMemberTree(store: LiveStore, target: String, linkedMemberId: String, kind: String?) {
    val body = JSONObject()
        .put("circle_id", store.circleId)
        .put("member_id", target)
        .put("tree_link", JSONObject().put("member_id", linkedMemberId).put("kind", kind))
    val m = parseMember(store.api.call("member-update-tree", body))
    // The parsed member is applied locally first, and then refresh reloads the store as well.
    store.update { it.upsertMember(m) }
    store.refresh()
}

suspend fun recoverSoloAccount(
    repo: AccountRepo,
    newDevice: Gate.NewDevice,
    onDone: () -> Unit,
    otp: MutableState<String>,
) = repo.recoverSolo(newDevice.circleId, otp.value).let { onDone() }

suspend fun sendEmailOtp(
    repo: AccountRepo,
    emailInput: MutableState<String>,
    emailOtpSent: MutableState<Boolean>,
    resendCountdown: MutableIntState,
) = repo.api.sendEmailOtp(emailInput.value).also {
    // The sent flag and the 60 resend countdown are set only after sendEmailOtp returns. The
    // function returns that call's result.
    emailOtpSent.value = true
    resendCountdown.intValue = 60
}
