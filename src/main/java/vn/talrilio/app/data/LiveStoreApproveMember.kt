/*
 * Approves or rejects a pending member through member-approve, optionally adding roles, a device
 * endorsement and a family-tree link, then refreshes the store and calls done.
 */
package vn.talrilio.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** Signs the endorsement of [memberId]'s device [dev]. */
internal fun endorseSignature(store: LiveStore, memberId: String, dev: Device): String =
    store.keys.sign(listOf("SENTINEL-ENDORSE-v1", store.circleId, memberId, dev.id, dev.public_key).joinToString("\n"), false)

suspend fun LiveStore.approveMemberAndLink(
    memberId: String,
    approve: Boolean,
    roles: List<String>?,
    endorse: Boolean,
    link: Pair<String, String>?,
    done: () -> Unit,
) {
    val body = JSONObject().put("circle_id", circleId).put("member_id", memberId).put("approve", approve)
    if (roles != null) body.put("roles", JSONArray(roles))
    if (approve && endorse) {
        // Endorsing needs a loaded snapshot, and throws IllegalStateException without one. The
        // device chosen is the member's non-revoked one with the greatest last_seen string, where
        // a missing last_seen compares as empty.
        val snap = checkNotNull(snapshot) { "chưa tải dữ liệu gia đình" }
        val dev = snap.devices
            .filter { it.member_id == memberId && !it.revoked }
            .maxByOrNull { it.last_seen ?: "" }
        // With no active device, the approval is sent without device_id or signature.
        if (dev != null) {
            val sig = withContext(Dispatchers.Default) { endorseSignature(this@approveMemberAndLink, memberId, dev) }
            body.put("device_id", myDeviceId).put("endorse_signature", sig)
        }
    }
    api.call("member-approve", body)
    // The tree link goes out as a second call, only after member-approve has returned.
    if (approve && link != null) {
        val tree = JSONObject().put("member_id", link.first).put("kind", link.second)
        api.call("member-update-tree", JSONObject().put("circle_id", circleId).put("member_id", memberId).put("tree_link", tree))
    }
    refresh()
    done()
}
