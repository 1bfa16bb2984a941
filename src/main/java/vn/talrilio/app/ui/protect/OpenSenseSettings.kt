/*
 * Builds a settings intent for one sense step and hands it, with the activity-result launcher, to
 * open (SenseScreen.kt). Variant 0 targets the notification listener settings, 1 the app details page,
 * and any other value the usage access page. The context supplies the package name and the
 * listener component.
 */
package vn.talrilio.app.ui.protect

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import vn.talrilio.app.sense.SenseListenerService

// Opens the system settings page for one of the sense steps.
internal class OpenSenseSettings(val variant: Int, val context: Context, val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>) : () -> Unit {
    override fun invoke() {
        when (variant) {
            0 -> {
                val intent: Intent
                // API 30 and later can open the settings for a single listener directly; older
                // versions fall back to the general listener list, where the user must find the
                // app.
                if (Build.VERSION.SDK_INT >= 30) {
                    // The extra holds the SenseListenerService component flattened to a string,
                    // which names the exact listener to show.
                    intent = Intent("android.settings.NOTIFICATION_LISTENER_DETAIL_SETTINGS").putExtra("android.provider.extra.NOTIFICATION_LISTENER_COMPONENT_NAME", ComponentName(this.context, SenseListenerService::class.java).flattenToString())
                } else {
                    intent = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
                }
                open(this.launcher, intent)
            }
            1 -> {
                // The package: URI built from the context's package name points the details page
                // at this app.
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + this.context.packageName))
                open(this.launcher, intent)
            }
            else -> {
                val intent = Intent("android.settings.USAGE_ACCESS_SETTINGS", Uri.parse("package:" + this.context.packageName))
                open(this.launcher, intent)
            }
        }
    }
}
