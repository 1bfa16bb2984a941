/*
 * Handles an input change by storing the adjusted text, clearing any error and resetting options
 * in a single call, so a stale error or stale options never outlive an edit; only the reset value
 * of options differs by class.
 */
package vn.talrilio.app.ui.family

import androidx.compose.runtime.MutableState

import java.util.Locale

/**
 * Callback nhận một String `source`: cập nhật `text`, xóa `error` và đặt lại `options`.
 * kind 0 viết hoa và giữ tối đa 9 ký tự; còn lại giữ tối đa 1500 ký tự.
 */
internal class FamilyTreeTextUpdater(
    private val text: MutableState<String>,
    private val error: MutableState<String?>,
    private val options: MutableState<Any?>,
    private val kind: Int,
) : (String) -> Unit {
    override operator fun invoke(source: String) {
        when (kind) {
            0 -> {
                // Uppercasing with Locale.ROOT keeps the result independent of the device
                // language, and truncating afterwards caps the final length, so "abcdefghijk"
                // becomes "ABCDEFGHI".
                text.value = source.uppercase(Locale.ROOT).take(9)
                error.value = null
                options.value = false
            }
            else -> {
                text.value = source.take(1500)
                error.value = null
                options.value = emptyList<Any>()
            }
        }
    }
}
