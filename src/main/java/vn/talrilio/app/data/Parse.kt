/*
 * Turns server JSON into the app's data models, and also offers two small Android checks: whether
 * Sense is on with a complete saved session, and whether a permission is granted. Each parse
 * function reads required fields with strict getters, so a missing key or wrong type throws
 * JSONException, and an unknown enum name passed to valueOf throws IllegalArgumentException.
 * Nullable fields go through strOrNull or an isNull test, and free-form payloads go through
 * jsonToKotlin. Nested arrays are unpacked with objects and strings before they are mapped into
 * model types.
 */
package vn.talrilio.app.data

import android.content.Context
import android.content.pm.PackageManager
import org.json.JSONArray
import org.json.JSONObject
import vn.talrilio.app.sense.SenseConfig.Target

/** Sense đang bật và phiên hiện tại có đủ vòng, thành viên, thiết bị và refresh token. */
fun active(context: Context): Boolean {
    // A missing "enabled" flag counts as false, so Sense is off until something saves true.
    if (!context.getSharedPreferences("sentinel_sense", Context.MODE_PRIVATE).getBoolean("enabled", false)) return false
    val prefs = context.getSharedPreferences("sentinel_session", Context.MODE_PRIVATE)
    // Target is built only to test that every key is present: for circle_id "c1" it needs
    // member_c1, device_c1 and refresh_token all to be non-null.
    var target: Target? = null
    val circleId = prefs.getString("circle_id", null)
    if (circleId != null) {
        val memberId = prefs.getString("member_$circleId", null)
        if (memberId != null && prefs.getString("device_$circleId", null) != null &&
            prefs.getString("refresh_token", null) != null
        ) {
            target = Target(circleId, memberId)
        }
    }
    return target != null
}

fun granted(context: Context, permission: String): Boolean =
    context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

/**
 * Throws JSONException if any element is not a JSON object; an empty array gives an empty list.
 */
internal fun objects(arr: JSONArray): List<JSONObject> = (0 until arr.length()).map { arr.getJSONObject(it) }

internal fun strings(arr: JSONArray): List<String> = (0 until arr.length()).map { arr.getString(it) }

fun str(o: JSONObject, key: String): String = o.getString(key)

/**
 * A missing key and an explicit JSON null both give null here, while str throws on a missing key.
 */
fun strOrNull(o: JSONObject, key: String): String? = if (o.has(key) && !o.isNull(key)) o.getString(key) else null

@JvmName("strOrNullOf") fun JSONObject.strOrNull(key: String): String? = strOrNull(this, key)
@JvmName("grantedTo") fun Context.granted(permission: String): Boolean = granted(this, permission)

/** The objects of the JSON array stored under [key]. */
internal fun JSONObject.objectList(key: String): List<JSONObject> {
    // getJSONArray throws when the key is absent, so every list key read in refresh must be
    // present in the response.
    val array = getJSONArray(key)
    return (0 until array.length()).map { array.getJSONObject(it) }
}
@JvmName("parseMemberOf") fun JSONObject.parseMember(): Member = parseMember(this)
@JvmName("parseAlertOf") fun JSONObject.parseAlert(): Alert = parseAlert(this)
@JvmName("parseJourneyOf") fun JSONObject.parseJourney(): Journey = parseJourney(this)
@JvmName("parseEventOf") fun JSONObject.parseEvent(): RiskEvent = parseEvent(this)
@JvmName("parseIncidentOf") fun JSONObject.parseIncident(): Incident = parseIncident(this)
@JvmName("parseVerifyOf") fun JSONObject.parseVerify(): VerifyRequest = parseVerify(this)
@JvmName("parseProposalOf") fun JSONObject.parseProposal(): Proposal = parseProposal(this)

/**
 * Role and TrustState names must match exactly or parsing fails; a missing or blank status becomes
 * "active", a missing generation becomes 0, and missing relation_vi or user_id become "" through
 * optString.
 */
fun parseMember(o: JSONObject): Member = Member(
    id = o.getString("id"),
    display_name = o.getString("display_name"),
    relation_vi = o.optString("relation_vi"),
    age_band = o.getString("age_band"),
    roles = strings(o.getJSONArray("roles")).map { Role.of(it) },
    trust_state = TrustState.valueOf(o.getString("trust_state")),
    trust_score = o.getInt("trust_score"),
    created_at = o.getString("created_at"),
    status = o.optString("status", "active").ifBlank { "active" },
    phone = strOrNull(o, "phone"),
    generation = o.optInt("generation", 0),
    parent_ids = o.optJSONArray("parent_ids")?.let { strings(it) } ?: emptyList(),
    spouse_id = strOrNull(o, "spouse_id"),
    user_id = o.optString("user_id"),
)

/**
 * The claim, resolution and cooling-off times may be absent or null; the level, the status and the
 * other fields are required.
 */
fun parseAlert(o: JSONObject): Alert = Alert(
    id = o.getString("id"),
    journey_id = str(o, "journey_id"),
    subject_member_id = o.getString("subject_member_id"),
    level = AlertLevel.valueOf(o.getString("level")),
    status = AlertStatus.valueOf(o.getString("status")),
    reason_vi = o.getString("reason_vi"),
    claimed_by = strOrNull(o, "claimed_by"),
    claimed_until = strOrNull(o, "claimed_until"),
    resolved_by = strOrNull(o, "resolved_by"),
    cooling_off_until = strOrNull(o, "cooling_off_until"),
    simulated = o.getBoolean("simulated"),
    created_at = o.getString("created_at"),
    updated_at = str(o, "updated_at"),
)

fun parseJourney(o: JSONObject): Journey = Journey(
    o.getString("id"),
    str(o, "member_id"),
    o.getString("title_vi"),
    Stage.valueOf(o.getString("stage")),
    o.getDouble("p_irreversible"),
    o.getString("status"),
    o.getBoolean("simulated"),
    o.getString("started_at"),
    str(o, "updated_at"),
)

/**
 * Stage, channel and kind throw on an unknown name, but unknown tactics are dropped: ["A","Z"]
 * where only A is a Tactic gives [A]. When analysis is missing or is not an object, the field is
 * null.
 */
fun parseEvent(o: JSONObject): RiskEvent = RiskEvent(
    id = o.getString("id"),
    member_id = str(o, "member_id"),
    journey_id = strOrNull(o, "journey_id"),
    channel = Channel.valueOf(o.getString("channel")),
    kind = EventKind.valueOf(o.getString("kind")),
    sender_label_vi = strOrNull(o, "sender_label_vi"),
    redacted_excerpt = strOrNull(o, "redacted_excerpt"),
    gates = strings(o.getJSONArray("gates")),
    analysis = o.optJSONObject("analysis")?.let { a ->
        LmAnalysis(
            stage = Stage.valueOf(a.getString("stage")),
            tactics = strings(a.getJSONArray("tactics")).mapNotNull { runCatching { Tactic.valueOf(it) }.getOrNull() },
            impersonating = a.getString("impersonating"),
            requested_action = str(a, "requested_action"),
            irreversible_soon = a.getDouble("irreversible_soon"),
            confidence = a.getDouble("confidence"),
            abstain = a.getBoolean("abstain"),
            explain_vi = a.getString("explain_vi"),
            source = a.optString("source"),
            model = strOrNull(a, "model"),
        )
    },
    stage = Stage.valueOf(o.getString("stage")),
    risk = o.getDouble("risk"),
    simulated = o.getBoolean("simulated"),
    created_at = o.getString("created_at"),
)

/**
 * isNull is true for both a missing and a null amount_vnd or ledger_seq, so either case yields
 * null; each timeline entry becomes an (at, text_vi) pair.
 */
fun parseIncident(o: JSONObject): Incident = Incident(
    id = o.getString("id"),
    journey_id = strOrNull(o, "journey_id"),
    member_id = o.getString("member_id"),
    amount_vnd = if (o.isNull("amount_vnd")) null else o.getLong("amount_vnd"),
    timeline = objects(o.getJSONArray("timeline")).map { str(it, "at") to it.getString("text_vi") },
    checklist = objects(o.getJSONArray("checklist")).map {
        // The arguments are positional, so their order must match the ChecklistItem constructor.
        ChecklistItem(str(it, "id"), it.getString("label_vi"), it.getBoolean("done"), strOrNull(it, "done_by"))
    },
    ledger_seq = if (o.isNull("ledger_seq")) null else o.getInt("ledger_seq"),
    created_at = o.getString("created_at"),
)

fun parseVerify(o: JSONObject): VerifyRequest = VerifyRequest(
    id = o.getString("id"),
    requester_member_id = str(o, "requester_member_id"),
    target_member_id = o.getString("target_member_id"),
    amount_vnd = if (o.isNull("amount_vnd")) null else o.getLong("amount_vnd"),
    context_vi = o.getString("context_vi"),
    status = VerifyStatus.valueOf(o.getString("status")),
    created_at = o.getString("created_at"),
    expires_at = str(o, "expires_at"),
    responded_at = strOrNull(o, "responded_at"),
)

/**
 * The payload cast holds because jsonToKotlin always turns a JSONObject into a Map.
 */
fun parseLedger(o: JSONObject): LedgerEntry = LedgerEntry(
    o.getInt("seq"),
    o.getString("circle_id"),
    str(o, "prev_hash"),
    o.getString("entry_type"),
    jsonToKotlin(o.getJSONObject("payload")) as Map<String, Any?>,
    o.getString("created_at"),
    str(o, "hash"),
)

/**
 * Approvals are null when the key is missing or null, which keeps that case apart from zero
 * approvals.
 */
fun parseProposal(o: JSONObject): Proposal = Proposal(
    id = o.getString("id"),
    kind = o.getString("kind"),
    subject_member_id = str(o, "subject_member_id"),
    payload = jsonToKotlin(o.getJSONObject("payload")) as Map<String, Any?>,
    required_signatures = o.getInt("required_signatures"),
    votes_cast = o.getInt("votes_cast"),
    approvals = if (o.isNull("approvals")) null else o.getInt("approvals"),
    status = ProposalStatus.valueOf(o.getString("status")),
    evidence = objects(o.getJSONArray("evidence")).map {
        // The TrustSignal arguments are positional: id, member_id, kind, weight, detail_vi,
        // created_at, risk_level (0 when absent), signal (the kind when absent).
        TrustSignal(
            it.getString("id"),
            str(it, "member_id"),
            it.getString("kind"),
            it.getInt("weight"),
            it.getString("detail_vi"),
            str(it, "created_at"),
            it.optInt("risk_level"),
            strOrNull(it, "signal") ?: it.getString("kind"),
        )
    },
    unlocks_at = o.getString("unlocks_at"),
    expires_at = str(o, "expires_at"),
    created_at = o.getString("created_at"),
    nonce = str(o, "nonce"),
    ledger_head = o.getString("ledger_head"),
    eligible_voter_ids = o.optJSONArray("eligible_voter_ids")?.let { strings(it) } ?: emptyList(),
    voter_ids = o.optJSONArray("voter_ids")?.let { strings(it) } ?: emptyList(),
    proposed_at = strOrNull(o, "proposed_at") ?: o.getString("created_at"),
)

/** Chuyển JSONObject/JSONArray thành Map/List của Kotlin; JSONObject.NULL thành null. */
fun jsonToKotlin(v: Any?): Any? = when (v) {
    // Both JSONObject.NULL and Kotlin null map to null; objects and arrays recurse, and strings,
    // numbers and booleans are returned unchanged.
    JSONObject.NULL, null -> null
    is JSONObject -> v.keys().asSequence().associateWith { jsonToKotlin(v.get(it)) }
    is JSONArray -> (0 until v.length()).map { jsonToKotlin(v.get(it)) }
    else -> v
}
