/*
 * Forwards every pill-button argument to PillButton in the same order and unchanged; a null
 * borderColor is passed on as is, and leadingIcon cannot be null here.
 */
package vn.talrilio.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp

@Composable
private fun PillButtonContent(
    text: String,
    modifier: Modifier,
    containerColor: Color,
    contentColor: Color,
    borderColor: Color?,
    enabled: Boolean,
    leadingIcon: ImageVector,
    height: Dp,
    onClick: () -> Unit,
) {
    // This is a positional call, so a reordered parameter list could swap the two same-typed Color
    // arguments without a compile error.
    PillButton(text, modifier, containerColor, contentColor, borderColor, enabled, leadingIcon, height, onClick)
}
