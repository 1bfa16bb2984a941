/*
 * Restarts SimpleColumn when Compose re-runs this group, calling it again with the captured color,
 * modifier, content and defaults. The composer supplied by the runtime at that moment is passed
 * straight through.
 */
package vn.talrilio.app.ui.protect

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

internal class ProtectedScreensLambda44(
    private val color: Long,
    private val modifier: Modifier,
    private val content: ComposableLambda,
    changedFlags: Int,
    private val defaults: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        flags: Int
    ) {
        // The restart always uses the fixed flags of the original call.
        SimpleColumn(color, modifier, content, composer, updateChangedFlags(385), defaults)
    }
}
