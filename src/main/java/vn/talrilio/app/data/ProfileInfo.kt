/*
 * Holds a profile's full name along with an optional email and phone.
 */
package vn.talrilio.app.data

data class ProfileInfo(
    val fullName: String,
    val email: String?,
    val phone: String?,
)
