/*
 * Prompts for the missing call permissions and the call-screening role on the sense screen.
 */
package vn.talrilio.app.ui

import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import vn.talrilio.app.ui.components.OutlineButton
import vn.talrilio.app.ui.components.PillButton
import vn.talrilio.app.ui.protect.RequestSensePermissions
import vn.talrilio.app.ui.theme.Sx

/**
 * [phoneAndContacts]: both the phone-state and the contacts permission are granted; [screening]:
 * the app holds the call-screening role.
 */
@Composable
fun SenseCallPrompts(
    phoneAndContacts: Boolean,
    screening: Boolean,
    requestPermission: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    context: Context,
    requestScreeningRole: ManagedActivityResultLauncher<Intent, ActivityResult>,
) {
    // The permission button appears unless both flags are set. For example,
    // phoneState true and contacts false still shows it.
    if (!phoneAndContacts) {
        val modifier = Modifier.fillMaxWidth(
            fraction = 1.0f,
        )
        PillButton(
            text = "Cho phép trạng thái cuộc gọi và tra danh bạ",
            modifier = modifier,
            onClick = RequestSensePermissions(requestPermission, 0),
        )
    }
    if (!screening) {
        // getSystemService can give null here, and available is then false without
        // calling isRoleAvailable.
        val roleMgr = context.getSystemService(RoleManager::class.java)
        // The screening role may be missing on some devices
        val available = roleMgr != null && roleMgr.isRoleAvailable(
            RoleManager.ROLE_CALL_SCREENING,
        )
        val modifier = Modifier.fillMaxWidth(
            fraction = 1.0f,
        )
        val onClick = { roleMgr?.let { requestScreeningRole.launch(it.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING)) }; Unit }
        val label = "Chọn SENTINEL làm app nhận diện cuộc gọi"
        // The button is drawn in both cases, but it is only filled when the role
        // is available, so its look shows whether the request can succeed.
        if (available) PillButton(label, modifier, onClick = onClick)
        else OutlineButton(label, modifier, onClick = onClick)
        // The hint depends on availability: when the role exists, it previews the
        // system prompt the user will see; otherwise, it says call-based alerts
        // will not fire on this device.
        val text = if (available) {
            "Máy sẽ hỏi “Đặt SENTINEL làm ứng dụng nhận dạng người gọi và chống spam?”. Đây là cách duy nhất để biết số gọi đến mà không cần quyền nhật ký cuộc gọi."
        } else {
            "Máy này không hỗ trợ vai trò nhận diện cuộc gọi — SENTINEL sẽ không bắn các cảnh báo dựa vào cuộc gọi."
        }
        // bodySmall is read from the theme's typography through the composition
        // local, so it follows whatever MaterialTheme is in scope.
        val bodySmall: TextStyle = MaterialTheme.typography.bodySmall
        Text(
            text = text,
            color = Sx.Ink3,
            style = bodySmall,
        )
    }
}
