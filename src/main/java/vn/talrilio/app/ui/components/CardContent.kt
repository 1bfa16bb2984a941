/*
 * Holds the arguments for Card, including colours, corner radius, border width, padding and the
 * composable content, so the card can be passed as a composable lambda. The nullable click handler
 * is forwarded to Card exactly as given.
 */
package vn.talrilio.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

class CardContent(
    private val modifier: Modifier,
    private val containerColor: Color,
    private val borderColor: Color,
    private val cornerRadius: Dp,
    private val borderWidth: Dp,
    private val padding: Dp,
    private val onClick: (() -> Unit)?,
    private val content: @Composable () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() = Card(modifier, containerColor, borderColor, cornerRadius, borderWidth, padding, onClick) { content() }
}
