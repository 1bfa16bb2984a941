/*
 * Holds a proposal so the Compose runtime can call it with a Composer to redraw SignalChips for
 * that proposal when its scope recomposes. Both variants make the same call.
 */
package vn.talrilio.app.ui.family

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import vn.talrilio.app.data.Proposal

/** Vẽ lại SignalChips cho một đề xuất khi phạm vi cần dựng lại. */
class SignalChipsRestart(
    private val proposal: Proposal,
    changed: Int,
    private val variant: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) {
        when (variant) {
            0 -> SignalChips(proposal, composer, updateChangedFlags(9))
            else -> SignalChips(proposal, composer, updateChangedFlags(9))
        }
    }
}
