/*
 * Runs one of five small callbacks, chosen by kind, on a single captured target and returns a
 * value.
 */
package vn.talrilio.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateList
import vn.talrilio.app.MainActivity
import vn.talrilio.app.sync.SyncService

// One of several callbacks, picked by kind, all working on the captured target.
class AppCallback(
    private val kind: Int,
    private val target: Any?
) : () -> Any? {

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val stack = target as SnapshotStateList<*>
                // The stack must not be empty when this runs.
                stack.removeAt(stack.size - 1)
                return Unit
            }
            1 -> {
                val activity = target as MainActivity
                activity.reportFullyDrawn()
                return null
            }
            2 -> {
                // Returns the captured object unchanged.
                return target
            }
            3 -> {
                val service = target as SyncService
                return service.topic
            }
            else -> {
                val counter = target as MutableIntState
                // Each call increments the counter by exactly one.
                counter.intValue += 1
                return Unit
            }
        }
    }
}
