/*
 * Carries one member's verification request about another member, with an optional VND amount, a
 * status and string timestamps, where responded_at is nullable.
 */
package vn.talrilio.app.data

data class VerifyRequest(
    val id: String,
    val requester_member_id: String,
    val target_member_id: String,
    val amount_vnd: Long?,
    val context_vi: String,
    val status: VerifyStatus,
    val created_at: String,
    val expires_at: String,
    val responded_at: String?,
)
