/*
 * Signs one vote with the device keys, then posts the decision and signature to vote-cast; the
 * nonce, expiry and ledger head are signed but not sent.
 */
package vn.talrilio.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Kí 1 vote + gửi vote-cast.
internal class CastVoteAction(
    private val store: LiveStore,
    private val proposal: Proposal,
    private val decision: VoteDecision,
    private val duress: Boolean,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Signing runs on Dispatchers.Default; the six fields are joined by newlines in this fixed
        // order.
        val sig = withContext(Dispatchers.Default) {
            store.keys.sign(
                listOf(
                    "SENTINEL-VOTE-v1", proposal.id, decision.name, proposal.nonce,
                    proposal.expires_at, proposal.ledger_head
                ).joinToString("\n"),
                duress
            )
        }
        store.api.call(
            "vote-cast", JSONObject()
                .put("proposal_id", proposal.id).put("device_id", store.myDeviceId)
                .put("decision", decision.name).put("signature", sig)
        )
    }
}
