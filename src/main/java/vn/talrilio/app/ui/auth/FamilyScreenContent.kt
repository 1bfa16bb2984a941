/*
 * Renders FamilyScreen with the held repo, profile info and onDone callback, so this object can
 * stand wherever a composable lambda is expected.
 */
package vn.talrilio.app.ui.auth

import androidx.compose.runtime.Composable
import vn.talrilio.app.data.AccountRepo
import vn.talrilio.app.data.ProfileInfo

class FamilyScreenContent(
    private val repo: AccountRepo,
    private val info: ProfileInfo,
    private val onDone: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        FamilyScreen(repo, info, onDone)
    }
}
