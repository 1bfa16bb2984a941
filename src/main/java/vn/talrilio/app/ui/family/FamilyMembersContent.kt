/*
 * Supplies the body of a column-scoped composable, with kind choosing what it draws. A value of
 * 0 draws FamilyTreeView and a hint line. A value of 1 draws a list of members the user can ask.
 * Any other value draws a list of members for picking who the caller claims to be. Each list row
 * is a rounded, bordered card whose click handler is a MemberAction built from ctx, the
 * member and a fixed number, remembered per ctx and member.
 */
package vn.talrilio.app.ui.family

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import vn.talrilio.app.data.LiveStore
import vn.talrilio.app.data.Member
import vn.talrilio.app.data.TrustState
import vn.talrilio.app.sense.SIcon
import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.components.Ic
import vn.talrilio.app.ui.components.MemberAvatar
import vn.talrilio.app.ui.components.presenceVi
import vn.talrilio.app.ui.protect.cap
import vn.talrilio.app.ui.protect.xung
import vn.talrilio.app.ui.theme.Sx

// Column content for the family screens; kind picks which one is drawn.
class FamilyMembersContent(
    val ctx: AppCtx,
    val members: ArrayList<Member>,
    val kind: Int
) {
    /**
     * Takes members first and fixes kind at 2, which matches no explicit case, so this
     * constructor always yields the else branch.
     */
    constructor(members: ArrayList<Member>, ctx: AppCtx) : this(ctx, members, 2)

    /**
     * Runs in a ColumnScope so the rows can use Modifier.weight. kind is a val, so each
     * recomposition of one instance always picks the same branch.
     */
    val content: @Composable ColumnScope.() -> Unit = {
        when (this@FamilyMembersContent.kind) {
            0 -> {
                FamilyTreeView(ctx, members)
                Text(
                    text = "Chạm vào một người để gọi điện, xem mật hiệu hoặc sắp lại vị trí trong cây.",
                    color = Sx.Ink3,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            1 -> {
                // The store is read once per composition and queried for each member's presence,
                // both for the avatar and for the subtitle.
                val store: LiveStore = ctx.store
                // The headline is cap applied to xung(ctx), followed by a fixed question.
                val subject = xung(ctx)
                Text(
                    text = cap(subject) + " muốn hỏi ai?",
                    style = MaterialTheme.typography.headlineLarge
                )
                Text(
                    text = "SENTINEL gửi câu hỏi qua đường riêng của gia đình — kẻ gian không chặn được.",
                    color = Sx.Ink2,
                    fontSize = 18.sp,
                    lineHeight = 26.sp
                )
                // With no members, only this notice appears after the headline and body text, and
                // the loop below draws nothing.
                if (members.isEmpty()) {
                    Text(
                        text = "Gia đình chưa có người hỗ trợ nào. Hãy nhờ con cháu cài SENTINEL và vào gia đình.",
                        color = Sx.Ink3,
                        fontSize = 18.sp
                    )
                }

                for (member in members) {
                    // A quarantined member still gets a row, but it is not clickable, shows a
                    // warning subtitle in Sx.L3 and has no chevron.
                    val freeze = member.trust_state == TrustState.quarantined
                    // Clip comes before background so the fill follows the 24.dp rounded corners
                    // even though background is given RectangleShape, and the border then traces
                    // the same outline on top.
                    var modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(
                            min = 80.dp
                        )
                        .clip(RoundedCornerShape(24.dp))
                        .background(
                            Sx.Raised,
                            RectangleShape
                        )
                    modifier = modifier.border(
                        1.5.dp,
                        Sx.Line,
                        RoundedCornerShape(24.dp)
                    )
                    // Padding is applied after clickable, so the whole card, padding included,
                    // responds to touch. The remember keys mean a new MemberAction is built
                    // only when ctx or member changes, which keeps onClick stable across
                    // recompositions.
                    modifier = modifier.clickable(
                        enabled = !freeze,
                        role = Role.Button,
                        onClick = remember(
                            ctx,
                            member
                        ) {
                            MemberAction(
                                ctx,
                                member,
                                12
                            )
                        }
                    ).padding(
                        horizontal = 16.dp,
                        vertical = 12.dp
                    )
                    // The finished modifier goes on the Row, so the card surrounds the avatar, the
                    // text and the chevron together.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(
                            14.dp
                        ),
                        modifier = modifier
                    ) {
                        MemberAvatar(
                            member,
                            store.presence(member.id),
                            56.dp,
                            Sx.Raised
                        )
                        // weight(1f) gives the text column all the width left over after the fixed
                        // 56.dp avatar and the 22.dp chevron.
                        Column(
                            horizontalAlignment = Alignment.Start,
                            verticalArrangement = Arrangement.Top,
                            modifier = Modifier.weight(1f)
                        ) {
                            Text(
                                text = member.display_name,
                                fontSize = 22.sp,
                                fontWeight = FontWeight.Bold
                            )
                            val sub: String = if (freeze) {
                                "Tài khoản đang tạm khóa — hãy gọi điện trực tiếp"
                            } else {
                                // Blank parts are dropped before joining. A relation A and
                                // presence B give "A · B", a blank relation gives just B, and two
                                // blanks give an empty subtitle.
                                listOf(
                                    member.relation_vi,
                                    presenceVi(store.presence(member.id))
                                ).filter(
                                    { string -> string.isNotBlank() }
                                ).joinToString(" · ")
                            }
                            val color = if (freeze) {
                                Sx.L3
                            } else {
                                Sx.Ink3
                            }
                            Text(
                                text = sub,
                                color = color,
                                fontSize = 16.sp
                            )
                        }
                        if (!freeze) {
                            SIcon(
                                Ic.ChevronRight,
                                Sx.Ink3,
                                22.dp
                            )
                        }
                    }
                }
            }

            else -> {
                Text(
                    text = "Người gọi xưng là ai?",
                    style = MaterialTheme.typography.headlineLarge
                )
                // These rows have no trust check, so every member is clickable, and the handler is
                // built with 14 rather than 12.
                for (member in members) {
                    var modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(
                            min = 80.dp
                        )
                        .clip(RoundedCornerShape(22.dp))
                        .background(
                            Sx.Raised,
                            RectangleShape
                        )
                    modifier = modifier.border(
                        1.dp,
                        Sx.Line,
                        RoundedCornerShape(22.dp)
                    )
                    // Same ordering as the list above, with clip before background and padding
                    // after clickable, but with 22.dp corners and a 1.dp border.
                    modifier = modifier.clickable(
                        role = Role.Button,
                        onClick = remember(
                            ctx,
                            member
                        ) {
                            MemberAction(
                                ctx,
                                member,
                                14
                            )
                        }
                    ).padding(
                        horizontal = 14.dp,
                        vertical = 12.dp
                    )
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(
                            14.dp
                        ),
                        modifier = modifier
                    ) {
                        // Presence is passed as null, so this list shows no live status from the
                        // store.
                        MemberAvatar(
                            member,
                            null,
                            56.dp
                        )
                        // Read once here and used both for the blank test and as the second line's
                        // text.
                        val relation: String = member.relation_vi
                        Column(
                            horizontalAlignment = Alignment.Start,
                            verticalArrangement = Arrangement.Top,
                            modifier = Modifier.weight(1f)
                        ) {
                            Text(
                                text = member.display_name,
                                fontSize = 22.sp,
                                fontWeight = FontWeight.Bold
                            )
                            // A blank relation skips the second line, leaving the name alone in
                            // the column.
                            if (relation.isNotBlank()) {
                                Text(
                                    text = relation,
                                    color = Sx.Ink3,
                                    fontSize = 16.sp
                                )
                            }
                        }
                        // The chevron is always drawn here because no row in this list is
                        // disabled.
                        SIcon(
                            Ic.ChevronRight,
                            Sx.Ink3,
                            22.dp
                        )
                    }
                }
            }
        }
    }
}
