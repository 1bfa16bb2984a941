/*
 * Small helpers for navigating and acting from the UI. They open verification results, push a link
 * or AI check for shared text, ask for notification permission, place calls, start sync and load
 * or verify the family ledger. Most of them read or change the screen stack, either through AppCtx
 * or as a SnapshotStateList<Screen>.
 */
package vn.talrilio.app.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.snapshots.SnapshotStateList
import vn.talrilio.app.SharedText
import vn.talrilio.app.crypto.verifyLedgerChain
import vn.talrilio.app.data.Alert
import vn.talrilio.app.data.LedgerEntry
import vn.talrilio.app.data.LiveStore
import vn.talrilio.app.data.VerifyRequest
import vn.talrilio.app.data.VerifyStatus
import vn.talrilio.app.sync.SyncService
import vn.talrilio.app.ui.protect.extractUrls

internal fun openVerifyResult(ctx: AppCtx, r: VerifyRequest) {
    // A request that is still pending has no result yet, so the current screen stays as it is.
    if (r.status == VerifyStatus.pending) return
    ctx.replace(Screen.PVerifyResult(r.id))
}

internal fun loadLedger(store: LiveStore, genesis: String) {
    store.launch("Tải sổ cái") { vn.talrilio.app.data.loadLedger(store, genesis) }
}

internal fun startSyncIfOpen(store: LiveStore, context: Context) {
    if (store.hasOpenEvent()) SyncService.start(context)
}

internal fun appendCheck(stack: SnapshotStateList<Screen>, pending: String?) {
    // With an empty stack nothing is pushed, and SharedText.pending is kept for a later call.
    if (pending == null || stack.isEmpty()) return
    val urls = extractUrls(pending)
    // Shared text counts as a link only when it is little more than a single URL.
    val soleUrl = urls.singleOrNull()?.takeIf { pending.trim().length <= it.length + 8 }
    stack.add(if (soleUrl != null) Screen.LinkCheck(soleUrl) else Screen.AiCheck(pending))
    // Clearing the pending text makes each shared text open a check only once.
    SharedText.pending = null
}

fun requestNotificationPermission(context: Context, launcher: ManagedActivityResultLauncher<String, Boolean>) {
    // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices are never
    // prompted.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
        context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
        PackageManager.PERMISSION_GRANTED
    ) {
        launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
}

internal fun dialAndPop(ctx: AppCtx, s: Screen.Calling) {
    ctx.dial(s.memberId)
    ctx.pop()
}

internal fun autoOpenAlert(ctx: AppCtx, a: Alert) {
    // The key joins the id and the level, so a higher level for the same alert counts as a new
    // key.
    val key = a.id + a.level
    if (key !in ctx.autoOpened) ctx.autoOpened.add(key)
}

/**
 * When no genesis is given, the hash of the first entry is used as the chain's start.
 */
internal fun verifyChain(entries: ArrayList<LedgerEntry>, genesis: String?) =
    verifyLedgerChain(genesis ?: entries.firstOrNull()?.hash ?: "", entries)
