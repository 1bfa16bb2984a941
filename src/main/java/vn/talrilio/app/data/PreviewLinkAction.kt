/*
 * Looks up a pending link code before it is approved (device-link-preview) and hands the
 * requesting device's name and public key to onPreview, so its words can be compared with the
 * ones on the computer's screen.
 */
package vn.talrilio.app.data

import org.json.JSONObject

class PreviewLinkAction(
    private val store: LiveStore,
    private val code: String,
    private val onPreview: (Pair<String, String>) -> Unit,
    @Suppress("UNUSED_PARAMETER") flags: Int,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val r = store.api.call("device-link-preview", JSONObject().put("circle_id", store.circleId).put("code", code))
        onPreview(r.getString("name") to r.getString("public_key"))
    }
}
