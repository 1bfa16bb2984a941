/*
 * Renders the route for the screen passed as the second argument, with the composer and change
 * flags Compose supplies as the third and fourth.
 */
package vn.talrilio.app.ui

import androidx.compose.runtime.ComposerImpl

/** Content of the animated screen host: renders the route for the current screen. */
class AppLambda28(val ctx: AppCtx) : (Any?, Any?, Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        val screen = p2 as Screen
        val composer = p3 as ComposerImpl
        val changed = p4 as Int
        // Shifting right by 3 and masking with 0xe moves the screen argument's change bits into
        // bits 1 to 3, Route's first-parameter slot.
        Route(screen, ctx, composer, changed shr 3 and 0xe)
        return Unit
    }
}
