/*
 * Each invoke picks one of three settings coroutines by classId and launches it on scope, so it
 * returns at once while the work runs asynchronously.
 */
package vn.talrilio.app.ui.family

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import vn.talrilio.app.ui.AppCtx

/**
 * Callback của màn cài đặt: tùy theo `classId`, chạy một trong ba coroutine trên `scope`.
 */
internal class FamilyTreeSettingsLaunch(
    private val scope: CoroutineScope,
    private val ctx: AppCtx,
    private val classId: Int,
) : () -> Unit {
    override operator fun invoke() {
        // Any classId other than 0 or 1 falls through to the save-as export.
        when (classId) {
            0 -> scope.launch { settingsResetStep(ctx) }
            1 -> scope.launch { settingsExportStep(ctx, saveAs = false) }
            else -> scope.launch { settingsExportStep(ctx, saveAs = true) }
        }
    }
}
