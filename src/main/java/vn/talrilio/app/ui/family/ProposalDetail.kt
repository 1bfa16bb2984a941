/*
 * Builds the detail view for a proposal about one member as a stack of cards in the caller's
 * column. The stack is a header, then the member summary, then the evidence when there is any, and
 * then the safety-lock row or the outcome card. The two status checks are exact opposites, so the
 * view always shows exactly one of the lock row or the outcome card. `now` feeds only the header,
 * and `remainingSeconds` is supplied separately by the caller and drives only the lock text.
 */
package vn.talrilio.app.ui.family

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import vn.talrilio.app.data.Member
import vn.talrilio.app.data.Proposal
import vn.talrilio.app.data.ProposalStatus
import vn.talrilio.app.data.TrustState
import vn.talrilio.app.sense.SIcon
import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.components.Card
import vn.talrilio.app.ui.components.Ic
import vn.talrilio.app.ui.components.mmss
import vn.talrilio.app.ui.theme.Sx

/** Detail content for a proposal about a member: header, member, evidence, safety lock and outcome. */
@Composable
internal fun ColumnScope.ProposalDetail(
    member: Member,
    proposal: Proposal,
    ctx: AppCtx,
    now: Long,
    remainingSeconds: Int,
) {
    Card {
        ProposalHeader(proposal, ctx, now)
    }
    // A quarantined member gets the L3 soft fill and L3 border. Any other trust state gets the
    // plain raised fill and line border.
    Card(
        bg = if (member.trust_state == TrustState.quarantined) Sx.L3Soft else Sx.Raised,
        border = if (member.trust_state == TrustState.quarantined) Sx.L3 else Sx.Line,
    ) {
        MemberSummary(member, ctx)
    }
    // With no evidence the whole card is skipped, so no empty card is drawn.
    if (!proposal.evidence.isEmpty()) {
        Card {
            ProposalSectionContent(proposal, 1)()
        }
    }
    if (proposal.status == ProposalStatus.open) {
        // This row copies card styling by hand. Clip and border use the same 18 dp shape so the
        // background and outline corners line up.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .background(Sx.Raised)
                .border(width = 1.dp, color = Sx.Line, shape = RoundedCornerShape(18.dp))
                .padding(all = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            SIcon(Ic.Clock, Sx.Ink2, 20.dp)
            // Any positive `remainingSeconds` shows the mm:ss wait and a note that even a passing
            // vote takes effect only after the wait. Zero or a negative value, such as -3, shows
            // the message that the wait has passed.
            Text(
                text = if (remainingSeconds > 0) "Khóa an toàn: còn " + mmss(remainingSeconds) + ". Dù đủ phiếu, thay đổi chỉ có hiệu lực sau thời gian chờ." else "Đã qua thời gian chờ an toàn.",
                modifier = Modifier.weight(weight = 1f),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
    // An approved proposal gets the safe tint. Every other non-open status gets the L3 tint.
    if (proposal.status != ProposalStatus.open) {
        Card(
            bg = if (proposal.status == ProposalStatus.approved) Sx.SafeSoft else Sx.L3Soft,
            border = Color.Transparent,
        ) {
            ProposalSectionContent(proposal, 2)()
        }
    }
}
