/*
 * The outcome of one message check: the stage, the tactics, the requested action, the
 * explanation, the abstain flag, a 0–100 risk, who judged it and how long it took.
 */
package vn.talrilio.app.ui.protect

import vn.talrilio.app.data.Stage
import vn.talrilio.app.data.Tactic

data class CheckResult(
    val stage: Stage,
    val tactics: List<Tactic>,
    val action: String,
    val explain: String,
    val abstain: Boolean,
    val risk: Int,
    val by: String,
    val latencyMs: Long,
)
