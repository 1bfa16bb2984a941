/*
 * Restart function for RingNode: each call runs RingNode again with the captured arguments,
 * composer and defaults mask.
 */
package vn.talrilio.app.ui.family

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import vn.talrilio.app.data.Member
import vn.talrilio.app.ui.AppCtx

/**
 * Recomposes a [RingNode] with the captured arguments.
 */
class FamilyTreeLambda19(
    private val ctx: AppCtx,
    private val m: Member,
    private val pulseBoost: Float,
    private val demoCycleMs: Long,
    private val isDemo: Boolean,
    private val isMirrored: Boolean,
    private val offset: Pair<Float, Float>,
    private val depth: Int,
    private val changed: Int,
    private val defaults: Int,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, flags: Int) {
        // The incoming flags are ignored; instead, the captured changed mask is ORed with 1 and
        // passed through updateChangedFlags.
        RingNode(
            ctx, m, pulseBoost, demoCycleMs, isDemo, isMirrored, offset, depth,
            composer, updateChangedFlags(changed or 1), defaults
        )
    }
}
