/*
 * Runs one of two onboarding submissions that reuse the same two text states, and calls onDone
 * only after the network call returns. An exception from either call skips onDone.
 */
package vn.talrilio.app.ui.auth

import androidx.compose.runtime.MutableState
import org.json.JSONObject
import vn.talrilio.app.data.AccountRepo

/**
 * With [kind] 0 verifies the e-mail code; otherwise saves the profile, where [email]
 * holds the full name and [code] the phone number.
 */
suspend fun signInStep(
    repo: AccountRepo,
    onDone: () -> Unit,
    email: MutableState<String>,
    code: MutableState<String>,
    kind: Int,
) {
    if (kind != 0) {
        val fullName = email.value
        val phone = code.value
        // Name and phone are trimmed before the upsert, while the other path sends the e-mail and
        // code exactly as typed.
        val profile = JSONObject().put("full_name", fullName.trim())
        profile.put("phone", phone.trim())
        repo.api.call("profile-upsert", profile)
        onDone()
    } else {
        val address = email.value
        val otp = code.value
        repo.api.verifyEmailOtp(address, otp)
        onDone()
    }
}
