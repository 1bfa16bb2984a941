/*
 * Renders one fixed onboarding snippet chosen by an integer: invoke switches on classId and emits
 * static Compose text, icons and rows styled with MaterialTheme typography and Sx colors. No state
 * is kept, so a given classId always draws the same content, and every value outside 0 to 6 falls
 * through to the sensor-enable card. Where a branch emits several Text calls without its own Row
 * or Column, the caller's layout scope decides how they stack.
 */
package vn.talrilio.app.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import vn.talrilio.app.sense.SIcon
import vn.talrilio.app.ui.components.Ic
import vn.talrilio.app.ui.components.SectionTitle
import vn.talrilio.app.ui.family.RequirePill
import vn.talrilio.app.ui.theme.Sx

// Each classId selects one block of onboarding content.
class OnboardingLambda(val classId: Int) {
    /**
     * As an operator, invoke lets an instance be called like a function, as in
     * OnboardingLambda(0)().
     */
    @Composable
    operator fun invoke() {
        when (classId) {
        0 -> {
                Text("Nhà phát triển: thêm vào android/local.properties rồi build lại:", style = MaterialTheme.typography.bodyMedium)
                // The key line is drawn in the brand color to set it apart from the instruction
                // above it, and its angle-bracket part is shown literally.
                Text("sentinel.supabaseAnonKey=<khóa anon/publishable>", style = MaterialTheme.typography.bodyMedium, color = Sx.Brand)
        }
        1 -> {
                SectionTitle("Ví dụ tin được che trước khi rời máy")
                // Bullets replace the account number and OTP to show what a message looks like
                // after masking.
                Text("“Chuyển ngay vào STK •••• , mã OTP ••••”", style = MaterialTheme.typography.titleMedium)
        }
        2 -> {
                Text("Không dùng quyền Trợ năng", style = MaterialTheme.typography.titleLarge, color = Sx.BrandDeep)
                Text("Ngân hàng Việt Nam cảnh báo các app dùng quyền Trợ năng. SENTINEL không xin quyền này nên dùng song song với app ngân hàng bình thường.", style = MaterialTheme.typography.bodyMedium, color = Sx.Ink2)
        }
        3 -> {
                // Ids 3 and 4 both show only RequirePill, so they look the same on screen.
                RequirePill()
        }
        4 -> {
                RequirePill()
        }
        5 -> {
                SectionTitle("Vì sao cần kiểm tra?")
                Text("Kẻ gian có thể thay một chữ cái bằng chữ cùng hình dạng của bảng chữ khác (ví dụ \"\u0430\" tiếng Nga thay \"a\"). Hai đường link nhìn y hệt, nhưng dẫn tới hai nơi khác nhau.", style = MaterialTheme.typography.bodyMedium, color = Sx.Ink2)
        }
        6 -> {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    SIcon(Ic.Lock, Sx.BrandDeep, 20.dp)
                    Text("SENTINEL không bao giờ", style = MaterialTheme.typography.titleLarge, color = Sx.BrandDeep)
                }
                for (item in listOf("Dùng quyền Trợ năng (Accessibility) hay vẽ đè lên app khác", "Chụp màn hình, ghi âm cuộc gọi", "Đọc hộp thư SMS, nhật ký cuộc gọi trong máy", "Gửi tin nhắn gốc, số tài khoản, mã OTP đầy đủ")) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The 3dp top padding moves the 16dp icon down to line up with the first
                        // line of possibly wrapped text.
                        SIcon(Ic.Close, Sx.BrandDeep, 16.dp, Modifier.padding(top = 3.dp))
                        Text(item, style = MaterialTheme.typography.bodyMedium, color = Sx.Ink2)
                    }
                }
        }
        else -> {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(44.dp).clip(CircleShape).background(Color.White), contentAlignment = Alignment.Center) {
                        SIcon(Ic.Radar, Sx.L1Text, 24.dp)
                    }
                    // weight(1f) gives this column all the width left after the 44dp circle and
                    // the chevron, so long text wraps instead of pushing the chevron out.
                    Column(Modifier.weight(1f)) {
                        Text("Bật cảm biến chống lừa đảo", style = MaterialTheme.typography.titleLarge, color = Sx.Ink)
                        Text("Để SENTINEL tự để ý tin nhắn lạ, mã OTP khi đang gọi số lạ, app điều khiển từ xa. Nhờ con cháu bật giúp nếu cần.", style = MaterialTheme.typography.bodyMedium, color = Sx.Ink2)
                    }
                    SIcon(Ic.ChevronRight, Sx.L1Text, 22.dp)
                }
        }
    }
}
}
