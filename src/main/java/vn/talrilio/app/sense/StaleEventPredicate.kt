/*
 * Decides whether a queued event is expired and should be dropped.
 */
package vn.talrilio.app.sense

import org.json.JSONObject

/** Expire a queued event by age (over one day) or by retry count. */
class StaleEventPredicate(private val now: Long) : (JSONObject) -> Boolean {
    /**
     * A missing queued_at reads as 0, so such an event expires whenever now exceeds one day.
     */
    override fun invoke(event: JSONObject): Boolean =
        now - event.optLong("queued_at") > 86_400_000L || event.optInt("attempts") >= 30
}
