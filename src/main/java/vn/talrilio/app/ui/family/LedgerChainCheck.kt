/*
 * Draws the outcome of checking the ledger's signature chain inside a column: a status banner, a
 * card of entries, then a note. A null failure chooses the safe colours and check icon and shows
 * state.ledger.size. A non-null failure chooses the warning colours and close icon and shows the
 * failure text as given. State and step go unchanged to LedgerListContent.
 */
package vn.talrilio.app.ui.family

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import vn.talrilio.app.data.CircleState
import vn.talrilio.app.sense.SIcon
import vn.talrilio.app.ui.components.Card
import vn.talrilio.app.ui.components.Ic
import vn.talrilio.app.ui.theme.Sx

/** Kết quả kiểm tra chuỗi chữ ký của sổ cái: thẻ trạng thái, danh sách mục và ghi chú. */
@Composable
fun ColumnScope.LedgerChainCheck(failure: String?, state: CircleState, step: Int) {
    // failure == null nghĩa là chuỗi hợp lệ
    Row(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(if (failure == null) Sx.SafeSoft else Sx.L3Soft)
            .padding(18.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // This white 44dp circle holds the status icon. Icon and tint both key off the same null
        // test, so a check is never drawn in warning colours.
        Box(
            Modifier.size(44.dp).clip(CircleShape).background(Color.White),
            contentAlignment = Alignment.Center,
        ) {
            SIcon(
                if (failure == null) Ic.Check else Ic.Close,
                if (failure == null) Sx.Safe else Sx.L3,
                24.dp,
            )
        }
        // weight(1f) gives the text all the width left after the icon and the 14dp spacing, so a
        // long failure message wraps inside the row.
        Column(Modifier.weight(1f)) {
            Text(
                if (failure == null) "Chu\u1ed7i ch\u1eef k\u00fd h\u1ee3p l\u1ec7"
                else "Chu\u1ed7i b\u1ecb s\u1eeda \u0111\u1ed5i",
                color = if (failure == null) Sx.SafeText else Sx.L3Text,
                style = MaterialTheme.typography.headlineMedium,
            )
            // In the valid case the ledger size is interpolated at the start, so a ledger of 5
            // entries shows 5.
            Text(
                if (failure == null)
                    "${state.ledger.size} m\u1ee5c \u00b7 m\u1ed7i m\u1ee5c ch\u1ee9a m\u00e3 b\u0103m SHA-256 c\u1ee7a m\u1ee5c tr\u01b0\u1edbc"
                else failure,
                color = Sx.Ink2,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
    Card {
        // The entry list reads the same state as the banner, with step forwarded as is.
        LedgerListContent(state, step)()
    }
    Text(
        "S\u1eeda m\u1ed9t b\u1ea3n ghi c\u0169 l\u00e0m thay \u0111\u1ed5i m\u00e3 b\u0103m c\u1ee7a n\u00f3 \u21d2 m\u1ecdi b\u1ea3n ghi ph\u00eda sau kh\u00f4ng c\u00f2n kh\u1edbp. M\u00e1y c\u1ee7a t\u1eebng ng\u01b0\u1eddi nh\u00e0 \u0111\u1ec1u t\u1ef1 ki\u1ec3m tra l\u1ea1i.",
        color = Sx.Ink3,
        style = MaterialTheme.typography.bodySmall,
    )
    // This empty 8dp Box adds trailing space below the note.
    Box(Modifier.height(8.dp))
}
