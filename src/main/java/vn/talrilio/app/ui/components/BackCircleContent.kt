/*
 * Captures BackCircle's click handler, modifier, enabled flag and size, so the back button can be
 * passed as a composable lambda.
 */
package vn.talrilio.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

class BackCircleContent(
    private val onClick: () -> Unit,
    private val modifier: Modifier,
    private val enabled: Boolean,
    private val size: Dp,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() = BackCircle(onClick, modifier, enabled, size)
}
