/*
 * Captures ReadAloudPill's active flag and click handler so the pill can be passed as a
 * composable.
 */
package vn.talrilio.app.ui.components

import androidx.compose.runtime.Composable

class ReadAloudPillContent(
    private val active: Boolean,
    private val onClick: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() = ReadAloudPill(active, onClick)
}
