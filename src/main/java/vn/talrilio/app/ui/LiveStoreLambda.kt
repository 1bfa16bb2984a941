/*
 * Starts a LiveStore and ties app resume to a resync for classId 0, MainApp's DisposableEffect body
 * (p1 is its scope; disposing closes the store). Any other classId stores a connection flag.
 */
package vn.talrilio.app.ui

import androidx.compose.runtime.DisposableEffectScope
import vn.talrilio.app.data.LiveStore
import vn.talrilio.app.sync.AppVisibility

internal class LiveStoreLambda(
    private val store: LiveStore,
    private val classId: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (classId) {
            0 -> {
                store.start()
                // Assigning replaces any earlier resume hook, so only the most recently started
                // store resyncs.
                AppVisibility.onResume = { store.resync() }
                return (p1 as DisposableEffectScope).onDispose { store.close() }
            }
            else -> {
                // A null or non-Boolean argument fails this cast.
                val it = p1 as Boolean
                store.connected = it
                return Unit
            }
        }
    }
}
