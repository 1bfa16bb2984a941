/*
 * Turns a relayed JSON payload into a CircleState reducer, where kind picks which nested object is
 * read, how it is built and which list of the state it is merged into. Verification requests,
 * incidents and members are matched by id, and presence is matched by member id. A match replaces
 * the old entry at its position, and a new entry goes to the front.
 */
package vn.talrilio.app.data

import org.json.JSONObject

/** Applies a relayed JSON update to the circle state, inserting or replacing by id. */
class RealtimeUpsert(
    val store: LiveStore,
    val payload: JSONObject,
    val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(arg: Any?): Any? = when (kind) {
        0 -> {
            val state = arg as CircleState
            val requests = state.verify_requests
            // getJSONObject throws JSONException when the key is missing, so a payload without the
            // expected object fails this call before the state is touched.
            val request = parseVerify(payload.getJSONObject("verify"))
            val index = requests.indexOfFirst { it.id == request.id }
            val updated = if (index >= 0) {
                ArrayList(requests).also { it[index] = request }
            } else {
                listOf(request) + requests
            }
            state.copy(verify_requests = updated)
        }
        1 -> {
            val state = arg as CircleState
            val incidents = state.incidents
            val incident = parseIncident(payload.getJSONObject("incident"))
            val index = incidents.indexOfFirst { it.id == incident.id }
            val updated = if (index >= 0) {
                ArrayList(incidents).also { it[index] = incident }
            } else {
                listOf(incident) + incidents
            }
            state.copy(incidents = updated)
        }
        2 -> {
            val state = arg as CircleState
            val members = state.members
            val member = parseMember(payload.getJSONObject("member"))
            val index = members.indexOfFirst { it.id == member.id }
            val updated = if (index >= 0) {
                ArrayList(members).also { it[index] = member }
            } else {
                listOf(member) + members
            }
            // Members are sorted by id after the merge, so where the new entry was placed does not
            // matter and the order is the same whichever member arrived last.
            state.copy(members = updated.sortedBy { it.id })
        }
        else -> {
            val state = arg as CircleState
            val presence = state.presence
            val json = payload.getJSONObject("presence")
            // getString throws when any of the three fields is missing, and PresenceStatus.valueOf
            // throws IllegalArgumentException for a status name that is not a constant of the
            // enum.
            val entry = Presence(
                json.getString("member_id"),
                PresenceStatus.valueOf(json.getString("status")),
                json.getString("updated_at"),
            )
            // Presence is keyed by member, so each member holds one entry and a newer update
            // overwrites the old one in place.
            val index = presence.indexOfFirst { it.member_id == entry.member_id }
            val updated = if (index >= 0) {
                ArrayList(presence).also { it[index] = entry }
            } else {
                listOf(entry) + presence
            }
            state.copy(presence = updated)
        }
    }
}

/** Puts [request] in place of the one with its id, or first; kind 2 of [TwoValueCallback]. */
fun CircleState.upsertVerify(request: VerifyRequest): CircleState = TwoValueCallback(null, 2, request)(this) as CircleState

fun CircleState.upsertMember(member: Member): CircleState {
    val index = members.indexOfFirst { it.id == member.id }
    val updated = if (index >= 0) {
        ArrayList(members).also { it[index] = member }
    } else {
        listOf(member) + members
    }
    // Members are sorted by id after the merge, so where the new entry was placed does not
    // matter and the order is the same whichever member arrived last.
    return copy(members = updated.sortedBy { it.id })
}
