/*
 * Passes the big action button's title, icon, subtitle, five colors, enabled and loading flags,
 * height and click handler to BigActionButton without changing them.
 */
package vn.talrilio.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp

@Composable
private fun BigActionButtonContent(
    title: String,
    modifier: Modifier,
    icon: ImageVector,
    subtitle: String,
    containerColor: Color,
    contentColor: Color,
    borderColor: Color?,
    iconContainerColor: Color,
    iconColor: Color,
    enabled: Boolean,
    loading: Boolean,
    height: Dp,
    onClick: () -> Unit,
) {
    // All arguments are positional, and four non-null Color parameters share a type, so a wrong
    // order would still compile but show the wrong colors.
    BigActionButton(
        title, modifier, icon, subtitle,
        containerColor, contentColor, borderColor, iconContainerColor, iconColor,
        enabled = enabled, loading = loading, height = height, onClick = onClick,
    )
}
