/*
 * Chooses how one alert is drawn from the integer kind: 0 gives the full card, 1 the compact form,
 * and any other value the closed row.
 */
package vn.talrilio.app.ui.family

import androidx.compose.runtime.Composable
import vn.talrilio.app.data.Alert
import vn.talrilio.app.ui.AppCtx

internal class AlertFeedEntry(
    private val ctx: AppCtx,
    private val alert: Alert,
    private val kind: Int,
) {
    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> AlertCard(ctx, alert)
            1 -> AlertCompact(ctx, alert)
            else -> ClosedRow(ctx, alert)
        }
    }
}
