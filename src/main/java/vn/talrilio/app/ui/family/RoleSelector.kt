package vn.talrilio.app.ui.family

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import vn.talrilio.app.ui.theme.Sx

/** Chọn vai trò của thành viên, kèm mô tả ngắn cho vai đang chọn. */
internal fun roleSelector(role: MutableState<String>): @Composable () -> Unit = {
    ChipRow(
        listOf(
            "protected" to "Được bảo vệ",
            "supporter" to "Phản hồi + biểu quyết",
            "observer" to "Chỉ theo dõi",
        ),
        role.value,
        remember { { value: String -> role.value = value } },
    )
    val description = when (role.value) {
        "protected" -> "Chế độ đơn giản, chữ lớn; cả nhà nhận cảnh báo khi người này có dấu hiệu bị lừa."
        "supporter" -> "Nhận cảnh báo, xác minh, biểu quyết các thay đổi quan trọng."
        else -> "Chỉ xem trạng thái an toàn (phù hợp trẻ em)."
    }
    Text(description, color = Sx.Ink3, style = MaterialTheme.typography.bodySmall)
}

/** Ghi cặp giá trị nhận được vào [state]. */
internal fun pairSetter(state: MutableState<Pair<String, String>?>): (String, String) -> Unit =
    { first, second -> state.value = first to second }
