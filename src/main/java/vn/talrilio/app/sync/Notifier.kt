package vn.talrilio.app.sync

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import vn.talrilio.app.MainActivity
import vn.talrilio.app.R

/** Posts local notifications: urgent ones on "sentinel_urgent", the rest on the family channel. */
object Notifier {
    /** One notification; a later item with the same tag replaces it. */
    data class Item(val tag: String, val title: String, val body: String, val urgent: Boolean)

    fun show(ctx: Context, item: Item) {
        SyncService.ensureChannels(ctx)
        val open = PendingIntent.getActivity(
            ctx, item.tag.hashCode(),
            Intent(ctx, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val n = Notification.Builder(ctx, if (item.urgent) SyncService.URGENT else SyncService.FAMILY)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(item.title)
            .setContentText(item.body)
            .setStyle(Notification.BigTextStyle().bigText(item.body))
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        ctx.getSystemService(NotificationManager::class.java)!!.notify(item.tag, 0, n)
    }
}
