/*
 * Draws three parts of the family screen's Compose UI from one callable class: a numbered step
 * header, a verification-request card with a warning row under it, and the header shown inside
 * that card. The classId set at construction picks the branch in invoke. The generic slots hold
 * that branch's inputs, so each branch's casts must match the constructor that built the object.
 * Branch 1 nests a new instance with classId 2 as the card body, which reaches the else branch.
 * Each branch builds layout nodes by hand: open a node, set its policy, locals, key hash and
 * modifier, emit its children, then endNode.
 */
package vn.talrilio.app.ui.family

import androidx.compose.foundation.background_bw27NRU
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.padding_3ABfNKs
import androidx.compose.foundation.layout.padding_qDBjuR0
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.layout.size_3ABfNKs
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape_0680j_4
import androidx.compose.material3.LocalTypography
import androidx.compose.material3.Text__4IGK_g
import androidx.compose.material3.Typography
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import vn.talrilio.app.data.Member
import vn.talrilio.app.data.VerifyRequest
import vn.talrilio.app.data.VerifyStatus
import vn.talrilio.app.sense.SIcon_3MZ6nm0
import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.components.Card_dKPzvYw
import vn.talrilio.app.ui.components.Ic
import vn.talrilio.app.ui.components.MemberAvatar_EfRbmQ0
import vn.talrilio.app.ui.components.mmss
import vn.talrilio.app.ui.theme.Mono
import vn.talrilio.app.ui.theme.Sx
import java.util.Locale

/**
 * Inputs sit in untyped slots, except arg3, which is always an Int: the step number for branch 0
 * and the seconds left for the other branches.
 */
class FamilyTreeLambda66 private constructor(
    private val classId: Int,
    private val arg0: Any?,
    private val arg1: Any?,
    private val arg2: Any?,
    private val arg3: Int,
) : Function3<ColumnScope, Composer, Int, Unit> {

    /**
     * Builds branch 0; subtitle may be null, and then no subtitle line is drawn.
     */
    constructor(subtitle: String?, content: ComposableLambdaImpl, title: String, stepNumber: Int) :
        this(classId = 0, arg0 = subtitle, arg1 = content, arg2 = title, arg3 = stepNumber)

    /**
     * Shared by branches 1 and 2; ctx goes to arg1 and member to arg2, the reverse of the
     * parameter order, and the casts in invoke follow this slot layout.
     */
    constructor(request: VerifyRequest, member: Member, ctx: AppCtx, seconds: Int, classId: Int) :
        this(classId = classId, arg0 = request, arg1 = ctx, arg2 = member, arg3 = seconds)

    /**
     * The receiver scope is the caller's column, so anything emitted after a row closes stacks
     * vertically beneath that row.
     */
    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        when (classId) {
            // Thẻ bước: vòng tròn số thứ tự, tiêu đề, phụ đề rồi nội dung.
            0 -> {
                val subtitle = arg0 as String?
                val content = arg1 as ComposableLambdaImpl
                val title = arg2 as String

                // When changed masked with 0x11 equals 16 and the composer reports it may skip,
                // the earlier output is kept by jumping to the group end instead of emitting
                // again.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Opens a row with 10 dp gaps and vertically centred children; everything
                    // emitted before the endNode that follows the title text belongs to this row.
                    val rowPolicy = rowMeasurePolicy(Arrangement.spacedBy_0680j_4(10.dp), Alignment.CenterVertically, composer, 54)
                    val rowKeyHash = composer.compoundKeyHash
                    val rowLocalMap = composer.currentCompositionLocalMap
                    val rowModifier = composer.materializeModifier(Modifier)
                    val constructor = ComposeUiNode.Constructor
                    composer.startReusableNode()
                    // A fresh node is created only while inserting new content; on recomposition
                    // the existing node is reused in place.
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    AnchoredGroupPath.set_impl(composer, rowPolicy, ComposeUiNode.SetMeasurePolicy)
                    AnchoredGroupPath.set_impl(composer, rowLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                    // The composite key hash is pushed to the node only on first insert or when it
                    // differs from the remembered one, which avoids redundant node updates.
                    if (composer.inserting || composer.rememberedValue() != rowKeyHash) {
                        composer.updateRememberedValue(rowKeyHash)
                        composer.apply(rowKeyHash, setCompositeKeyHash)
                    }
                    AnchoredGroupPath.set_impl(composer, rowModifier, ComposeUiNode.SetModifier)

                    // A 30 dp circle filled with the brand soft colour; the box that uses it
                    // centres the step number inside.
                    val circle = background_bw27NRU(size_3ABfNKs(Modifier, 30.dp).clip(CircleShape), Sx.BrandSoft, RectangleShape)
                    val boxPolicy = maybeCachedBoxMeasurePolicy(Alignment.Center, false)
                    val boxKeyHash = composer.compoundKeyHash
                    val boxLocalMap = composer.currentCompositionLocalMap
                    val boxModifier = composer.materializeModifier(circle)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    AnchoredGroupPath.set_impl(composer, boxPolicy, ComposeUiNode.SetMeasurePolicy)
                    AnchoredGroupPath.set_impl(composer, boxLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
                    if (composer.inserting || composer.rememberedValue() != boxKeyHash) {
                        composer.updateRememberedValue(boxKeyHash)
                        composer.apply(boxKeyHash, setCompositeKeyHash)
                    }
                    AnchoredGroupPath.set_impl(composer, boxModifier, ComposeUiNode.SetModifier)
                    // The step number is arg3 turned to text, so step 3 shows as "3".
                    Text__4IGK_g(arg3.toString(), null, Sx.Brand, 14.sp, null, FontWeight.ExtraBold, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 199680, 0, 131026)
                    // Closes the circle box; the title that follows becomes the row's second
                    // child.
                    composer.endNode()

                    Text__4IGK_g(title, null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, (composer.consume(LocalTypography) as Typography).titleMedium, composer, 0, 0, 65534)
                    // Closes the row, so the subtitle and content below are laid out in the
                    // caller's column.
                    composer.endNode()
                    if (subtitle != null) {
                        // Separate group keys for the present and absent subtitle cases keep
                        // composition slots aligned when the subtitle switches between null and
                        // non-null.
                        composer.startReplaceGroup(-361742585)
                        val bodySmall = (composer.consume(LocalTypography) as Typography).bodySmall
                        Text__4IGK_g(subtitle, null, Sx.Ink2, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, bodySmall, composer, 0, 0, 65530)
                    } else {
                        composer.startReplaceGroup(-390356019)
                    }
                    composer.endReplaceGroup()
                    // The caller's content is drawn last, below the header row and any subtitle.
                    content.invoke(composer, 0)
                }
            }
            // Thẻ yêu cầu xác minh, kèm dòng cảnh báo bên dưới.
            1 -> {
                val seconds = arg3
                val request = arg0 as VerifyRequest
                val member = arg2 as Member
                val ctx = arg1 as AppCtx

                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The card body is a remembered lambda around a new instance with classId 2,
                    // which draws the header from the same request, member, context and seconds.
                    Card_dKPzvYw(
                        null, 0L, 0L, 0.0f, 0.0f, 0.0f, null,
                        rememberComposableLambda(-33275474, FamilyTreeLambda66(request, member, ctx, seconds, 2), composer),
                        composer, 12582912, 127
                    )
                    // The warning row spans the full width, with 18 dp rounded corners, a soft
                    // warning background and 14 dp inner padding; modifiers apply in order, so the
                    // clip shapes the background before the padding insets the content.
                    val warningBox = padding_3ABfNKs(
                        background_bw27NRU(Modifier.fillMaxWidth(1.0f).clip(RoundedCornerShape_0680j_4(18.dp)), Sx.L2Soft, RectangleShape),
                        14.dp
                    )
                    // Top alignment keeps the alert icon at the top of the row when the warning
                    // text wraps onto several lines.
                    val rowPolicy = rowMeasurePolicy(Arrangement.spacedBy_0680j_4(10.dp), Alignment.Top, composer, 54)
                    val rowKeyHash = composer.compoundKeyHash
                    val rowLocalMap = composer.currentCompositionLocalMap
                    val rowModifier = composer.materializeModifier(warningBox)
                    val constructor = ComposeUiNode.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    AnchoredGroupPath.set_impl(composer, rowPolicy, ComposeUiNode.SetMeasurePolicy)
                    AnchoredGroupPath.set_impl(composer, rowLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                    if (composer.inserting || composer.rememberedValue() != rowKeyHash) {
                        composer.updateRememberedValue(rowKeyHash)
                        composer.apply(rowKeyHash, setCompositeKeyHash)
                    }
                    AnchoredGroupPath.set_impl(composer, rowModifier, ComposeUiNode.SetModifier)
                    val l2Text = Sx.L2Text
                    SIcon_3MZ6nm0(Ic.Alert, l2Text, 20.dp, padding_qDBjuR0(Modifier, top = 2.dp), composer, 3456, 16)
                    // Lowercasing uses Locale.ROOT, so the result does not depend on the device
                    // locale; a relation with capital letters is inserted in lower case.
                    val relation = member.relation_vi.lowercase(Locale.ROOT)
                    // Khi quan hệ để trống thì dùng tên hiển thị.
                    val target = if (relation.isBlank()) member.display_name else relation
                    val text = "Chỉ bạn biết câu trả lời đúng. Nếu bạn KHÔNG nhắn, kẻ gian đang dùng tên bạn để lừa " + target + "."
                    // The text uses the same l2Text colour as the icon, and its 21 sp line height
                    // spaces out wrapped lines of 15 sp text.
                    Text__4IGK_g(text, null, l2Text, 15.sp, null, null, null, 0L, null, 21.sp, 0, false, 0, 0, null, composer, 3072, 6, 130034)
                    // Closes the warning row.
                    composer.endNode()
                }
            }
            // Đầu thẻ: ảnh đại diện, người hỏi, thời hạn, câu hỏi và số tiền.
            else -> {
                val seconds = arg3
                val request = arg0 as VerifyRequest
                val ctx = arg1 as AppCtx
                val member = arg2 as Member

                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Header row: the avatar on the left, then a column that takes all remaining
                    // width through weight 1.
                    val rowPolicy = rowMeasurePolicy(Arrangement.spacedBy_0680j_4(12.dp), Alignment.CenterVertically, composer, 54)
                    val rowKeyHash = composer.compoundKeyHash
                    val rowLocalMap = composer.currentCompositionLocalMap
                    val rowModifier = composer.materializeModifier(Modifier)
                    val constructor = ComposeUiNode.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    AnchoredGroupPath.set_impl(composer, rowPolicy, ComposeUiNode.SetMeasurePolicy)
                    AnchoredGroupPath.set_impl(composer, rowLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                    if (composer.inserting || composer.rememberedValue() != rowKeyHash) {
                        composer.updateRememberedValue(rowKeyHash)
                        composer.apply(rowKeyHash, setCompositeKeyHash)
                    }
                    AnchoredGroupPath.set_impl(composer, rowModifier, ComposeUiNode.SetModifier)
                    // The avatar is 56 dp and receives the member's presence, looked up through
                    // ctx.store by member id.
                    MemberAvatar_EfRbmQ0(member, ctx.store.presence(member.id), 56.dp, Sx.Raised, composer, 392, 0)

                    // weight is a RowScope member, so RowScopeInstance supplies the scope needed
                    // to build this modifier outside a Row lambda.
                    val weighted = with(RowScopeInstance) { Modifier.weight(1.0f) }
                    val columnPolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                    val columnKeyHash = composer.compoundKeyHash
                    val columnLocalMap = composer.currentCompositionLocalMap
                    val columnModifier = composer.materializeModifier(weighted)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    AnchoredGroupPath.set_impl(composer, columnPolicy, ComposeUiNode.SetMeasurePolicy)
                    AnchoredGroupPath.set_impl(composer, columnLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
                    if (composer.inserting || composer.rememberedValue() != columnKeyHash) {
                        composer.updateRememberedValue(columnKeyHash)
                        composer.apply(columnKeyHash, setCompositeKeyHash)
                    }
                    AnchoredGroupPath.set_impl(composer, columnModifier, ComposeUiNode.SetModifier)
                    val text = member.display_name + " hỏi bạn"
                    Text__4IGK_g(text, null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, (composer.consume(LocalTypography) as Typography).titleLarge, composer, 0, 0, 65534)
                    // Only a pending request shows a countdown built from seconds by mmss; any
                    // other status shows a fixed answered label, and seconds plays no part.
                    val status = if (request.status == VerifyStatus.pending) {
                        "hết hạn sau " + mmss(seconds)
                    } else {
                        "Đã trả lời"
                    }
                    Text__4IGK_g(status, null, Sx.Ink3, 13.sp, null, FontWeight.Bold, Mono, 0L, null, 0L, 0, false, 0, 0, null, composer, 199680, 0, 130962)
                    // The first endNode closes the name column and the second closes the header
                    // row.
                    composer.endNode()
                    composer.endNode()
                    // The request context is wrapped in curly quotes and drawn in the large
                    // headline style beneath the row.
                    val quoted = "“" + request.context_vi + "”"
                    Text__4IGK_g(quoted, null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, (composer.consume(LocalTypography) as Typography).headlineMedium, composer, 0, 0, 65534)
                    val amountVnd = request.amount_vnd
                    // Separate group keys for the missing and present amount cases keep
                    // composition slots stable when amount_vnd appears or disappears.
                    if (amountVnd == null) {
                        composer.startReplaceGroup(828526486)
                    } else {
                        composer.startReplaceGroup(828526487)
                        // Formats with the default locale's grouping separator, then turns commas
                        // into dots: in a comma-grouping locale 1500000 becomes "1,500,000 ₫" and
                        // then "1.500.000 ₫".
                        val amountText = String.format("%,d ₫", amountVnd.toLong()).replace(',', '.')
                        Text__4IGK_g(amountText, null, Sx.L2Text, 30.sp, null, FontWeight.ExtraBold, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 199680, 0, 131026)
                    }
                    composer.endReplaceGroup()
                }
            }
        }
    }
}
