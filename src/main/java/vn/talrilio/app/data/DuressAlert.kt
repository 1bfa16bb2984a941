/*
 * A duress alert raised for a member, with context text and time.
 */
package vn.talrilio.app.data

data class DuressAlert(
    val id: String,
    val member_id: String,
    val context_vi: String,
    val at: String,
)
