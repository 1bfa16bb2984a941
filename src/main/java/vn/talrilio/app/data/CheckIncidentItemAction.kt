/*
 * Sends one checklist item's done state to incident-check and applies the incident returned by the
 * server through upsertIncident.
 */
package vn.talrilio.app.data

import org.json.JSONObject

// Bước kiểm: gửi incident-check rồi reconcile ngay từ phản hồi.
internal class CheckIncidentItemAction(
    private val store: LiveStore,
    private val incidentId: String,
    private val itemId: String,
    private val done: Boolean,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val updated = parseIncident(
            store.api.call(
                "incident-check", JSONObject().put("incident_id", incidentId)
                    .put("item_id", itemId).put("done", done)
            )
        )
        // Reached only when the call and parse both succeed, so local state never changes ahead of
        // the server.
        store.update { it.upsertIncident(updated) }
    }
}
