/*
 * Lays out a proposal card's body inside the caller's column. A top row holds the status chip, an
 * optional simulation tag and, for open proposals, a countdown pushed to the right edge. Below it
 * come the title, the signal chips, a thin divider, the quorum meter and, for open proposals, a
 * line saying whether the current user has signed. The countdown is worked out from the `now` the
 * caller passes in, so it only changes when the caller recomposes with a new time. The signing
 * state also comes from the caller.
 */
package vn.talrilio.app.ui.family

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import vn.talrilio.app.data.Proposal
import vn.talrilio.app.data.ProposalStatus
import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.components.QuorumMeter
import vn.talrilio.app.ui.components.SimTag
import vn.talrilio.app.ui.components.mmss
import vn.talrilio.app.ui.components.secondsUntil
import vn.talrilio.app.ui.theme.Mono
import vn.talrilio.app.ui.theme.Sx

/** Card content for a proposal: status row, title, signals, quorum and the user's own signing state. */
@Composable
internal fun ColumnScope.ProposalSummary(
    proposal: Proposal,
    ctx: AppCtx,
    signed: Boolean,
    now: Long,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        modifier = Modifier,
    ) {
        StatusChip(proposal.status)
        // The tag appears only when the payload's simulated entry equals true. A missing entry or
        // any other value hides it.
        if (proposal.payload["simulated"] == true) {
            SimTag()
        }
        // A weighted spacer takes all leftover width, which pushes the countdown to the row's end
        // even when no tag is shown.
        Spacer(modifier = Modifier.weight(1f))
        // The countdown is the seconds from `now` to `expires_at`, formatted by mmss, and it
        // appears only while the proposal is open.
        if (proposal.status == ProposalStatus.open) {
            Text(
                text = "còn " + mmss(secondsUntil(now, proposal.expires_at)),
                color = Sx.Ink3,
                fontSize = 13.sp,
                fontFamily = Mono,
                fontWeight = FontWeight.Bold,
            )
        }
    }
    Text(text = proposal.title(ctx), fontSize = 18.sp, fontWeight = FontWeight.ExtraBold, lineHeight = 24.sp)
    SignalChips(proposal)
    // A full-width box one dp high serves as the divider between the signals and the quorum.
    Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(Sx.Sunken))
    QuorumMeter(proposal.votes_cast, proposal.required_signatures)
    if (proposal.status == ProposalStatus.open) {
        // `signed` picks both the text and the colour: the brand colour when the user's vote is
        // still needed, the muted Ink3 once they have signed.
        val text = if (signed) "Bạn đã ký phiếu" else "Cần bạn ký phiếu"
        val color = if (signed) Sx.Ink3 else Sx.Brand
        Text(text = text, color = color, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
