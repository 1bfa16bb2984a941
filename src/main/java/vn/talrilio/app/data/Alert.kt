/*
 * One alert about a journey's subject member, with its level, status, claim, resolution and
 * cooling-off times kept as strings.
 */
package vn.talrilio.app.data

data class Alert(
    val id: String,
    val journey_id: String,
    val subject_member_id: String,
    val level: AlertLevel,
    val status: AlertStatus,
    val reason_vi: String,
    val claimed_by: String?,
    val claimed_until: String?,
    val resolved_by: String?,
    val cooling_off_until: String? = null,
    val simulated: Boolean = false,
    val created_at: String,
    val updated_at: String,
)
