/*
 * Wraps the Chip composable's arguments in an object so the call can be passed as a composable
 * lambda, rendering the chip with them when invoked.
 */
package vn.talrilio.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

class ChipLambda(
    private val text: String,
    private val textColor: Color,
    private val backgroundColor: Color,
    private val modifier: Modifier,
    private val highlighted: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() = Chip(text, textColor, backgroundColor, modifier, highlighted)
}
