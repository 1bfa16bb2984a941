/*
 * Renders the settings shortcut buttons for a permission screen: any nonzero classId shows one
 * usage-access button, while 0 shows a notification-access button and, on API 33 and higher, a
 * hint text and an app-details button. Each click lambda launches a system settings Intent through
 * the caller's result launcher, so the caller receives an ActivityResult when the user comes back.
 * If no activity can handle the Intent, a long Toast lists the manual settings path instead.
 */
package vn.talrilio.app.ui.protect

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast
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

/** classId 0: nút Truy cập thông báo (+ Thông tin ứng dụng từ API 33); còn lại: nút Truy cập dữ liệu sử dụng. */
@Composable
internal fun SenseAccessButtons(
    classId: Int,
    context: Context,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
) {
    // Every classId other than 0, including negative values, takes the usage-access branch.
    if (classId != 0) {
        // Keying remember on launcher and context keeps one lambda across recompositions and
        // rebuilds it only when either key changes.
        val onClick = remember(launcher, context) { { openUsageAccess(context, launcher) } }
        PillButton(
            "Mở cài đặt Truy cập dữ liệu sử dụng",
            Modifier.fillMaxWidth(1f),
            onClick = onClick
        )
        // Returning early keeps the notification-access controls below from also rendering.
        return
    }
    val onClick2 = remember(launcher, context) { { openNotificationAccess(context, launcher) } }
    PillButton("Mở cài đặt Truy cập thông báo", Modifier.fillMaxWidth(1f), onClick = onClick2)
    // The restricted-settings hint and the app-details button appear only when SDK_INT is 33 or
    // higher.
    if (Build.VERSION.SDK_INT >= 33) {
        Text(
            "Nếu máy báo “Cài đặt bị hạn chế” (vì SENTINEL cài từ tệp APK): mở Thông tin ứng dụng → nút ⋮ góc trên → “Cho phép cài đặt bị hạn chế”, rồi quay lại bấm nút trên.",
            color = Sx.Ink3,
            style = MaterialTheme.typography.bodySmall,
        )
        val onClick3 = remember(launcher, context) { { openAppDetails(context, launcher) } }
        PillButton("Mở Thông tin ứng dụng", Modifier.fillMaxWidth(1f), Sx.Sunken, Sx.Ink, onClick = onClick3)
    }
}

/**
 * A device with no activity for this settings action throws ActivityNotFoundException from launch,
 * and the catch turns that into a Toast.
 */
private fun openNotificationAccess(context: Context, launcher: ManagedActivityResultLauncher<Intent, ActivityResult>) {
    try {
        launcher.launch(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
    } catch (_: ActivityNotFoundException) {
        Toast.makeText(context, "Vào Cài đặt → Ứng dụng đặc biệt → SENTINEL → bật Truy cập thông báo", Toast.LENGTH_LONG).show()
    }
}

/**
 * The "package:" URI built from context.packageName opens the details page of this app, not of any
 * other package.
 */
private fun openAppDetails(context: Context, launcher: ManagedActivityResultLauncher<Intent, ActivityResult>) {
    try {
        launcher.launch(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
        )
    } catch (_: ActivityNotFoundException) {
        Toast.makeText(context, "Vào Cài đặt → Ứng dụng → Thông tin ứng dụng → ⋮ → Cho phép cài đặt bị hạn chế", Toast.LENGTH_LONG).show()
    }
}

private fun openUsageAccess(context: Context, launcher: ManagedActivityResultLauncher<Intent, ActivityResult>) {
    try {
        launcher.launch(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
    } catch (_: ActivityNotFoundException) {
        Toast.makeText(context, "Vào Cài đặt → Ứng dụng đặc biệt → SENTINEL → bật Cho phép truy cập sử dụng", Toast.LENGTH_LONG).show()
    }
}
