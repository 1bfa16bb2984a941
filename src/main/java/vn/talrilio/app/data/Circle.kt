/*
 * Describes a circle; join_code is optional and defaults to null.
 */
package vn.talrilio.app.data

data class Circle(
    val id: String,
    val name: String,
    val genesis_hash: String,
    val created_at: String,
    val join_code: String? = null,
)
