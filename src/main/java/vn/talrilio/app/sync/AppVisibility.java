/*
 * Keeps two process-wide static fields, a foreground flag and an on-resume callback, marked
 * volatile so a write on one thread is seen by reads on others. It also turns a SenseEvent plus
 * circle and member ids into the JSON object sent for ingestion.
 */
package vn.talrilio.app.sync;

import java.time.Instant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import vn.talrilio.app.sense.SenseEvent;

/**
 * Process-wide foreground flag and on-resume hook, plus the JSON body used to ingest a sense event.
 */
public abstract class AppVisibility {
    public static volatile boolean foreground;
    public static volatile Function0<Unit> onResume;

    public static final JSONObject ingestPayload(String circleId, String memberId, SenseEvent event) throws JSONException {
        // A missing label or excerpt is written as JSONObject.NULL because org.json drops a key
        // put with a plain null, so both keys are always present.
        Object senderLabel = event.sender_label_vi;
        Object excerpt = event.redacted_excerpt;
        JSONObject payload = new JSONObject()
                .put("circle_id", circleId)
                .put("member_id", memberId)
                .put("channel", event.channel)
                .put("kind", event.kind)
                .put("sender_label_vi", senderLabel != null ? senderLabel : JSONObject.NULL)
                .put("redacted_excerpt", excerpt != null ? excerpt : JSONObject.NULL)
                .put("gates", new JSONArray(event.gates))
                .put("analysis", JSONObject.NULL)
                .put("occurred_at", Instant.ofEpochMilli(event.occurred_at_ms).toString())
                .put("simulated", false);
        // Example: 0.12345 becomes 123.45, rounds to 123, then 0.123; a null score leaves the key
        // out entirely.
        Number clientScore = event.client_score;
        if (clientScore != null) {
            // Rounded to three decimals.
            payload.put("client_score", Math.round(clientScore.doubleValue() * 1000) / 1000.0);
        }
        return payload;
    }
}
