/*
 * Shows a device's key fingerprint with a tappable confirmation checkbox, and an invite button
 * that shares a circle's join code. The confirmation flag lives in a MutableState owned by the
 * caller: both the row click and the checkbox write to it, and the caller reads the result back.
 */
package vn.talrilio.app.ui.family

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import vn.talrilio.app.data.CircleState
import vn.talrilio.app.data.Device
import vn.talrilio.app.data.deviceFingerprint
import vn.talrilio.app.ui.components.Ic
import vn.talrilio.app.ui.components.PillButton
import vn.talrilio.app.ui.theme.Sx

/**
 * Emits a Text and a Row with no container of its own, so the caller's column or row decides how
 * they are laid out.
 */
@Composable
internal fun DeviceFingerprintConfirm(device: Device, confirmed: MutableState<Boolean>) {
    // The fingerprint items from the public key are joined into one large line, with a spaced
    // middle dot between items.
    Text(
        text = deviceFingerprint(device.public_key).joinToString(" \u00b7 "),
        color = Sx.BrandDeep,
        fontSize = 24.sp,
        fontWeight = FontWeight.ExtraBold,
    )
    // The whole row is tappable, not just the checkbox.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .clickable { confirmed.value = !confirmed.value }
            .padding(end = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The checkbox sets the state to the value it reports, while the row click flips it; both
        // write the same state, so the two stay in step.
        Checkbox(
            checked = confirmed.value,
            onCheckedChange = { confirmed.value = it },
            colors = CheckboxDefaults.colors(checkedColor = Sx.Brand),
        )
        Text(
            text = "\u0110\u00fang 3 t\u1eeb n\u00e0y",
            style = MaterialTheme.typography.titleSmall,
        )
    }
}

/**
 * Renders nothing when the circle has no join code.
 */
@Composable
internal fun CircleInviteAction(state: CircleState, context: Context) {
    val joinCode = state.circle.join_code
    // Only circles that have a join code can be shared.
    if (joinCode != null) {
        // Tapping sends the join code as plain text through an ACTION_SEND chooser, so the user
        // picks which app delivers it.
        PillButton(
            text = "M\u1eddi",
            icon = Ic.Plus,
            height = 44.dp,
            onClick = {
                val send = Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, joinCode)
                context.startActivity(Intent.createChooser(send, null))
            },
        )
    }
}
