/*
 * A member's device with its two public keys, model, platform and revoked flag.
 */
package vn.talrilio.app.data

data class Device(
    val id: String,
    val member_id: String,
    val public_key: String,
    val dh_public_key: String,
    val model: String,
    val platform: String,
    val revoked: Boolean,
    val last_seen: String?,
)
