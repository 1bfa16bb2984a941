/*
 * Receives Firebase Cloud Messaging pushes and turns those with a recognised type into local
 * notifications. A push first gets its string data map, built once from the raw bundle if absent.
 * Its type and id fields then form a tag, and a push with no tag is dropped. Title and body come
 * from the notification payload when there is one, else fixed defaults, and urgency comes from the
 * delivered priority before the item goes to Push.INSTANCE. A new token clears the saved
 * registered flag and schedules FamilyWatchJob with a network requirement and retry backoff.
 */
package vn.talrilio.app.sync;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;

import java.util.Map;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * FCM entry point. Turns known data pushes into local notifications, and on a new token clears the
 * registration flag and schedules the watch job.
 */
public final class PushService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // The map is stored back on the message, so this builds it only on first access. It keeps
        // string values and skips keys starting with google. or gcm. as well as from, message_type
        // and collapse_key. Example: a bundle holding type, from and google.priority yields a map
        // holding only type.
        Map<String, String> data = remoteMessage.getData();
        String type = data.get("type");
        String tag = null;
        // Each known type needs its own id field, and a missing id or an unknown type leaves tag
        // null. Example: type alert, alert_id 42 and no level gives alert:42: with an empty level
        // part.
        if (type != null) {
            switch (type) {
                case "alert":
                    String alertId = data.get("alert_id");
                    if (alertId != null) {
                        String level = data.get("level");
                        tag = "alert:" + alertId + ":" + (level != null ? level : "");
                        break;
                    }
                    break;
                case "proposal":
                    String proposalId = data.get("proposal_id");
                    if (proposalId != null) {
                        tag = "proposal:".concat(proposalId);
                        break;
                    }
                    break;
                case "verify":
                    String verifyId = data.get("verify_id");
                    if (verifyId != null) {
                        tag = "verify:".concat(verifyId);
                        break;
                    }
                    break;
                case "member_approved":
                    String circleId = data.get("circle_id");
                    if (circleId != null) {
                        tag = "member_approved:".concat(circleId);
                        break;
                    }
                    break;
                case "member_pending":
                    String memberId = data.get("member_id");
                    if (memberId != null) {
                        tag = "member_pending:".concat(memberId);
                        break;
                    }
                    break;
                case "incident":
                    String incidentId = data.get("incident_id");
                    if (incidentId != null) {
                        tag = "incident:".concat(incidentId);
                        break;
                    }
                    break;
            }
        }
        // Unrecognised pushes end here without any notification.
        if (tag == null) {
            return;
        }
        // Without a notification payload, title and body fall back to the defaults below.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String title = notification != null ? notification.getTitle() : null;
        String body = notification != null ? notification.getBody() : null;
        // The delivered priority is used.
        // A reduced priority counts as not urgent even when the original priority was high.
        boolean urgent = remoteMessage.getPriority() == RemoteMessage.PRIORITY_HIGH;
        Push.INSTANCE.post(this, new Notifier.Item(tag, title != null ? title : "SENTINEL", body != null ? body : "M\u1edf SENTINEL \u0111\u1ec3 xem.", urgent));
    }

    @Override
    public final void onNewToken(String token) {
        getSharedPreferences("sentinel_push", MODE_PRIVATE).edit().remove("registered").apply();
        JobScheduler scheduler = getSystemService(JobScheduler.class);
        if (scheduler == null) {
            return;
        }
        // Any network will do, and the backoff is exponential starting at 30 seconds. Reusing the
        // fixed job id means a later schedule replaces a pending job instead of adding another.
        scheduler.schedule(new JobInfo.Builder(4203, new ComponentName(this, FamilyWatchJob.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setBackoffCriteria(30000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL).build());
    }
}
