/*
 * Builds the new-device onboarding column, offering three ways to admit this device: asking family
 * to approve it, making a link code to enter on another signed-in device, or recovering alone with
 * an email code. errorMessage, requested and busy belong to the caller, so they outlive
 * this composable, while the link code and email-recovery progress are remembered locally. Every
 * action follows one order: set busy, clear the error, await the repo call in scope, record
 * success or the failure message, then clear busy. A successful solo recovery and the final
 * button both hand control back through onRecheck.
 */
package vn.talrilio.app.ui.auth

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import vn.talrilio.app.data.AccountRepo
import vn.talrilio.app.data.Gate
import vn.talrilio.app.data.ResendOtpAction
import vn.talrilio.app.data.recoverSoloAccount
import vn.talrilio.app.ui.components.Gap
import vn.talrilio.app.ui.components.PillButton
import vn.talrilio.app.ui.theme.Sx

/**
 * busy is one flag shared by all three repo actions: it is passed to every Busy control
 * and disables the link-code and email-recovery buttons, so one action in flight affects all of
 * them.
 */
class NewDeviceContent(
    private val errorMessage: MutableState<String>,
    private val requested: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val onRecheck: () -> Unit,
    private val scope: CoroutineScope,
    private val repo: AccountRepo,
    private val device: Gate.NewDevice,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        FingerprintCard(device.fingerprint)
        Text(
            "Để chống kẻ gian chiếm tài khoản, máy mới cần người nhà " +
                "BIỂU QUYẾT đồng ý (2/3) và chờ một khoảng thời gian an " +
                "toàn. Trong lúc đó máy cũ của bạn có thể phủ quyết nếu " +
                "không phải bạn.",
            color = Sx.Ink2,
            style = MaterialTheme.typography.bodyMedium,
        )
        ErrorText(errorMessage.value.ifEmpty { null })
        // Once an approval request succeeds, requested stays true and the request button is
        // replaced by the sent notice; nothing in this composable sets it back.
        if (!requested.value) {
            Busy(
                busy.value,
                "Xin gia đình thêm máy này",
            ) {
                // The error is cleared before the call so a message from an earlier action does
                // not linger; a failure with no message falls back to the generic text.
                scope.launch {
                    busy.value = true
                    errorMessage.value = ""
                    runCatching { repo.requestNewDevice(device.circleId, device.memberId) }
                        .onSuccess { requested.value = true }
                        .onFailure { errorMessage.value = it.message ?: "Lỗi" }
                    busy.value = false
                }
            }
        } else {
            Text(
                "Đã gửi yêu cầu. Hãy báo người nhà mở SENTINEL → Biểu quyết.",
                color = Sx.Brand,
                style = MaterialTheme.typography.titleMedium,
            )
        }
        // Holds the link code and its fingerprint words as a pair, with null meaning no code yet;
        // being remembered here, it lasts only as long as this composition.
        val linkCode = remember { mutableStateOf<Pair<String, List<String>>?>(null) }
        Gap(4)
        Text(
            "Hoặc: duyệt ngay bằng thiết bị khác của bạn",
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            "Nếu bạn đang đăng nhập SENTINEL trên máy tính (web) hoặc điện " +
                "thoại khác, tạo mã liên kết rồi nhập mã đó ở thiết bị kia: " +
                "Cài đặt → Liên kết thiết bị.",
            color = Sx.Ink2,
            style = MaterialTheme.typography.bodySmall,
        )
        // Destructures the pair and shows only the code; the words are those of FingerprintCard.
        linkCode.value?.let { (code, _) ->
            Text(
                code,
                color = Sx.Brand,
                fontSize = 34.sp,
                fontWeight = FontWeight.ExtraBold,
                letterSpacing = 3.sp,
            )
            Text(
                "Mã có hiệu lực 10 phút. App tự kiểm tra khi được duyệt.",
                color = Sx.Ink3,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The code is good for ten minutes; then it is dropped and the generate button returns.
        LaunchedEffect(linkCode.value) { if (linkCode.value != null) { delay(10 * 60_000L); linkCode.value = null } }
        val modifier = Modifier.fillMaxWidth()
        // The generate button disappears while a code is valid; a failure leaves it null and the
        // button stays.
        if (linkCode.value == null) {
            // Keyed on scope, repo and device so the click handler is rebuilt when any of them
            // changes; linkCode, busy and errorMessage are state holders read when the
            // click happens.
            PillButton("Tạo mã liên kết", modifier, containerColor = Sx.Ink, enabled = !busy.value, onClick = remember(scope, repo, device) {
                {
                    scope.launch {
                        busy.value = true
                        errorMessage.value = ""
                        runCatching { repo.requestLink(device.circleId) }
                            .onSuccess { linkCode.value = it }
                            .onFailure { errorMessage.value = it.message ?: "Lỗi" }
                        busy.value = false
                    }
                }
            })
        }
        Gap(4)
        Text(
            "Gia đình chỉ có mình bạn?",
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            "Không còn ai để duyệt hay biểu quyết. Xác minh lại bằng mã " +
                "gửi về email của bạn — thiết bị cũ bị thu hồi, máy này " +
                "thành thiết bị chính.",
            color = Sx.Ink2,
            style = MaterialTheme.typography.bodySmall,
        )
        // recoverCodeSent moves this section from the request button to the verify step after
        // the code e-mail is sent (ResendOtpAction sets it); recoverCode holds the typed email code.
        val recoverCodeSent = remember { mutableStateOf(false) }
        val recoverCode = remember { mutableStateOf("") }
        if (!recoverCodeSent.value) {
            PillButton(
                "Khôi phục bằng mã email",
                modifier,
                containerColor = Sx.Sunken,
                contentColor = Sx.Ink,
                enabled = !busy.value,
                onClick = remember(scope, repo) {
                    {
                        scope.launch {
                            busy.value = true
                            errorMessage.value = ""
                            runCatching { ResendOtpAction(repo, recoverCodeSent)() }
                                .onFailure { errorMessage.value = it.message ?: "Lỗi" }
                            busy.value = false
                        }
                    }
                },
            )
        } else {
            // When the repo reports a recent verification, the code field is replaced by a note
            // and the retry needs no new code.
            if (!repo.recentlyVerified()) {
                Field(
                    value = recoverCode.value,
                    onValue = remember {
                        { recoverCode.value = it.filter { c -> c.isDigit() }.take(6) }
                    },
                    label = "Mã 6 số trong email",
                    keyboardType = KeyboardType.Number,
                )
            } else {
                Text(
                    "Đã xác minh email. Bấm để thử khôi phục lại (không cần mã mới).",
                    color = Sx.Ink2,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Busy(
                busy.value,
                if (repo.recentlyVerified()) {
                    "Thử khôi phục lại"
                } else {
                    "Xác minh & khôi phục"
                },
                enabled = repo.recentlyVerified() ||
                    recoverCode.value.length >= 6,
            ) {
                scope.launch {
                    busy.value = true
                    errorMessage.value = ""
                    runCatching { recoverSoloAccount(repo, device, onRecheck, recoverCode) }
                        .onSuccess {
                            // The code is cleared on success so a later attempt starts from an
                            // empty field.
                            recoverCode.value = ""
                        }
                        .onFailure { errorMessage.value = it.message ?: "Lỗi" }
                    busy.value = false
                }
            }
        }
        // Always shown, and calls onRecheck directly without touching busy or errorMessage.
        PillButton(
            "Kiểm tra lại",
            Modifier.fillMaxWidth(),
            containerColor = Sx.Sunken,
            contentColor = Sx.Ink,
            onClick = onRecheck,
        )
    }
}
