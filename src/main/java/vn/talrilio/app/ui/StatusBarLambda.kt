/*
 * Re-invokes StatusBarFor with the captured color as a composable restart body. Both classId
 * branches do the same thing and ignore the incoming changed value.
 */
package vn.talrilio.app.ui

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl

internal class StatusBarLambda(
    private val color: Long,
    seed: Int,
    private val classId: Int,
) : (ComposerImpl, Int) -> Unit {
    override fun invoke(composer: ComposerImpl, changed: Int) {
        when (classId) {
            0 -> {
                // The flags always come from the constant 1, whatever the changed argument holds.
                val flags = AnchoredGroupPath.updateChangedFlags(1)
                StatusBarFor(color, composer, flags)
            }
            else -> {
                val flags = AnchoredGroupPath.updateChangedFlags(1)
                StatusBarFor(color, composer, flags)
            }
        }
    }
}
