/*
 * Runs a navigation step for one id: kind 0 replaces the current screen with PPassFail, and any
 * other value pushes Calling onto the stack.
 */
package vn.talrilio.app.ui.protect

import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.Screen

internal class OpenMemberScreen(
    private val ctx: AppCtx,
    private val memberId: String,
    private val kind: Int
) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> ctx.replace(Screen.PPassFail(memberId))
            else -> ctx.stack.add(Screen.Calling(memberId))
        }
    }
}
