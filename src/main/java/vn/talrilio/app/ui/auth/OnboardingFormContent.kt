/*
 * Renders the sign-up form for either joining an existing family by code or creating a new one,
 * and submits it through AccountRepo. Every field lives in a MutableState owned by the caller;
 * this composable only reads and writes those holders. The chosen mode decides which fields show,
 * what enables the button and which arguments reach submitFamilyStep. Submission runs in the
 * caller's coroutine scope; a join then calls onSubmit, a create stores the new code in createdCode.
 */
package vn.talrilio.app.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import vn.talrilio.app.data.AccountRepo
import vn.talrilio.app.ui.theme.Sx

/**
 * Declared on ColumnScope so its children stack inside the caller's Column, which also allows
 * Modifier.weight in the protection row.
 */
@Composable
internal fun ColumnScope.OnboardingFormContent(
    scope: CoroutineScope,
    repo: AccountRepo,
    onSubmit: () -> Unit,
    mode: MutableState<String>,
    error: MutableState<String?>,
    code: MutableState<String>,
    familyName: MutableState<String>,
    callName: MutableState<String>,
    role: MutableState<String>,
    age: MutableState<String>,
    protect: MutableState<Boolean>,
    consent: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    createdCode: MutableState<String>,
) {

        // Mode: join existing vs create new
        Chips(
            listOf("join" to "Tôi có mã gia đình", "create" to "Tạo gia đình mới"),
            mode.value,
        ) { mode.value = it; error.value = null }

        // Only the exact string "join" counts as joining; any other mode value falls through to
        // the create-family field.
        val isJoin = mode.value == "join"
        if (isJoin) {
            // Characters capitalization upper-cases typed letters, matching the dashed code format
            // shown as the placeholder.
            Field(
                value = code.value,
                onValue = { code.value = it },
                label = "Mã gia đình",
                capitalization = KeyboardCapitalization.Characters,
                placeholder = "ABCD-2345",
            )
            Text("Người nhà xem mã trong tab Gia đình của họ.",
                style = MaterialTheme.typography.bodySmall, color = Sx.Ink3)
        } else {
            Field(
                value = familyName.value,
                onValue = { familyName.value = it },
                label = "Tên gia đình",
                capitalization = KeyboardCapitalization.Words,
                placeholder = "Nhà bà Lan",
            )
        }

        // The call name is the one text field always needed to enable submission.
        Field(
            value = callName.value,
            onValue = { callName.value = it },
            label = "Tên gọi trong nhà",
            capitalization = KeyboardCapitalization.Words,
            placeholder = "Mai",
        )
        // The role is never checked for blankness, so an empty role is sent as an empty string.
        Field(
            value = role.value,
            onValue = { role.value = it },
            label = "Bạn là ai trong nhà?",
            capitalization = KeyboardCapitalization.Sentences,
            placeholder = "Con gái út / Mẹ / Ông nội",
        )

        Text("Tuổi", style = MaterialTheme.typography.titleSmall)
        // The age band is not part of the enable rule, so whatever age holds, including its
        // initial value, is sent unchanged.
        Chips(AGE_BANDS, age.value) { age.value = it }

        // Protection mode can only be asked for when joining an existing family.
        if (isJoin) {
            // When the user switches to create, protect keeps its value, but submission ignores it
            // because only joining sends it.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Column(Modifier.weight(1f)) {
                    Text("Tôi cần được bảo vệ",
                        style = MaterialTheme.typography.titleMedium)
                    Text("Chọn nếu bạn là ông bà, cha mẹ ít dùng điện thoại — app sẽ ở " +
                        "chế độ đơn giản, chữ lớn.",
                        style = MaterialTheme.typography.bodySmall, color = Sx.Ink3)
                }
                Switch(checked = protect.value,
                    onCheckedChange = { protect.value = it })
            }
        }

        // Consent is required before the form can be submitted.
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier
                .clip(RoundedCornerShape(14.dp))
                .background(Sx.Sunken)
                .clickable { consent.value = !consent.value }
                .padding(12.dp),
        ) {
            // Both the checkbox and the clickable row toggle the same consent state, so a tap
            // anywhere on the row flips it.
            Checkbox(
                checked = consent.value,
                onCheckedChange = { consent.value = it },
            )
            Text(
                "Tôi đồng ý Chính sách quyền riêng tư (phiên bản 2026-10): SENTINEL chỉ gửi " +
                    "tóm tắt ĐÃ CHE số tài khoản/OTP cho người trong gia đình; không gửi " +
                    "tin nhắn gốc; tôi có thể tải hoặc xóa dữ liệu của mình bất cứ lúc nào.",
                style = MaterialTheme.typography.bodySmall,
                color = Sx.Ink2,
            )
        }

        // This shows the message stored by a failed submission or an empty state after a mode
        // change or a new attempt.
        ErrorText(error.value)

        // For joining, dashes are stripped before the length check: "ABCD-2345" becomes "ABCD2345"
        // (8) and enables the button, while "AB-C1" becomes "ABC1" (4) and does not; the submitted
        // code keeps its dashes.
        Busy(
            loading = busy.value,
            label = if (isJoin) "Xin vào gia đình" else "Tạo gia đình",
            enabled = consent.value
                && callName.value.isNotBlank()
                && (if (isJoin) code.value.replace("-", "").trim().length >= 6
                    else familyName.value.isNotBlank()),
            onClick = {
                scope.launch {
                    submitFamilyStep(error, busy, repo, onSubmit, mode, code, callName, role, age, protect,
                        familyName, createdCode)
                }
            },
        )
}
