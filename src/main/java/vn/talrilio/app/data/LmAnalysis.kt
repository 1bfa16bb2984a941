/*
 * Plain data holder for one analysis result; only model may be null.
 */
package vn.talrilio.app.data

data class LmAnalysis(
    val stage: Stage,
    val tactics: List<Tactic>,
    val impersonating: String,
    val requested_action: String,
    val irreversible_soon: Double,
    val confidence: Double,
    val abstain: Boolean,
    val explain_vi: String,
    val source: String,
    val model: String?,
)
