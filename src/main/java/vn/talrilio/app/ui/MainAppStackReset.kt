/*
 * Rebuilds navigation from scratch for the current mode.
 */
package vn.talrilio.app.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

/** Resets the back stack to the home screen of the current mode. */
internal fun mainAppStackReset(stack: SnapshotStateList<Screen>, simple: Boolean): Unit {
    stack.clear()
    // Clearing first leaves exactly one entry: PHome in simple mode, otherwise the first tab.
    stack.add(if (simple) Screen.PHome else Screen.Tabs(0))
}
