/*
 * Handles one untyped argument: depending on kind, it casts the argument and writes it into one
 * shared MutableState, except in the fallback branch, which reads that state instead. If a caller
 * passes the wrong type for its kind, the cast throws ClassCastException.
 */
package vn.talrilio.app.ui.family

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.contentDescription

/**
 * Các callback một tham số ghi giá trị vào `state`: vị trí góc trên trái của layout trong tọa độ gốc (kind 0),
 * giá trị String hoặc Boolean (1–6), hoặc mô tả trợ năng cho số chữ số đã nhập (còn lại).
 */
internal class FamilyTreeCallbacks(
    private val state: MutableState<Any?>,
    private val kind: Int,
) : (Any?) -> Unit {
    override operator fun invoke(arg: Any?) {
        // The fallback branch requires state to already hold a String; for example, "123" yields
        // the description "Đã nhập 3 số", because it counts characters.
        when (kind) {
            0 -> {
                val c = arg as LayoutCoordinates
                // With clipBounds = true the box covers only the visible part of the layout in
                // root coordinates, and only its top-left corner is kept.
                val r = c.findRootCoordinates().localBoundingBoxOf(c, clipBounds = true)
                state.value = Offset(r.left, r.top)
            }
            1 -> {
                val b = arg as String
                state.value = b
            }
            2 -> {
                val b = arg as Boolean
                state.value = b
            }
            3 -> {
                val b = arg as Boolean
                state.value = b
            }
            4 -> {
                val s = arg as String
                state.value = s
            }
            5 -> {
                val b = arg as Boolean
                state.value = b
            }
            6 -> {
                val s = arg as String
                state.value = s
            }
            else -> {
                (arg as SemanticsConfiguration).contentDescription = "Đã nhập ${(state.value as String).length} số"
            }
        }
    }
}
