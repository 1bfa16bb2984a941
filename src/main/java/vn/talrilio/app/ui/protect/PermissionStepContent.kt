/*
 * Draws one numbered permission step inside a column: a round badge, the title with a status line,
 * then two labelled text sections. The allowed flag drives every branch, choosing the badge colour
 * and content, the status text and colour, and whether the content lambda is emitted at the end.
 * The needed flag only matters while not allowed, where it picks between the two remaining status
 * texts.
 */
package vn.talrilio.app.ui.protect

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import vn.talrilio.app.sense.SIcon
import vn.talrilio.app.ui.components.Ic
import vn.talrilio.app.ui.components.SectionTitle
import vn.talrilio.app.ui.theme.Sx

// Body of a permission step: badge and status row, what is read, what is never read, and the action while not yet allowed.
internal class PermissionStepContent(val reads: String, val neverReads: String, val allowed: Boolean, val content: @Composable () -> Unit, val number: Int, val title: String, val needed: Boolean) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        Row(modifier = Modifier, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp), content = {
            Box(modifier = Modifier.size(34.dp).clip(CircleShape).background(color = if (allowed) Sx.SafeSoft else Sx.BrandSoft, shape = RectangleShape), contentAlignment = Alignment.Center, content = {
                if (allowed) {
                    SIcon(Ic.Check, Sx.SafeText, 18.dp)
                } else {
                    // While not allowed, the badge shows number as bold brand-coloured text;
                    // for example, number 2 renders as the digit 2.
                    Text(text = number.toString(), color = Sx.Brand, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
                }
            })
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, content = {
                Text(text = title, style = MaterialTheme.typography.titleMedium)
                val status = if (allowed) "Đã cho phép" else if (needed) "Cần cho phép" else "Tùy chọn — nên bật"
                Text(text = status, color = if (allowed) Sx.SafeText else if (needed) Sx.L2Text else Sx.Ink3, style = MaterialTheme.typography.labelMedium)
            })
        })
        SectionTitle("Đọc gì")
        Text(text = reads, color = Sx.Ink2, style = MaterialTheme.typography.bodyMedium)
        SectionTitle("Không bao giờ")
        Text(text = neverReads, color = Sx.Ink2, style = MaterialTheme.typography.bodyMedium)
        // The trailing content only appears before permission is granted; once allowed becomes
        // true it leaves the composition.
        if (!allowed) content()
    }
}
