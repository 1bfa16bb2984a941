/*
 * Recomposes the in-app banner for id 0, or the sync strip for any other id, passing
 * updateChangedFlags(1) to force it. The middle constructor argument is not kept.
 */
package vn.talrilio.app.ui

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags

/** Recomposition of the in-app banner or the sync strip, selected by [id]. */
class AppLambda35(val ctx: AppCtx, i: Int, val id: Int) : (Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as ComposerImpl
        when (id) {
            0 -> InAppBanner(ctx, composer, updateChangedFlags(1))
            else -> SyncStrip(ctx, composer, updateChangedFlags(1))
        }
        return Unit
    }
}
