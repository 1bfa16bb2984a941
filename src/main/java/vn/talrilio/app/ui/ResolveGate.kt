/*
 * Resolves which Gate the app shows by asking AccountRepo, and turns failures into SignIn or Error
 * gates.
 */
package vn.talrilio.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import vn.talrilio.app.data.AccountRepo
import vn.talrilio.app.data.Gate
import vn.talrilio.app.net.ApiError

internal suspend fun resolveGate(account: AccountRepo, gate: MutableState<Gate>) {
    val result = try {
        account.resolve()
    } catch (e: ApiError) {
        // An "unauthorized" code sends the user to sign in, and other API errors show their
        // Vietnamese message.
        if (e.code == "unauthorized") Gate.SignIn else Gate.Error(e.messageVi)
    } catch (e: Exception) {
        Gate.Error(e.message ?: "Lỗi không xác định")
    }
    gate.value = result
}

/** Starts [resolveGate] on [scope]; the gate callbacks of SentinelApp (RefreshGateAction) use it. */
internal fun launchResolveGate(scope: CoroutineScope, account: AccountRepo, gate: MutableState<Gate>) =
    scope.launch { resolveGate(account, gate) }
