/*
 * Suspending helpers: one posts a JSON event with a token, one emits transformed values into a
 * flow.
 */
package vn.talrilio.app.sense

import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject
import vn.talrilio.app.net.Api

/** Sends an event to the "event-ingest" endpoint. */
public suspend fun sendEvent(
    api: Api,
    event: JSONObject,
    token: String,
) {
    api.call("event-ingest", event, token)
}

/** Emits the result of [transform] applied to [value]. */
public suspend fun FlowCollector<Any?>.emitTransformed(
    transform: suspend (Any?) -> Any?,
    value: Any?,
) {
    // transform runs to completion before emit, so a slow transform delays the emission.
    emit(transform(value))
}
