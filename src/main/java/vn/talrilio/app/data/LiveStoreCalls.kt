/*
 * Adds suspend extensions to LiveStore: two send small JSON payloads carrying circleId to named
 * api calls, and refreshState only forwards to refresh.
 */
package vn.talrilio.app.data

import org.json.JSONObject

internal suspend fun LiveStore.sendPresenceOnline() {
    val payload = JSONObject().put("circle_id", circleId).put("status", "online")
    api.call("presence-set", payload)
}

internal suspend fun LiveStore.sendDuressSignal() {
    val payload = JSONObject().put("circle_id", circleId)
    api.call("duress-signal", payload)
}

internal suspend fun LiveStore.refreshState() {
    refresh()
}
