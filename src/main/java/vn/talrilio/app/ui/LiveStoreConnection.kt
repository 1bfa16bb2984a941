/*
 * Starts a LiveStore and ties app resume to a resync for kind 0, MainApp's DisposableEffect body
 * (argument is its scope; disposing closes the store). Any other kind stores a connection flag.
 */
package vn.talrilio.app.ui

import androidx.compose.runtime.DisposableEffectScope
import vn.talrilio.app.data.LiveStore
import vn.talrilio.app.sync.AppVisibility

internal class LiveStoreConnection(
    private val store: LiveStore,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(argument: Any?): Any? {
        when (kind) {
            0 -> {
                store.start()
                // Assigning replaces any earlier resume hook, so only the most recently started
                // store resyncs.
                AppVisibility.onResume = { store.resync() }
                return (argument as DisposableEffectScope).onDispose { store.close() }
            }
            else -> {
                // A null or non-Boolean argument fails this cast.
                store.connected = argument as Boolean
                return Unit
            }
        }
    }
}
