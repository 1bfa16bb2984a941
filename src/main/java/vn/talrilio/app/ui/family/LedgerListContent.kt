/*
 * Lists the circle's ledger newest first through asReversed, which reverses the order without
 * copying the list. With threshold 5, entries whose seq is 5 or more are highlighted.
 */
package vn.talrilio.app.ui.family

import androidx.compose.runtime.Composable

import vn.talrilio.app.data.CircleState
import vn.talrilio.app.ui.components.LedgerRow

// Sổ cái hiện từ mục mới nhất; mục có seq từ ngưỡng trở lên được làm nổi bật.
class LedgerListContent(
    private val state: CircleState,
    private val threshold: Int,
) {

    @Composable
    operator fun invoke() {
        for (e in this.state.ledger.asReversed()) {
            LedgerRow(e, e.seq >= this.threshold)
        }
    }
}
