/*
 * Renders one fixed onboarding snippet chosen by an integer: invoke switches on kind and emits
 * static Compose text, icons and rows styled with MaterialTheme typography and Sx colors. No state
 * is kept, so a given kind always draws the same content, and every value outside 0 to 6 falls
 * through to the sensor-enable card. Where a branch emits several Text calls without its own Row
 * or Column, the caller's layout scope decides how they stack.
 *
 * Built with three values instead, it does the following.
 * Builds the contents of several onboarding, verification and family screens as one Compose
 * column-content lambda, with the integer kind choosing which of five layouts to emit each time
 * it is invoked. The three untyped constructor values are cast inside the chosen branch to that
 * layout's own types, so each kind fixes what kinds of value the caller must pass in each slot.
 * Button clicks are only passed on: to shareCode, to answerVerify, or to callbacks held by AppCtx.
 * Branch 3 also reads and writes a MutableState owned by the caller.
 */
package vn.talrilio.app.ui.auth

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import vn.talrilio.app.data.Device
import vn.talrilio.app.data.Member
import vn.talrilio.app.data.VerifyRequest
import vn.talrilio.app.data.deviceFingerprint
import vn.talrilio.app.sense.SIcon
import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.components.Card
import vn.talrilio.app.ui.components.Gap
import vn.talrilio.app.ui.components.Ic
import vn.talrilio.app.ui.components.OutlineButton
import vn.talrilio.app.ui.components.PillButton
import vn.talrilio.app.ui.components.SectionTitle
import vn.talrilio.app.ui.components.hhmm
import vn.talrilio.app.ui.family.DeviceCardContent
import vn.talrilio.app.ui.family.MemberCardContent
import vn.talrilio.app.ui.family.RequirePill
import vn.talrilio.app.ui.family.TreeLinkEditor
import vn.talrilio.app.ui.family.canManage
import vn.talrilio.app.ui.theme.Mono
import vn.talrilio.app.ui.theme.Sx

// Each kind selects one block of onboarding content: ContentBlock(n)() or
// ContentBlock(a, b, c, n)(columnScope).
class ContentBlock(private val first: Any?, private val second: Any?, private val third: Any?, val kind: Int) : @Composable (ColumnScope) -> Unit {
    constructor(kind: Int) : this(null, null, null, kind)

    /**
     * As an operator, invoke lets an instance be called like a function, as in
     * ContentBlock(0)().
     */
    @Composable
    operator fun invoke() {
        when (kind) {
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

    @Composable
    override fun invoke(scope: ColumnScope) {
        // Only 0 to 3 have their own branch; every other kind, negatives included, falls into
        // the else branch.
        when (kind) {
            0 -> {
            // Slot order for this branch is Context, then the code String, then the callback run
            // by the second button.
            val context = first as Context
            val code = second as String
            val onEntered = third as () -> Unit

            // ── Gửi mã cho NGƯỜI THÂN ──
            Box(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp))
                    .background(Sx.Brand).padding(vertical = 28.dp),
                Alignment.Center,
            ) {
                // The code is shown exactly as passed, with no grouping or reformatting.
                Text(
                    code, color = Color.White, fontSize = 40.sp,
                    fontWeight = FontWeight.ExtraBold, letterSpacing = 3.sp,
                )
            }
            // On click, the same Context and code are passed to shareCode; this composable does
            // nothing else with them.
            PillButton(
                "Gửi mã cho người thân",
                onClick = { shareCode(context, code) },
                modifier = Modifier.fillMaxWidth(),
            )
            // onEntered is used directly as the click handler, so navigating on from this screen
            // is left to the caller.
            PillButton(
                "Vào ứng dụng",
                onClick = onEntered,
                modifier = Modifier.fillMaxWidth(),
                containerColor = Sx.Ink,
            )
            }
            1 -> {
            val member = first as Member
            val request = second as VerifyRequest
            val ctx = third as AppCtx

            // The label has weight(1f), so it takes the leftover width and pushes the time text to
            // the right edge.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "CẦN BẠN XÁC NHẬN",
                    color = Sx.L2Text,
                    fontSize = 12.sp, fontWeight = FontWeight.ExtraBold,
                    letterSpacing = 0.6.sp, modifier = Modifier.weight(1f),
                )
                // The request time comes from passing request.created_at through hhmm.
                Text(hhmm(request.created_at), color = Sx.Ink3, fontSize = 13.sp)
            }
            Text(
                "${member.display_name} hỏi: “${request.context_vi}”",
                fontSize = 17.sp, lineHeight = 24.sp, fontWeight = FontWeight.SemiBold,
            )
            // The amount line is drawn only when amount_vnd is non-null. "%,d" groups digits with
            // the default locale's separator, and the replace then turns commas into dots. For
            // example, 1500000 becomes "1,500,000 ₫" and then "1.500.000 ₫" in a locale that
            // groups with commas.
            request.amount_vnd?.let {
                Text(
                    "%,d ₫".format(it).replace(',', '.'),
                    color = Sx.L2Text,
                    fontSize = 20.sp, fontWeight = FontWeight.ExtraBold,
                )
            }
            // Thứ tự đỏ–xanh cố định; hai nút NGANG HÀNG
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Both buttons answer the request through answerVerify; they differ only in the
                // approved flag.
                PillButton(
                    "Không phải tôi",
                    onClick = {
                        vn.talrilio.app.ui.family.answerVerify(ctx, request, approved = false)
                    },
                    modifier = Modifier.weight(1f),
                    containerColor = Sx.L3,
                    height = 48.dp,
                )
                PillButton(
                    "Đúng là tôi",
                    onClick = {
                        vn.talrilio.app.ui.family.answerVerify(ctx, request, approved = true)
                    },
                    modifier = Modifier.weight(1f),
                    containerColor = Sx.SafeSoft,
                    contentColor = Sx.SafeText,
                    height = 48.dp,
                )
            }
            }
            2 -> {
            val member = first as Member
            // The viewer's own id and the callbacks both come from the single AppCtx in the second
            // slot. The third slot may be null.
            val me = (second as AppCtx).me
            val ctx = second as AppCtx
            val device = third as Device?

            Card { MemberCardContent(member, ctx) }
            val phone = member.phone
            // The call and passphrase buttons appear only on another member's card, never on the
            // viewer's own card.
            if (member.id != me) {
                // When phone is null the button stays visible but is disabled, and its label says
                // no number is set.
                PillButton(
                    if (phone != null) "Gọi $phone" else "Chưa có số điện thoại",
                    onClick = { ctx.onCall(member) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = phone != null,
                    icon = Ic.Phone,
                )
                PillButton(
                    "Mật hiệu với ${member.display_name}",
                    onClick = { ctx.onMatHieu(member) },
                    modifier = Modifier.fillMaxWidth(),
                    containerColor = Sx.Ink,
                    icon = Ic.Key,
                )
            }
            // The device card is drawn only when a Device was supplied.
            if (device != null) {
                Card { DeviceCardContent(device, member) }
            }
            // Chỉ chính mình hoặc người quản lý mới sửa được liên kết trên cây.
            if (member.id == me || canManage(ctx)) TreeLinkEditor(ctx, member)
            // A fixed trailing gap is added after the optional editor, whichever parts were shown
            // above it.
            Gap(8)
            }
            3 -> {
            // The group name is taken from the second slot and the fingerprint from the first. The
            // secondary constructor puts a leading String argument into second, so callers must
            // order the two strings with that in mind.
            val groupName = second as String
            val fp = first as String
            val ackState = third as MutableState<Boolean>

            SectionTitle("Thiết bị đang xin liên kết")
            Text(groupName, style = MaterialTheme.typography.titleMedium)
            // Các từ đối chiếu sinh từ dấu vân tay thiết bị
            Text(
                deviceFingerprint(fp).joinToString(" · "),
                fontSize = 24.sp,
                fontWeight = FontWeight.ExtraBold,
                color = Sx.BrandDeep,
            )
            Text(
                "3 từ này phải GIỐNG HỆT 3 từ trên màn hình máy tính. Khác ⇒ có người đang giả mạo, đừng duyệt.",
                style = MaterialTheme.typography.bodySmall,
                color = Sx.Ink2,
            )
            Row(
                Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .clickable {
                        // Tapping anywhere on the row flips the shared state, and the checkbox
                        // callback flips the same value. Both paths end in the same result, and
                        // the caller sees the new value through ackState.
                        ackState.value = !ackState.value
                    }
                    .padding(end = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Checkbox(
                    ackState.value,
                    { ackState.value = !ackState.value },
                    colors = CheckboxDefaults.colors(checkedColor = Sx.Brand),
                )
                Text("Đúng 3 từ trên máy tính của tôi", style = MaterialTheme.typography.titleSmall)
            }
            }
            else -> {
            // Here the code String is the second slot, the Context the first, and AppCtx the
            // third. This is the same slot order as branch 0 except that the third slot holds
            // AppCtx.
            val code = second as String
            val context = first as Context
            val ctx = third as AppCtx

            // ── Gửi mã cho NGƯỜI THÂN ──
            SectionTitle("Mời người thân")
            Text(
                code, fontSize = 32.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 2.sp,
                fontFamily = Mono, color = Sx.Brand,
            )
            Text(
                "Người thân cài SENTINEL, đăng nhập Gmail và nhập mã này. " +
                    "Bạn sẽ được báo để duyệt.",
                style = MaterialTheme.typography.bodySmall, color = Sx.Ink2,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The share button uses the same shareCode path as branch 0. It takes the whole
                // row when the rotate button is hidden.
                PillButton("Gửi mã", Modifier.weight(1f), icon = Ic.Share, onClick = { shareCode(context, code) })
                // Chỉ người quản lý được đổi mã.
                if (canManage(ctx)) OutlineButton("Đổi mã", Modifier.weight(1f), onClick = { ctx.onRotateCode() })
            }
            }
        }
    }

    /**
     * This constructor swaps its first two arguments into the primary constructor. Because its
     * first parameter is String, Kotlin overload resolution picks it over the primary constructor
     * whenever the first argument is statically a String.
     */
    constructor(second: String, first: Any?, third: Any?, kind: Int) : this(first, second, third, kind)
}

/** Opens the share sheet with the family code as plain text. */
fun shareCode(context: Context, code: String) =
    context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, code), null))
