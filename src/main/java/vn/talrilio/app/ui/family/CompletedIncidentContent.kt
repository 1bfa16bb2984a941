/*
 * Renders the body for a completed incident concerning one member. It shows a dark header block
 * with an amber clock line, a heading built from the member's display name, a count of finished
 * checklist steps and a badge carrying the incident's ledger sequence number. Below it come cards
 * for the checklist and info chain, then a full-width share button. The caller supplies
 * checkedCount, and the function only displays it.
 */
package vn.talrilio.app.ui.family

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import vn.talrilio.app.data.Incident
import vn.talrilio.app.data.Member
import vn.talrilio.app.sense.SIcon
import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.components.Card
import vn.talrilio.app.ui.components.Gap
import vn.talrilio.app.ui.components.Ic
import vn.talrilio.app.ui.components.PillButton
import vn.talrilio.app.ui.theme.Sx

@Composable
internal fun CompletedIncidentContent(ctx: AppCtx, member: Member, incident: Incident, checkedCount: Int, context: Context) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(26.dp))
            .background(Sx.Night)
            .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            SIcon(Ic.Clock, Sx.Amber, size = 18.dp)
            Text("MỖI PHÚT ĐỀU QUAN TRỌNG", color = Sx.Amber, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.8.sp)
        }
        Text(
            "Làm ngay các bước dưới đây cho ${member.display_name}",
            color = Sx.NightInk,
            style = MaterialTheme.typography.headlineMedium,
        )
        // The total comes from the checklist size, so checkedCount 3 with a five-item checklist
        // reads "3 / 5".
        Text("$checkedCount / ${incident.checklist.size} bước đã xong", color = Sx.NightInk2, fontSize = 15.sp)

        // Ledger seal badge
        Row(
            modifier = Modifier
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.10f))
                .padding(horizontal = 10.dp, vertical = 5.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SIcon(Ic.Lock, Sx.Mint, size = 14.dp)
            // The ledger_seq value is interpolated as-is, so a value of 42 renders as "#42".
            Text("Đã ký vào sổ cái #${incident.ledger_seq} — không sửa được", color = Sx.NightInk, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
    }

    // These cards and the button are emitted as siblings of the header Column rather than inside
    // it, so the caller's container decides how they are arranged.
    Card { Checklist(incident, ctx) }

    Card { InfoChain(incident) }

    PillButton(
        "Chia sẻ hồ sơ (cho công an / ngân hàng)",
        Modifier.fillMaxWidth(),
        icon = Ic.Share,
        onClick = remember(member, incident, context) { { SharePack.share(context, member, incident) } },
    )
    Gap(8)
}
