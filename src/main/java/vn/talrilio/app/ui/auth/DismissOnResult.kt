/*
 * Casts a launcher result to the type its variant expects (0 Boolean, 1 ActivityResult, otherwise
 * Map), throwing on a mismatch, then calls onDismiss.
 */
package vn.talrilio.app.ui.auth

import androidx.activity.result.ActivityResult

class DismissOnResult(
    private val onDismiss: () -> Unit,
    private val variant: Int,
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        // Each variant receives a different launcher result type.
        when (variant) {
            0 -> result as Boolean
            1 -> result as ActivityResult
            else -> result as Map<*, *>
        }
        onDismiss()
    }
}
