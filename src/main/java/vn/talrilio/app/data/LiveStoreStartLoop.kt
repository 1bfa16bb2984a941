/*
 * Retries the first snapshot load with doubling delays until data arrives, then starts a realtime
 * client whose callbacks feed events, errors and connection flags back into the store.
 */
package vn.talrilio.app.data

import kotlinx.coroutines.delay
import vn.talrilio.app.net.ApiError
import vn.talrilio.app.net.RealtimeClient

/** Loads the first snapshot with backoff, then starts the realtime client. */
suspend fun LiveStore.startLoop() {
    if (snapshot == null) {
        var backoff = 5_000L
        while (true) {
            try {
                refresh()
                loadError = null
            } catch (e: ApiError) {
                val reason = e.details?.optString("reason") ?: ""
                // A forbidden error whose reason starts with device_ marks the store unlinked and
                // returns without starting realtime; any other failure only records its message
                // and retries.
                if (e.code == "forbidden" && reason.startsWith("device_")) {
                    unlinked = true                                    // device no longer linked: stop here
                    loadError = e.messageVi
                    return
                }
                loadError = e.messageVi
            } catch (e: Exception) {
                loadError = "Tải dữ liệu thất bại: ${e.message}"
            }
            if (snapshot != null) break                                // have data — live on
            // no data yet → exponential backoff, retry until there is
            delay(backoff)
            // The delays run 5 s, 10 s, 20 s and 40 s, then stay capped at 60 s.
            backoff = minOf(backoff * 2, 60_000L)
        }
    }
    val rt = RealtimeClient(
        api = api,
        scope = scope,
        topicProvider = { realtimeTopic },
        onEvent = { data -> onRealtime(data) },
        onResync = { launch("Đồng bộ") { refresh() } },
        onStatus = { connected = it },
        onRejected = { unlinked = true },
    )
    rt.start(); realtime = rt
}
