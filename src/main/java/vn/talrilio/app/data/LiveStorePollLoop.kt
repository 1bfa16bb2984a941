/*
 * Refreshes in the background every 15 seconds while the store is linked and holds a snapshot.
 */
package vn.talrilio.app.data

import kotlinx.coroutines.delay

internal suspend fun LiveStore.pollLoop() {
    var lastRefreshMs = System.currentTimeMillis()
    while (true) {
        delay(15_000L)
        if (unlinked || snapshot == null) continue
        // While realtime is connected, a refresh happens only once two minutes have passed since
        // the last one.
        if (connected && System.currentTimeMillis() - lastRefreshMs < 120_000L) continue
        try { refresh() } catch (e: Throwable) { /* poll is best-effort */ }
        lastRefreshMs = System.currentTimeMillis()
    }
}
