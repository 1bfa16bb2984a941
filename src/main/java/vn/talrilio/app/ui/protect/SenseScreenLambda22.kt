/*
 * Reruns SenseNudgeCard with the stored content lambda when its scope is recomposed.
 */
package vn.talrilio.app.ui.protect

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

// Recomposes the sense nudge card.
internal class SenseScreenLambda22(flags: Int, val variant: Int, val content: () -> Unit) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, force: Int) {
        // Both branches make the same call, so variant has no effect on the output;
        // updateChangedFlags(1) carries only the force bit, so the card always reruns its body.
        when (variant) {
            0 -> {
                SenseNudgeCard(content, composer, updateChangedFlags(1))
            }
            else -> {
                SenseNudgeCard(content, composer, updateChangedFlags(1))
            }
        }
    }
}
