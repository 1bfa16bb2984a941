/*
 * Action that replaces the current screen with the tabs screen at the stored index.
 */
package vn.talrilio.app.ui

class SelectTabAction(
    private val ctx: AppCtx,
    private val tab: Int
) : Function0<Unit> {
    override fun invoke() {
        ctx.replace(Screen.Tabs(tab))
    }
}
