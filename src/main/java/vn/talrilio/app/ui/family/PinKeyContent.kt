/*
 * Captures a key label, modifier and click handler so a PIN pad key can be drawn later by invoking
 * the object. The variant is stored, but it does not change what is drawn.
 */
package vn.talrilio.app.ui.family

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class PinKeyContent(
    private val key: String,
    private val modifier: Modifier,
    private val onClick: () -> Unit,
    private val variant: Int,
) {

    @Composable
    operator fun invoke() {
        // Both branches call PinKey with identical arguments, so every variant produces the same
        // key.
        when (this.variant) {
            0 -> {
                PinKey(
                    this.key,
                    this.modifier,
                    this.onClick,
                )
                return
            }

            else -> {
                PinKey(
                    this.key,
                    this.modifier,
                    this.onClick,
                )
                return
            }
        }
    }
}
