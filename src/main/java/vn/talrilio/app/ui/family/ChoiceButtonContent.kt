/*
 * Captures a label, selection state, color, modifier and click handler so the button can be drawn
 * later by invoking the object. All values pass unchanged to ChoiceButton.
 */
package vn.talrilio.app.ui.family

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

class ChoiceButtonContent(
    private val label: String,
    private val selected: Boolean,
    private val color: Color,
    private val modifier: Modifier,
    private val onClick: () -> Unit,
) {

    @Composable
    operator fun invoke() {
        ChoiceButton(
            label,
            selected,
            color,
            modifier,
            onClick,
        )
    }
}
