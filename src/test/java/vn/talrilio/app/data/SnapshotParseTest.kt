/*
 * Builds one full circle snapshot as JSON and checks parseSnapshot's output field by field, then
 * checks how a previous state's duress_voters changes the proposal status a viewer sees.
 * parseSnapshot takes the JSON, the previous state or null, and the viewing member id. snapshot()
 * takes only the proposal status, so the second test can feed the same data with a different
 * status.
 */
package vn.talrilio.app.data

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SnapshotParseTest {
    private val at = "2026-01-02T03:04:05Z"
    /**
     * Returns a member object with the given role strings; the display name is the id with a fixed
     * prefix.
     */
    private fun member(id: String, vararg roles: String) = JSONObject().put("id", id).put("display_name", "Bà $id")
        .put("age_band", "55_plus").put("roles", JSONArray(roles.toList())).put("trust_state", "normal")
        .put("trust_score", 80).put("created_at", at)

    /**
     * Holds one record of each list kind except journeys, which stays empty. The only signal sits
     * in the proposal's evidence array rather than in a list of its own.
     */
    private fun snapshot(proposalStatus: String) = JSONObject()
        .put("realtime_topic", "circle:c1")
        .put("circle", JSONObject().put("id", "c1").put("name", "Nhà Lê").put("genesis_hash", "g0").put("created_at", at))
        .put("members", JSONArray().put(member("m1", "voter", "responder")).put(member("m2", "protected").put("status", "pending")))
        .put("devices", JSONArray().put(JSONObject().put("id", "d1").put("member_id", "m1").put("public_key", "pk").put("dh_public_key", "dh")))
        .put("presence", JSONArray().put(JSONObject().put("member_id", "m1").put("status", "online").put("updated_at", at)))
        .put("journeys", JSONArray())
        .put("alerts", JSONArray().put(JSONObject().put("id", "a1").put("journey_id", "j1").put("subject_member_id", "m2")
            .put("level", "L3").put("status", "open").put("reason_vi", "Cuộc gọi lạ").put("simulated", false)
            .put("created_at", at).put("updated_at", at)))
        .put("verify_requests", JSONArray().put(JSONObject().put("id", "v1").put("requester_member_id", "m1")
            .put("target_member_id", "m2").put("amount_vnd", 5_000_000).put("context_vi", "Chuyển tiền?")
            .put("status", "pending").put("created_at", at).put("expires_at", "2099-01-01T00:00:00Z")))
        .put("proposals", JSONArray().put(JSONObject().put("id", "p1").put("kind", "add_device").put("subject_member_id", "m2")
            .put("payload", JSONObject().put("model", "Pixel")).put("required_signatures", 2).put("votes_cast", 1)
            .put("status", proposalStatus).put("evidence", JSONArray().put(JSONObject().put("id", "s1").put("member_id", "m2")
                .put("kind", "unknown_device").put("weight", 3).put("detail_vi", "Máy lạ").put("created_at", at)))
            .put("unlocks_at", at).put("expires_at", "2099-01-01T00:00:00Z").put("created_at", at)
            .put("nonce", "n1").put("ledger_head", "h9")))
        .put("incidents", JSONArray().put(JSONObject().put("id", "i1").put("member_id", "m2").put("created_at", at)
            .put("timeline", JSONArray().put(JSONObject().put("at", at).put("text_vi", "Đã báo ngân hàng")))
            .put("checklist", JSONArray().put(JSONObject().put("id", "c1").put("label_vi", "Gọi ngân hàng").put("done", true).put("done_by", "m1")))))
        .put("ledger_head", JSONObject().put("hash", "h9"))

    @Test fun snapshotBecomesCircleState() {
        val st = parseSnapshot(snapshot("open"), null, "m1")
        assertEquals("Nhà Lê", st.circle.name)
        // Role strings map to Role values in the order given, with protected read as
        // Role.protected_.
        assertEquals(listOf(listOf(Role.voter, Role.responder), listOf(Role.protected_)), st.members.map { it.roles })
        // Status is present only on m2's JSON.
        assertEquals("pending", st.members[1].status)
        assertEquals(listOf("p1" to ProposalStatus.open), st.proposals.map { it.id to it.status })
        // s1 appears only inside the proposal's evidence, so this shows signals are collected from
        // there.
        assertEquals(listOf("s1"), st.signals.map { it.id })
        assertEquals(AlertLevel.L3, st.alerts.single().level)
        // The amount goes in as an Int and must come out as a Long.
        assertEquals(5_000_000L, st.verify_requests.single().amount_vnd)
        val incident = st.incidents.single()
        // done_by is kept as the member id, here m1.
        assertEquals(listOf(ChecklistItem("c1", "Gọi ngân hàng", true, "m1")), incident.checklist)
        // Each timeline item becomes a pair of its at and text_vi values.
        assertEquals(listOf(at to "Đã báo ngân hàng"), incident.timeline)
        // The JSON has no circle_status field, yet the parsed state reports active.
        assertEquals("active", st.circle_status)
        // ledger_head is read from the hash field of the nested object.
        assertEquals("h9", st.ledger_head)
    }

    /**
     * With m1 recorded as a duress voter on p1, viewer m1 still sees the rejected proposal as
     * open, while viewer m3 sees rejected.
     */
    @Test fun ownDuressVoteKeepsSunkProposalLookingOpen() {
        val before = EMPTY.copy(duress_voters = mapOf("p1" to setOf("m1")))
        assertEquals(ProposalStatus.open, parseSnapshot(snapshot("rejected"), before, "m1").proposals.single().status)
        assertEquals(ProposalStatus.rejected, parseSnapshot(snapshot("rejected"), before, "m3").proposals.single().status)
    }
}
