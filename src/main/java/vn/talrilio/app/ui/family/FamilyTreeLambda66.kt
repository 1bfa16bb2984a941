/*
 * Three parts of the family screens: a numbered step card, a verification-request card with a
 * warning row under it, and the header shown inside that card (avatar, who asks, time left, the
 * question and the amount).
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

/** Thẻ bước: vòng tròn số thứ tự, tiêu đề, phụ đề rồi nội dung. */
@Composable
fun StepCard(n: Int, title: String, subtitle: String?, content: @Composable (Modifier) -> Unit) = Card {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(30.dp).clip(CircleShape).background(Sx.BrandSoft), contentAlignment = Alignment.Center) {
            Text(n.toString(), color = Sx.Brand, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
        }
        Text(title, style = MaterialTheme.typography.titleMedium)
    }
    // No subtitle line is drawn when it is null.
    if (subtitle != null) Text(subtitle, color = Sx.Ink2, style = MaterialTheme.typography.bodySmall)
    content(Modifier.fillMaxWidth())
}

/** Thẻ yêu cầu xác minh, kèm dòng cảnh báo bên dưới. */
@Composable
fun VerifyRequestCard(request: VerifyRequest, member: Member, ctx: AppCtx, seconds: Int) {
    Card { VerifyHeader(request, member, ctx, seconds) }
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(Sx.L2Soft).padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        SIcon(Ic.Alert, Sx.L2Text, 20.dp, Modifier.padding(top = 2.dp))
        // Khi quan hệ để trống thì dùng tên hiển thị.
        val relation = member.relation_vi.lowercase(Locale.ROOT)
        val target = if (relation.isBlank()) member.display_name else relation
        Text(
            "Chỉ bạn biết câu trả lời đúng. Nếu bạn KHÔNG nhắn, kẻ gian đang dùng tên bạn để lừa $target.",
            color = Sx.L2Text, fontSize = 15.sp, lineHeight = 21.sp,
        )
    }
}

/** Đầu thẻ: ảnh đại diện, người hỏi, thời hạn, câu hỏi và số tiền. */
@Composable
fun VerifyHeader(request: VerifyRequest, member: Member, ctx: AppCtx, seconds: Int) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        MemberAvatar(member, ctx.store.presence(member.id), 56.dp, Sx.Raised)
        Column(Modifier.weight(1f)) {
            Text(member.display_name + " hỏi bạn", style = MaterialTheme.typography.titleLarge)
            // Only a pending request counts down; any other status shows that it was answered.
            Text(
                if (request.status == VerifyStatus.pending) "hết hạn sau " + mmss(seconds) else "Đã trả lời",
                color = Sx.Ink3, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = Mono,
            )
        }
    }
    Text("“" + request.context_vi + "”", style = MaterialTheme.typography.headlineMedium)
    // 1500000 becomes "1.500.000 ₫" where the locale groups digits with commas.
    request.amount_vnd?.let {
        Text(String.format("%,d ₫", it).replace(',', '.'), color = Sx.L2Text, fontSize = 30.sp, fontWeight = FontWeight.ExtraBold)
    }
}
