/*
 * Draws a full-width, clickable status strip. Its colours, leading marker and single-line message
 * depend on the locked flag and on whether simulation progress is present. Tapping it runs
 * NavigateAction with case 0, which pushes Screen.Settings.
 */
package vn.talrilio.app.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import vn.talrilio.app.data.SimProgress
import vn.talrilio.app.ui.components.PulseDot
import vn.talrilio.app.ui.theme.Sx

class SyncStripContent(
    private val locked: Boolean,
    private val progress: SimProgress?,
    private val ctx: AppCtx
) {

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // Locked is checked before progress, so a locked strip keeps Sx.L3 on white even while
        // progress is non-null.
        val (bg, fg) = when {
            locked -> Pair(Sx.L3, Color.White)
            progress != null -> Pair(Sx.Night, Color.White)
            else -> Pair(Sx.L1Soft, Sx.L1Text)
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(bg, RectangleShape)
                .clickable(role = Role.Button, onClick = remember(ctx) { NavigateAction(ctx, 0) })
                .padding(horizontal = 16.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The marker checks conditions in a different order from the colours. With progress
            // present the amber badge shows even when locked, and the pulsing dot appears only
            // when there is no progress and the strip is unlocked. A locked strip without progress
            // shows no marker.
            if (progress != null) {
                Text(
                    "DIỄN TẬP",
                    color = Sx.Amber,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.ExtraBold,
                    letterSpacing = 1.sp,
                    modifier = Modifier
                        .border(1.5.dp, Sx.Amber, RoundedCornerShape(5.dp))
                        .padding(horizontal = 6.dp, vertical = 1.dp)
                )
            } else if (!locked) {
                PulseDot(Sx.L1, size = 7.dp)
            }
            Text(
                when {
                    locked -> "Gia đình đang bị quản trị tạm khóa"
                    // Builds step/total followed by the caption. For example, step 2 of total 5
                    // gives "2/5 · " and then caption_vi, and maxLines = 1 keeps a long caption to
                    // one line.
                    progress != null -> "${progress.step}/${progress.total} · ${progress.caption_vi}"
                    else -> "Đang nối lại kênh trực tiếp · vẫn cập nhật mỗi 15 giây"
                },
                color = fg,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1
            )
        }
    }
}
