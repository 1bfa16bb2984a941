/*
 * Plain data holder for a member record; only phone and spouse_id may be null, and roles and
 * parent_ids are read-only List types.
 */
package vn.talrilio.app.data

data class Member(
    val id: String,
    val display_name: String,
    val relation_vi: String,
    val age_band: String,
    val roles: List<Role>,
    val trust_state: TrustState,
    val trust_score: Int,
    val created_at: String,
    val status: String,
    val phone: String?,
    val generation: Int,
    val parent_ids: List<String>,
    val spouse_id: String?,
    val user_id: String,
)
