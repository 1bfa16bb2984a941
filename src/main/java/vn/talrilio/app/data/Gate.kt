/*
 * Defines the closed set of states the primary flow can be in, some carrying circle, member,
 * device or profile data; being sealed, a when over Gate can be exhaustive without an else branch.
 */
package vn.talrilio.app.data

/** Primary-flow gates. */
sealed interface Gate {
    data object Loading : Gate
    data object SignIn : Gate
    /**
     * The email is nullable, so Profile can be produced without a known address.
     */
    data class Profile(val email: String?) : Gate
    data object NeedsConfig : Gate
    data object NeedsPins : Gate
    data class NewDevice(
        val circleId: String, val circleName: String, val memberId: String,
        val requested: Boolean, val fingerprint: List<String>,
    ) : Gate
    data class Pending(
        val circleId: String, val circleName: String, val fingerprint: List<String>,
    ) : Gate
    data class Ready(
        val circleId: String, val memberId: String, val deviceId: String, val profile: ProfileInfo,
    ) : Gate
    data class Family(val profile: ProfileInfo) : Gate
    data class Error(val message: String) : Gate
}
