package vn.talrilio.app.data

/** An incident record with its timeline and checklist. */
data class Incident(
    val id: String,
    val journey_id: String?,
    val member_id: String,
    val amount_vnd: Long?,
    val timeline: List<Pair<String, String>>,
    val checklist: List<ChecklistItem>,
    val ledger_seq: Int?,
    val created_at: String,
)
