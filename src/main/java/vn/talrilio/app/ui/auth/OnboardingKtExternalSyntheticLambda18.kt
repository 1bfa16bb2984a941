/*
 * Restart callback that recomposes one of two auth screens, passing the captured repo and onDone
 * along with the composer taken from the first argument; screenKind decides which screen is
 * redrawn.
 */
package vn.talrilio.app.ui.auth

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import vn.talrilio.app.data.AccountRepo

class OnboardingKtExternalSyntheticLambda18(
    val repo: AccountRepo,
    val onDone: () -> Unit,
    flags: Int,
    val screenKind: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p0: Any?, p1: Any?): Any? {
        val composer = p0 as ComposerImpl
        // 0 restarts the PIN setup screen, anything else the sign-in screen
        when (screenKind) {
            0 -> {
                // Both branches pass flags derived from 1 rather than anything taken from p1,
                // which is never read.
                val changedFlags = AnchoredGroupPath.updateChangedFlags(1)
                PinSetupScreen(repo, onDone, composer, changedFlags)
            }
            else -> {
                val changedFlags = AnchoredGroupPath.updateChangedFlags(1)
                SignInScreen(repo, onDone, composer, changedFlags)
            }
        }
        return Unit
    }
}
