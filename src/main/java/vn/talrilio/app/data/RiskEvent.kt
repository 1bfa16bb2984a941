/*
 * Carries one member's risk event: channel, kind, stage and a Double risk score, with nullable
 * journey, sender label, excerpt and analysis.
 */
package vn.talrilio.app.data

data class RiskEvent(
    val id: String,
    val member_id: String,
    val journey_id: String?,
    val channel: Channel,
    val kind: EventKind,
    val sender_label_vi: String?,
    val redacted_excerpt: String?,
    val gates: List<String>,
    val analysis: LmAnalysis?,
    val stage: Stage,
    val risk: Double,
    val simulated: Boolean,
    val created_at: String,
)
