/*
 * Text-change callback that writes each new text into textState and, only when valueState already
 * holds a value, reports both strings to the optional onChange, with variant deciding their order.
 */
package vn.talrilio.app.ui.family

import androidx.compose.runtime.MutableState

/**
 * Stores the new text and, once the other value is set, hands both to [onChange].
 */
class PairedTextUpdater(
    private val onChange: ((String, String) -> Unit)?,
    private val textState: MutableState<String>,
    private val valueState: MutableState<String?>,
    private val variant: Int,
) : (String) -> Unit {

    override fun invoke(text: String) {
        textState.value = text
        // While valueState is null, only the text is stored and onChange is never called, even if
        // it is set.
        if (valueState.value != null) {
            if (onChange != null) {
                val value = valueState.value!!
                when (variant) {
                    // Variant 0 passes the stored value first, the others pass the new text first.
                    0 -> onChange.invoke(value, text)
                    else -> onChange.invoke(text, value)
                }
            }
        }
    }
}
