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
    /** Who may vote; empty means every voter of the circle. */
    val eligible_voter_ids: List<String> = emptyList(),
    /** Who has voted so far. */
    val voter_ids: List<String> = emptyList(),
    val proposed_at: String = created_at,
)

/**
 * What a member who voted under duress sees: a proposal their duress vote sank shows as still open
 * until it expires, so nothing on the coerced phone gives the duress vote away.
 */
fun coverOwnDuress(p: Proposal, iVotedUnderDuress: Boolean, now: Long): Proposal {
    if (!iVotedUnderDuress || (p.status != ProposalStatus.rejected && p.status != ProposalStatus.vetoed)) return p
    val expired = runCatching { java.time.Instant.parse(p.expires_at).toEpochMilli() <= now }.getOrDefault(false)
    return p.copy(status = if (expired) ProposalStatus.expired else ProposalStatus.open, approvals = null)
}
