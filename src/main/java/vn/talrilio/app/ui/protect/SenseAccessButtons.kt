/*
 * Renders the settings shortcut buttons for a permission screen: any nonzero classId shows one
 * usage-access button, while 0 shows a notification-access button and, on API 33 and higher, a
 * hint text and an app-details button. Each click is a SenseScreenLambda18, which launches the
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
        val onClick = remember(launcher, context) { SenseScreenLambda18(2, context, launcher) }
        PillButton(
            "Mở cài đặt Truy cập dữ liệu sử dụng",
            Modifier.fillMaxWidth(1f),
            onClick = onClick
        )
        // Returning early keeps the notification-access controls below from also rendering.
        return
    }
    val onClick2 = remember(launcher, context) { SenseScreenLambda18(0, context, launcher) }
    PillButton("Mở cài đặt Truy cập thông báo", Modifier.fillMaxWidth(1f), onClick = onClick2)
    // The restricted-settings hint and the app-details button appear only when SDK_INT is 33 or
    // higher.
    if (Build.VERSION.SDK_INT >= 33) {
        Text(
            "Nếu máy báo “Cài đặt bị hạn chế” (vì SENTINEL cài từ tệp APK): mở Thông tin ứng dụng → nút ⋮ góc trên → “Cho phép cài đặt bị hạn chế”, rồi quay lại bấm nút trên.",
            color = Sx.Ink3,
            style = MaterialTheme.typography.bodySmall,
        )
        val onClick3 = remember(launcher, context) { SenseScreenLambda18(1, context, launcher) }
        PillButton("Mở Thông tin ứng dụng", Modifier.fillMaxWidth(1f), Sx.Sunken, Sx.Ink, onClick = onClick3)
    }
}
