/*
 * Holds a parsed proposal: a payload map, signature and vote counts, and trust evidence, with all
 * times kept as strings.
 */
package vn.talrilio.app.data

data class Proposal(
    val id: String,
    val kind: String,
    val subject_member_id: String,
    val payload: Map<String, Any?>,
    val required_signatures: Int,
    val votes_cast: Int,
    val approvals: Int?,
    val status: ProposalStatus,
    val evidence: List<TrustSignal>,
    val unlocks_at: String,
    val expires_at: String,
    val created_at: String,
    val nonce: String,
    val ledger_head: String,
)
