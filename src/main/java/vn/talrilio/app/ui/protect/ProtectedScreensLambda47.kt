/*
 * Serves as the restart lambda for ResultScreen: it holds every argument of the original call and,
 * on recomposition, calls ResultScreen again with them and the current composer.
 */
package vn.talrilio.app.ui.protect

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import vn.talrilio.app.ui.AppCtx

internal class ProtectedScreensLambda47(
    private val ctx: AppCtx,
    private val passed: Boolean,
    private val id: String,
    private val room: String,
    private val signals: List<*>,
    private val tip: String,
    private val changed: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        flags: Int
    ) {
        // ORing in 1 sets the lowest changed bit, which the Compose runtime reads as a forced
        // recomposition of this call.
        ResultScreen(ctx, passed, id, room, signals, tip, composer, updateChangedFlags(changed or 1))
    }
}
