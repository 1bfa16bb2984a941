/*
 * Content callback that picks one of three composables by classId and reads its stored fields
 * differently for each. The first field is cast to an AppCtx, a String or a Modifier, and the two
 * Int fields act as values or changed flags. The first argument is cast to the composer, so a
 * wrong type for either cast throws.
 */
package vn.talrilio.app.ui

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import vn.talrilio.app.ui.auth.LoadingScreen
import vn.talrilio.app.ui.components.QuorumMeter

class AppKtLambda40(
    private val modifier: Any,
    private val dotColor: Int,
    private val size: Int,
    private val classId: Int
) : Function2<Any?, Any?, Unit> {

    // The last argument is not used; this form always selects the quorum meter.
    constructor(dotColor: Int, size: Int, modifier: Modifier, flags: Int) :
        this(modifier, dotColor, size, 2)

    override fun invoke(p1: Any?, p2: Any?) {
        when (classId) {
            0 -> {
                val ctx = modifier as AppCtx
                val composer = p1 as ComposerImpl
                // OR-ing with 1 forces the lowest bit on before updateChangedFlags, so a stored 6
                // becomes 7.
                val changed = updateChangedFlags(size or 1)
                TabsScreen(ctx, dotColor, composer, changed)
            }
            1 -> {
                val module = modifier as String
                val composer = p1 as ComposerImpl
                val changed = updateChangedFlags(dotColor or 1)
                // Here dotColor carries the flags and size is passed through as the last argument.
                LoadingScreen(module, composer, changed, size)
            }
            else -> {
                val modifier = this.modifier as Modifier
                val composer = p1 as ComposerImpl
                val changed = updateChangedFlags(1)
                // Both Int fields go to QuorumMeter as plain values, and the flags are built from
                // 1 alone.
                QuorumMeter(dotColor, size, modifier, composer, changed)
            }
        }
    }
}
