/*
 * Draws three parts of the family screen's Compose UI: a numbered step
 * header, a verification-request card with a warning row under it, and the header shown inside
 * that card.
 */
package vn.talrilio.app.ui.family

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import vn.talrilio.app.data.Member
import vn.talrilio.app.data.VerifyRequest
import vn.talrilio.app.data.VerifyStatus
import vn.talrilio.app.sense.SIcon
import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.components.Card
import vn.talrilio.app.ui.components.Ic
import vn.talrilio.app.ui.components.MemberAvatar
import vn.talrilio.app.ui.components.mmss
import vn.talrilio.app.ui.theme.Mono
import vn.talrilio.app.ui.theme.Sx

// Thẻ bước: vòng tròn số thứ tự, tiêu đề, phụ đề rồi nội dung.
@Composable
fun StepCard(n: Int, title: String, subtitle: String?, content: @Composable (Modifier) -> Unit) = Card {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        // A 30 dp circle filled with the brand soft colour; the box that uses it
        // centres the step number inside.
        Box(Modifier.size(30.dp).clip(CircleShape).background(Sx.BrandSoft), contentAlignment = Alignment.Center) {
            Text(n.toString(), color = Sx.Brand, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
        }
        Text(title, style = MaterialTheme.typography.titleMedium)
    }
    // No subtitle line is drawn when it is null.
    if (subtitle != null) {
        Text(subtitle, color = Sx.Ink2, style = MaterialTheme.typography.bodySmall)
    }
    // The caller's content is drawn last, below the header row and any subtitle.
    content(Modifier.fillMaxWidth())
}

// Thẻ yêu cầu xác minh, kèm dòng cảnh báo bên dưới.
@Composable
fun VerifyRequestCard(request: VerifyRequest, member: Member, ctx: AppCtx, seconds: Int) {
    Card { VerifyHeader(request, member, ctx, seconds) }
    // The warning row spans the full width, with 18 dp rounded corners, a soft
    // warning background and 14 dp inner padding; modifiers apply in order, so the
    // clip shapes the background before the padding insets the content.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(Sx.L2Soft).padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        // Top alignment keeps the alert icon at the top of the row when the warning
        // text wraps onto several lines.
        verticalAlignment = Alignment.Top,
    ) {
        val l2Text = Sx.L2Text
        SIcon(Ic.Alert, l2Text, 20.dp, Modifier.padding(top = 2.dp))
        // Lowercasing uses Locale.ROOT, so the result does not depend on the device
        // locale; a relation with capital letters is inserted in lower case.
        val relation = member.relation_vi.lowercase(Locale.ROOT)
        // Khi quan hệ để trống thì dùng tên hiển thị.
        val target = if (relation.isBlank()) member.display_name else relation
        val text = "Chỉ bạn biết câu trả lời đúng. Nếu bạn KHÔNG nhắn, kẻ gian đang dùng tên bạn để lừa " + target + "."
        // The text uses the same l2Text colour as the icon, and its 21 sp line height
        // spaces out wrapped lines of 15 sp text.
        Text(text, color = l2Text, fontSize = 15.sp, lineHeight = 21.sp)
    }
}

// Đầu thẻ: ảnh đại diện, người hỏi, thời hạn, câu hỏi và số tiền.
@Composable
fun VerifyHeader(request: VerifyRequest, member: Member, ctx: AppCtx, seconds: Int) {
    // Header row: the avatar on the left, then a column that takes all remaining
    // width through weight 1.
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // The avatar is 56 dp and receives the member's presence, looked up through
        // ctx.store by member id.
        MemberAvatar(member, ctx.store.presence(member.id), 56.dp, Sx.Raised)
        Column(Modifier.weight(1f)) {
            val text = member.display_name + " hỏi bạn"
            Text(text, style = MaterialTheme.typography.titleLarge)
            // Only a pending request shows a countdown built from seconds by mmss; any
            // other status shows a fixed answered label, and seconds plays no part.
            val status = if (request.status == VerifyStatus.pending) {
                "hết hạn sau " + mmss(seconds)
            } else {
                "Đã trả lời"
            }
            Text(status, color = Sx.Ink3, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = Mono)
        }
    }
    // The request context is wrapped in curly quotes and drawn in the large
    // headline style beneath the row.
    val quoted = "“" + request.context_vi + "”"
    Text(quoted, style = MaterialTheme.typography.headlineMedium)
    val amountVnd = request.amount_vnd
    if (amountVnd != null) {
        // Formats with the default locale's grouping separator, then turns commas
        // into dots: in a comma-grouping locale 1500000 becomes "1,500,000 ₫" and
        // then "1.500.000 ₫".
        val amountText = String.format("%,d ₫", amountVnd.toLong()).replace(',', '.')
        Text(amountText, color = Sx.L2Text, fontSize = 30.sp, fontWeight = FontWeight.ExtraBold)
    }
}
