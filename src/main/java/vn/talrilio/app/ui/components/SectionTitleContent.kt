/*
 * Captures SectionTitle's text, modifier and colour, so the title can be passed as a composable
 * lambda.
 */
package vn.talrilio.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

class SectionTitleContent(
    private val text: String,
    private val modifier: Modifier,
    private val color: Color,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() = SectionTitle(text, modifier, color)
}
