/*
 * Captures OutlineButton's text, modifier, enabled flag, corner radius and click handler, and
 * renders the button with them when invoked as a composable lambda.
 */
package vn.talrilio.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

class OutlineButtonContent(
    private val text: String,
    private val modifier: Modifier,
    private val enabled: Boolean,
    private val cornerRadius: Dp,
    private val onClick: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() = OutlineButton(text, modifier, enabled, cornerRadius, onClick = onClick)
}
