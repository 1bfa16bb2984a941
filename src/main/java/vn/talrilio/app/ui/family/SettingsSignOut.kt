/*
 * Runs the two settings exits, leaving the family or deleting the account, by making one remote
 * call, showing any failure as a toast, and then always calling ctx.onSignedOut.
 */
package vn.talrilio.app.ui.family

import vn.talrilio.app.ui.AppCtx

/** Leave the family and sign out. The leave runs best-effort: if the call fails, the error
 *  is shown and the user is still signed out, so they are never stuck in a signed-in state
 *  they asked to leave. */
internal suspend fun leaveFamilyAndSignOut(ctx: AppCtx) {
    // The circle id is read from the store when this runs, and an exception without a message
    // falls back to the fixed toast text.
    runCatching { ctx.account.leaveFamily(ctx.store.circleId) }
        .onFailure { ctx.toast(it.message ?: "Lỗi") }
    ctx.onSignedOut()
}

/** Delete the account, then sign out. Same best-effort-then-always-sign-out posture as
 *  [leaveFamilyAndSignOut]: the user always reaches the signed-out state even if the call
 *  fails. */
internal suspend fun deleteAccountAndSignOut(ctx: AppCtx) {
    runCatching { ctx.account.deleteAccount() }
        .onFailure { ctx.toast(it.message ?: "Lỗi") }
    // This is reached after the toast on failure too.
    ctx.onSignedOut()
}
