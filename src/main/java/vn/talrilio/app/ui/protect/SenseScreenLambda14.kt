/*
 * Restarts the Step composable with the values captured when it was first composed, so a scoped
 * recomposition can rerun it on its own.
 */
package vn.talrilio.app.ui.protect

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.updateChangedFlags

// Recomposes a permission step with the arguments it was first composed with.
internal class SenseScreenLambda14(val count: Int, val title: String, val allowed: Boolean, val needed: Boolean, val body1: String, val body2: String, val content: ComposableLambdaImpl, val changed: Int) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, force: Int) {
        // OR-ing 1 into changed sets the force bit, so Step reruns its body even when no argument
        // differs; the force parameter is not used.
        Step(count, title, allowed, needed, body1, body2, content, composer, updateChangedFlags(changed or 1))
    }
}
