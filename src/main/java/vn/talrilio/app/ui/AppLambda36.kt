/*
 * Re-runs either a Route for a stored screen and context, or a ScreenColumn for a stored modifier
 * and content. Each constructor fixes id and fills only the fields its branch reads, leaving the
 * rest null. The non-null assertions in invoke therefore hold only for objects built through the
 * matching constructor.
 */
package vn.talrilio.app.ui

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import vn.talrilio.app.ui.family.ScreenColumn

/** Recomposition of a route or of a screen column, selected by [id]. */
class AppLambda36 : (Any?, Any?) -> Any? {
    val id: Int
    val content: ComposableLambdaImpl?
    val ctx: AppCtx?
    val changed: Int
    val modifier: Modifier?
    val screen: Screen?

    constructor(modifier: Modifier, content: ComposableLambdaImpl, i: Int, changed: Int) {
        this.id = 1
        this.modifier = modifier
        this.content = content
        this.changed = changed
        this.ctx = null
        this.screen = null
    }

    constructor(screen: Screen, ctx: AppCtx, changed: Int) {
        this.id = 0
        this.screen = screen
        this.ctx = ctx
        this.changed = changed
        this.content = null
        this.modifier = null
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (id) {
            0 -> {
                val composer = p1 as ComposerImpl
                // OR-ing 1 into the saved flags sets the force bit before updateChangedFlags
                // adjusts them.
                Route(screen!!, ctx!!, composer, updateChangedFlags(changed or 1))
            }
            else -> {
                val composer = p1 as ComposerImpl
                // Unlike the route branch, the saved changed value goes on unaltered as a separate
                // argument.
                ScreenColumn(modifier!!, content!!, composer, updateChangedFlags(49), changed)
            }
        }
        return Unit
    }
}
