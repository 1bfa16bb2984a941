/*
 * Callback for a string value, where variant picks what to do with it.
 */
package vn.talrilio.app.ui.family

import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.Screen

/**
 * Handles a returned string: variant 0 shows a new code, variant 1 opens an incident,
 * the others switch to the waiting screen.
 */
class JobResultCallback(
    private val ctx: AppCtx,
    private val variant: Int,
) : (String) -> Unit {

    override fun invoke(value: String) {
        when (variant) {
            0 -> ctx.toast.invoke("Mã mới: " + value + " — mã cũ đã hết hiệu lực")
            // Variant 1 pushes onto ctx.stack, while the fallback calls ctx.replace instead.
            // Variant 0 only shows a toast and leaves the screen unchanged.
            1 -> ctx.stack.add(Screen.IncidentDetail(value))
            else -> ctx.replace(Screen.PAskWait(value))
        }
    }
}
