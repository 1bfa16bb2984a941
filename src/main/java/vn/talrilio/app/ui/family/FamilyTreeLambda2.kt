/*
 * Restart function that calls one member list composable again with the captured ctx and members.
 * Variants 0 and 3 both call FamilyRing, and any value outside 0 to 4 calls WatchHero.
 */
package vn.talrilio.app.ui.family

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import vn.talrilio.app.data.Member
import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.protect.WatchHero

/**
 * Recomposes one of the member list composables; [variant] picks which one.
 */
class FamilyTreeLambda2(
    private val ctx: AppCtx,
    private val members: ArrayList<Member>,
    @Suppress("UNUSED_PARAMETER") changed: Int,
    private val variant: Int,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, flags: Int) {
        when (variant) {
            // Every branch passes updateChangedFlags(1) and uses neither the captured changed
            // value nor the incoming flags.
            0 -> FamilyRing(ctx, members, composer, updateChangedFlags(1))
            1 -> NotifiedRow(ctx, members, composer, updateChangedFlags(1))
            2 -> MembersCard(ctx, members, composer, updateChangedFlags(1))
            3 -> FamilyRing(ctx, members, composer, updateChangedFlags(1))
            4 -> FamilyTreeView(ctx, members, composer, updateChangedFlags(1))
            else -> WatchHero(ctx, members, composer, updateChangedFlags(1))
        }
    }
}
