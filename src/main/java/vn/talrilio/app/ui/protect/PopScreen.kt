/*
 * Adapts a kind and an AppCtx into a no-argument callback that calls pop() on the AppCtx for
 * every kind.
 */
package vn.talrilio.app.ui.protect

import vn.talrilio.app.ui.AppCtx

internal class PopScreen(private val kind: Int, private val ctx: AppCtx) :
    Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> ctx.pop()
            else -> ctx.pop()
        }
    }
}
