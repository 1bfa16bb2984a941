/*
 * Picks one screen composable by classId and renders it with the captured AppCtx and the current
 * Composer, so a single function class can stand in for many screen lambdas. Every branch forwards
 * flags with its lowest bit set, and the incoming Int argument is never read.
 */
package vn.talrilio.app.ui.family

import androidx.compose.runtime.Composer
import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.components.Gone
import vn.talrilio.app.ui.protect.AskFamilyScreen
import vn.talrilio.app.ui.protect.HelpSavedScreen
import vn.talrilio.app.ui.protect.PassPickScreen
import vn.talrilio.app.ui.protect.ProtectedHome
import vn.talrilio.app.ui.protect.SenseScreen

internal class FamilyTreeLambda25(
    private val ctx: AppCtx,
    private val flags: Int,
    private val classId: Int
) : (Composer, Int) -> Unit {
    override fun invoke(p1: Composer, p2: Int) {
        when (this.classId) {
            0 -> { FamilyTreeScreen(ctx, p1, flags or 1) }
            1 -> { Gone(ctx, p1, flags or 1) }
            2 -> { FeedTab(ctx, p1, flags or 1) }
            3 -> { SettingsScreen(ctx, p1, flags or 1) }
            4 -> { LinkDeviceScreen(ctx, p1, flags or 1) }
            5 -> { FamilyTab(ctx, p1, flags or 1) }
            6 -> { PassTab(ctx, p1, flags or 1) }
            7 -> { PrivacyScreen(ctx, p1, flags or 1) }
            8 -> { LedgerScreen(ctx, p1, flags or 1) }
            // Ids 8 and 9 render the same LedgerScreen.
            9 -> { LedgerScreen(ctx, p1, flags or 1) }
            10 -> { VoteDoneScreen(ctx, p1, flags or 1) }
            11 -> { VoteTab(ctx, p1, flags or 1) }
            12 -> { PassPickScreen(ctx, p1, flags or 1) }
            13 -> { HelpSavedScreen(ctx, p1, flags or 1) }
            14 -> { ProtectedHome(ctx, p1, flags or 1) }
            // Any id not matched here, including negatives and anything above 15, falls through to
            // SenseScreen in the else branch.
            15 -> { AskFamilyScreen(ctx, p1, flags or 1) }
            else -> { SenseScreen(ctx, p1, flags or 1) }
        }
    }
}
