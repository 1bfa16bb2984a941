/*
 * Hands its link-row arguments unchanged to LinkRow and adds no state, defaults or logic of its
 * own.
 */
package vn.talrilio.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

@Composable
private fun LinkRowContent(
    icon: ImageVector,
    title: String,
    subtitle: String,
    enabled: Boolean,
    containerColor: Color,
    contentColor: Color,
    accentColor: Color,
    onClick: () -> Unit,
) {
    // The arguments are passed by position, so their order must match LinkRow's parameter list.
    LinkRow(
        icon, title, subtitle, enabled,
        containerColor, contentColor,
        accentColor, onClick,
    )
}
