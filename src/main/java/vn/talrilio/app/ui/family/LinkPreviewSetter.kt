/*
 * Callback of the link-code preview: keeps the (device name, public key) pair it is given in the
 * caller's state, which shows the device and its words for comparison.
 */
package vn.talrilio.app.ui.family

import androidx.compose.runtime.MutableState

class LinkPreviewSetter(
    private val preview: MutableState<Any?>,
    @Suppress("UNUSED_PARAMETER") variant: Int,
) : (Pair<String, String>) -> Unit {
    override fun invoke(p: Pair<String, String>) {
        preview.value = p
    }
}
