/*
 * Hosts the Compose UI and copies text shared from other apps into SharedText.pending, both at
 * launch and when a new intent reaches the running activity. It also sets AppVisibility.foreground
 * on resume and pause so other code can tell whether the screen is showing.
 */
package vn.talrilio.app

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import vn.talrilio.app.sync.AppVisibility
import vn.talrilio.app.ui.SentinelApp
import vn.talrilio.app.ui.theme.SentinelTheme
import vn.talrilio.app.sync.SyncService

class MainActivity : ComponentActivity() {

    companion object {
        /** Captures the trimmed text of a text share-sheet intent (at most 1500 chars) as the pending shared text. */
        fun takeShared(intent: Intent?) {
            // Anything other than ACTION_SEND with a text/ MIME type returns early; a null type
            // also fails the != true check.
            if (intent == null || intent.action != Intent.ACTION_SEND || intent.type?.startsWith("text/") != true) return
            intent.getStringExtra(Intent.EXTRA_TEXT)?.trim()?.takeIf { it.isNotEmpty() }
                ?.let { SharedText.pending = it.take(1500) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.light(Color.WHITE, Color.WHITE),
        )
        SyncService.ensureChannels(this)
        takeShared(intent)
        setContent {
            SentinelTheme(false) {
                SentinelApp()
            }
        }

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        takeShared(intent)
    }

    /**
     * Foreground is set before the onResume callback runs, so the callback already sees the app as
     * visible.
     */
    override fun onResume() { super.onResume(); AppVisibility.foreground = true; AppVisibility.onResume?.invoke() }
    override fun onPause() { super.onPause(); AppVisibility.foreground = false }
}
