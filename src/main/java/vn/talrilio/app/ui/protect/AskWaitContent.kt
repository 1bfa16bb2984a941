/*
 * Builds the column body of a waiting screen from values captured at construction. It shows the
 * member's avatar, optionally over a pulsing canvas ring, then a headline with the member's name,
 * the request's context in quotes and a monospaced countdown, and ends with a brand-tinted notice
 * row. The countdown is derived from the stored now, so it only advances when a new instance is
 * made with a later time.
 */
package vn.talrilio.app.ui.protect

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import vn.talrilio.app.data.Member
import vn.talrilio.app.data.VerifyRequest
import vn.talrilio.app.sense.SIcon
import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.auth.AnimatedCircleDraw
import vn.talrilio.app.ui.components.Gap
import vn.talrilio.app.ui.components.Ic
import vn.talrilio.app.ui.components.MemberAvatar
import vn.talrilio.app.ui.components.mmss
import vn.talrilio.app.ui.components.secondsUntil
import vn.talrilio.app.ui.theme.Mono
import vn.talrilio.app.ui.theme.Sx

// Column content shown while waiting for the member to reply
internal class AskWaitContent(
    private val member: Member,
    private val request: VerifyRequest,
    private val now: Long,
    private val showAvatarOnly: Boolean,
    private val pulse: State<Float>,
    private val ctx: AppCtx
) : @Composable (ColumnScope) -> Unit {

    /**
     * secondsUntil measures from now to expires_at and mmss formats the result, so a request past
     * its expiry depends on how those helpers treat a negative gap.
     */
    private val content: @Composable ColumnScope.() -> Unit = {
        Gap(16)
        Box(
            modifier = Modifier.fillMaxWidth().height(170.dp),
            contentAlignment = Alignment.Center
        ) {
            // When showAvatarOnly is true the ring is skipped and only the 96 dp avatar sits
            // centred in the 170 dp box.
            if (!showAvatarOnly) {
                // Keyed on pulse, remember reuses one draw lambda across recompositions and builds
                // a new one only when a different pulse state arrives.
                val onDraw = remember(pulse) { AnimatedCircleDraw(pulse, 1) }
                Canvas(Modifier.size(170.dp), onDraw)
            }
            // Declared after the canvas, so the avatar stacks on top of the ring. Presence is
            // looked up by member id from the store on each recomposition.
            MemberAvatar(member, ctx.store.presence(member.id), 96.dp)
        }
        Text(
            "Đang chờ " + member.display_name + " trả lời…",
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineLarge
        )
        Text(
            "“" + request.context_vi + "”",
            modifier = Modifier.fillMaxWidth(),
            color = Sx.Ink2,
            fontSize = 18.sp,
            textAlign = TextAlign.Center
        )
        Text(
            "còn " + mmss(secondsUntil(now, request.expires_at)),
            modifier = Modifier.fillMaxWidth(),
            color = Sx.Ink3,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = Mono,
            textAlign = TextAlign.Center
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .background(Sx.BrandSoft)
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            SIcon(Ic.Ban, Sx.BrandDeep, 22.dp)
            // The middle of the sentence comes from xung(ctx), evaluated each time this row
            // recomposes.
            Text(
                "Trong lúc chờ, " + xung(ctx) + " chưa chuyển tiền nhé.",
                color = Sx.BrandDeep,
                fontSize = 18.sp
            )
        }
    }

    @Composable
    override fun invoke(scope: ColumnScope) = scope.content()
}
