/*
 * Draws one family member inside the caller's ColumnScope, either as a profile header (kind 0)
 * or as a risk card (any other kind). Both layouts read the member's fields directly and look
 * up presence through ctx.store by member id. The receiver form means it can only be called from
 * within a Column-style scope.
 */
package vn.talrilio.app.ui.family

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import vn.talrilio.app.data.Member
import vn.talrilio.app.data.ROLE_VI
import vn.talrilio.app.data.TrustState
import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.components.Chip
import vn.talrilio.app.ui.components.MemberAvatar
import vn.talrilio.app.ui.components.presenceVi
import vn.talrilio.app.ui.components.trustVi
import vn.talrilio.app.ui.theme.Sx

/**
 * Nội dung ColumnScope hiển thị một thành viên: với kind 0 là ảnh đại diện, tên, quan hệ, vai trò và trạng thái;
 * với kind khác là tên, trạng thái tin cậy, điểm rủi ro và lời nhắc gọi điện xác minh.
 */
internal class FamilyTreeMemberContent(
    private val member: Member,
    private val ctx: AppCtx,
    private val kind: Int,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Only 0 selects the header; every other value, negatives included, selects the risk card.
        when (kind) {
            0 -> {
                val rel = member.relation_vi
                val memberId = member.id
                val store = ctx.store
                // Header layout: a 72 dp avatar beside a text column whose lines are spaced 3 dp
                // apart.
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                    MemberAvatar(member, store.presence(memberId), 72.dp, Sx.Raised)
                    Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                        Text(member.display_name, style = MaterialTheme.typography.headlineMedium)
                        // A blank relation is skipped entirely, so the column shows no empty line
                        // where it would be.
                        if (rel.isNotBlank()) {
                            Text(rel, color = Sx.Ink2)
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            // Each role becomes a chip labelled from ROLE_VI, falling back to the
                            // enum constant's name when the map has no entry; an empty roles list
                            // leaves an empty row.
                            member.roles.forEach { r ->
                                Chip(ROLE_VI[r] ?: r.name)
                            }
                        }
                        // Trust and presence labels are joined as one line with " · " between
                        // them; only TrustState.normal gets the safe colour, and every other state
                        // gets the L3 text colour.
                        Text(
                            trustVi(member.trust_state) + " · " + presenceVi(store.presence(memberId)),
                            color = if (member.trust_state == TrustState.normal) Sx.SafeText else Sx.L3Text,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
            else -> {
                val memberId = member.id
                val trust = member.trust_state
                val name = member.display_name
                // Risk-card layout: a smaller 48 dp avatar, a name column that takes all leftover
                // width through weight(1f), and a right-aligned score column.
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    MemberAvatar(member, ctx.store.presence(memberId), 48.dp, Sx.Raised)
                    Column(Modifier.weight(1f)) {
                        // Blank parts are filtered out before joining, so a member with no
                        // relation shows just the name, with no trailing " · ".
                        Text(
                            listOf(name, member.relation_vi).filter { it.isNotBlank() }.joinToString(" · "),
                            style = MaterialTheme.typography.titleLarge,
                        )
                        // Unlike the header, this view highlights only the quarantined state; all
                        // other states use the muted Ink3 colour.
                        Text(
                            trustVi(trust).uppercase(),
                            color = if (trust == TrustState.quarantined) Sx.L3Text else Sx.Ink3,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.ExtraBold,
                        )
                    }
                    Column(horizontalAlignment = Alignment.End) {
                        // trust_score is printed as is through toString, with no clamping or
                        // formatting.
                        Text(member.trust_score.toString(), fontSize = 26.sp, color = Sx.L3, fontWeight = FontWeight.ExtraBold)
                        Text("điểm rủi ro", color = Sx.Ink3, fontSize = 12.sp)
                    }
                }
                // This hint sits outside the Row, so it lands in the caller's column below the
                // card and repeats the display name.
                Text(
                    "Nếu đúng là $name, hãy gọi điện hỏi trực tiếp trước khi đồng ý.",
                    color = Sx.Ink2,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}
