/*
 * Builds the account-setup column that collects a four-digit PIN, its confirmation and a separate
 * duress code, then saves them through the repo. Each field writes its caller-owned state and then
 * reports the new text through onFieldChanged. The finish button stays disabled until all three
 * values are exactly four characters long. A successful save requests the notification permission
 * through launcher and then calls onFinish, while a failure shows its message in errorMessage.
 */
package vn.talrilio.app.ui.auth

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import vn.talrilio.app.data.AccountRepo
import vn.talrilio.app.ui.components.Gap
import vn.talrilio.app.ui.components.PillButton
import vn.talrilio.app.ui.theme.Sx

class PinSetupContent(
    private val repo: AccountRepo,
    private val launcher: ManagedActivityResultLauncher<String, Boolean>,
    private val onFinish: () -> Unit,
    private val pin: MutableState<String>,
    private val onFieldChanged: (String) -> Unit,
    private val confirmPin: MutableState<String>,
    private val duressCode: MutableState<String>,
    private val errorMessage: MutableState<String>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        Field(
            value = pin.value,
            onValue = remember {
                {
                    pin.value = it
                    onFieldChanged(it)
                }
            },
            label = "Mã PIN (4 số)",
            keyboardType = KeyboardType.NumberPassword,
            password = true,
        )
        Field(
            value = confirmPin.value,
            onValue = remember {
                {
                    confirmPin.value = it
                    onFieldChanged(it)
                }
            },
            label = "Nhập lại mã PIN",
            keyboardType = KeyboardType.NumberPassword,
            password = true,
        )
        Gap(4)
        Text(
            "Mã cưỡng ép",
            style = MaterialTheme.typography.titleLarge,
        )
        Text(
            "Nếu có kẻ ép bạn bấm \"Đồng ý\", hãy nhập mã này thay cho " +
                "mã PIN: màn hình vẫn y hệt bình thường, nhưng phiếu bị " +
                "chặn và cả nhà được báo động âm thầm.",
            color = Sx.Ink2,
            style = MaterialTheme.typography.bodyMedium,
        )
        Field(
            value = duressCode.value,
            onValue = remember {
                {
                    duressCode.value = it
                    onFieldChanged(it)
                }
            },
            label = "Mã cưỡng ép (4 số, khác mã PIN)",
            keyboardType = KeyboardType.NumberPassword,
            password = true,
        )
        ErrorText(errorMessage.value.ifEmpty { null })
        // Only lengths are checked here; any other rule on the values rests with setupAccount and
        // reaches the user as its failure message.
        PillButton(
            "Hoàn tất",
            Modifier.fillMaxWidth(),
            enabled = pin.value.length == 4 &&
                confirmPin.value.length == 4 &&
                duressCode.value.length == 4,
            onClick = remember(repo, launcher, onFinish) {
                {
                    // Runs on the click itself rather than in a coroutine and reads the three
                    // states as they are at that moment; a failure without a message falls back to
                    // the fixed text.
                    repo.setupAccount(pin.value, confirmPin.value, duressCode.value)
                        .onSuccess {
                            // The Boolean permission result goes to the launcher's own callback,
                            // not to this handler.
                            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
                            onFinish()
                        }
                        .onFailure { errorMessage.value = it.message ?: "Không lưu được mã PIN" }
                }
            },
        )
    }
}
