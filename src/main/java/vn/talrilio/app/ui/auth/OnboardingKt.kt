/*
 * Two suspend helpers pass the current email and code values to an account repository call run
 * through guard, then call onDone.
 */
package vn.talrilio.app.ui.auth

import androidx.compose.runtime.MutableState
import vn.talrilio.app.data.AccountRepo

// Runs the attempt through guard, which reports errors into err and toggles busy around it.
private suspend inline fun signInGuardFirst(
        err: MutableState<String?>, busy: MutableState<Boolean>, repo: AccountRepo,
        onDone: () -> Unit, email: MutableState<String>, code: MutableState<String>
) {
        // onDone follows signIn in the same block, so if signIn throws, onDone is never reached.
        guard({ err.value = it }, { busy.value = it }, { repo.signIn(email.value, code.value); onDone() })
}

/**
 * Wired the same way as signInGuardFirst, but the block calls verifyCode instead of signIn.
 */
private suspend inline fun signInGuardSecond(
        err: MutableState<String?>, busy: MutableState<Boolean>, repo: AccountRepo,
        onDone: () -> Unit, email: MutableState<String>, code: MutableState<String>
) {
        guard({ err.value = it }, { busy.value = it }, { repo.verifyCode(email.value, code.value); onDone() })
}
