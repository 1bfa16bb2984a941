/*
 * Rebuilds navigation from scratch for the current mode.
 */
package vn.talrilio.app.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

/** Resets the back stack to the home screen of the current mode. */
internal fun resetStackToHome(stack: SnapshotStateList<Screen>, isProtected: Boolean): Unit {
    stack.clear()
    // Clearing first leaves exactly one entry: PHome when protected, otherwise the first tab.
    stack.add(if (isProtected) Screen.PHome else Screen.Tabs(0))
}
