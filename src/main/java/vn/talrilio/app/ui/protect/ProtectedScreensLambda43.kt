/*
 * Runs a navigation step for one id: classId 0 replaces the current screen with PPassFail, and any
 * other value pushes Calling onto the stack.
 */
package vn.talrilio.app.ui.protect

import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.Screen

internal class ProtectedScreensLambda43(
    private val ctx: AppCtx,
    private val id: String,
    private val classId: Int
) : Function0<Unit> {
    override fun invoke() {
        when (classId) {
            0 -> ctx.replace(Screen.PPassFail(id))
            else -> ctx.stack.add(Screen.Calling(id))
        }
    }
}
