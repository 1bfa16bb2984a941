/*
 * signOut calls the account API, then notifies the context; trimStack pauses, then shrinks the
 * stack to its first entry.
 */
package vn.talrilio.app.ui.family

import kotlinx.coroutines.delay
import vn.talrilio.app.ui.AppCtx

internal class SettingsAccountActions(private val ctx: AppCtx) {
     internal suspend fun signOut() {
          ctx.account.api.signOut()
          ctx.onSignedOut()
     }

     internal suspend fun trimStack() {
          delay(1_800)
          // Removes entries from the end until one remains; an empty stack is left as is.
          while (ctx.stack.size > 1) ctx.stack.removeAt(ctx.stack.size - 1)
     }
}
