/*
 * CircleState reducers for relayed updates. Verification requests and members are matched by id,
 * and presence is matched by member id. A match replaces the old entry at its position, and a new
 * entry goes to the front.
 */
package vn.talrilio.app.data

import org.json.JSONObject

fun CircleState.upsertVerify(request: VerifyRequest): CircleState {
    val requests = verify_requests
    val index = requests.indexOfFirst { it.id == request.id }
    val updated = if (index >= 0) {
        ArrayList(requests).also { it[index] = request }
    } else {
        listOf(request) + requests
    }
    return copy(verify_requests = updated)
}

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

/** Applies the `presence` object of a relayed [payload]. */
fun CircleState.updatePresence(payload: JSONObject): CircleState {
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
    return copy(presence = updated)
}
