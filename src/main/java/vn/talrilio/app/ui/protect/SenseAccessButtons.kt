/*
 * Renders the settings shortcut buttons for a permission screen: any nonzero kind shows one
 * usage-access button, while 0 shows a notification-access button and, on API 33 and higher, a
 * hint text and an app-details button. Each click is an OpenSenseSettings, which launches the
 * system settings Intent through the caller's result launcher, so the caller receives an
 * ActivityResult when the user comes back.
 */
package vn.talrilio.app.ui.protect

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import vn.talrilio.app.ui.components.PillButton
import vn.talrilio.app.ui.theme.Sx

/** kind 0: nút Truy cập thông báo (+ Thông tin ứng dụng từ API 33); còn lại: nút Truy cập dữ liệu sử dụng. */
@Composable
internal fun SenseAccessButtons(
    kind: Int,
    context: Context,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
) {
    // Every kind other than 0, including negative values, takes the usage-access branch.
    if (kind != 0) {
        // Keying remember on launcher and context keeps one lambda across recompositions and
        // rebuilds it only when either key changes.
        val openUsageAccess = remember(launcher, context) { OpenSenseSettings(2, context, launcher) }
        PillButton(
            "Mở cài đặt Truy cập dữ liệu sử dụng",
            Modifier.fillMaxWidth(1f),
            onClick = openUsageAccess
        )
        // Returning early keeps the notification-access controls below from also rendering.
        return
    }
    val openNotificationAccess = remember(launcher, context) { OpenSenseSettings(0, context, launcher) }
    PillButton("Mở cài đặt Truy cập thông báo", Modifier.fillMaxWidth(1f), onClick = openNotificationAccess)
    // The restricted-settings hint and the app-details button appear only when SDK_INT is 33 or
    // higher.
    if (Build.VERSION.SDK_INT >= 33) {
        Text(
            "Nếu máy báo “Cài đặt bị hạn chế” (vì SENTINEL cài từ tệp APK): mở Thông tin ứng dụng → nút ⋮ góc trên → “Cho phép cài đặt bị hạn chế”, rồi quay lại bấm nút trên.",
            color = Sx.Ink3,
            style = MaterialTheme.typography.bodySmall,
        )
        val openAppDetails = remember(launcher, context) { OpenSenseSettings(1, context, launcher) }
        PillButton("Mở Thông tin ứng dụng", Modifier.fillMaxWidth(1f), Sx.Sunken, Sx.Ink, onClick = openAppDetails)
    }
}
