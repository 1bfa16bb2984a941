/*
 * Re-invokes MainApp with the captured repo, ready gate, handler and callback, passing the current
 * composer. All three classId branches are identical, the changed argument is ignored, and seed is
 * accepted but not kept.
 */
package vn.talrilio.app.ui

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import vn.talrilio.app.data.AccountRepo
import vn.talrilio.app.data.Gate.Ready

internal class MainAppLambda(
    private val repo: AccountRepo,
    private val ready: Ready,
    private val handler: (Any?) -> Any?,
    private val callback: () -> Any?,
    seed: Int,
    private val classId: Int,
) : (ComposerImpl, Int) -> Unit {
    override fun invoke(composer: ComposerImpl, changed: Int) {
        when (classId) {
            0 -> {
                // The flags passed on always come from the constant 1, not from the changed
                // argument.
                val flags = AnchoredGroupPath.updateChangedFlags(1)
                MainApp(repo, ready, handler, callback, composer, flags)
            }
            1 -> {
                val flags = AnchoredGroupPath.updateChangedFlags(1)
                MainApp(repo, ready, handler, callback, composer, flags)
            }
            else -> {
                val flags = AnchoredGroupPath.updateChangedFlags(1)
                MainApp(repo, ready, handler, callback, composer, flags)
            }
        }
    }
}
