/*
 * Turns a string into a user action by showing it briefly or handing it as a phone number to the
 * system dialer.
 */
package vn.talrilio.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

// kind 0 shows the text as a toast; any other id opens the dialer with it.
internal class ToastOrDial(
    private val context: Context,
    private val kind: Int,
) : (String) -> Unit {
    override fun invoke(text: String) {
        when (kind) {
            0 -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
            else -> {
                // ACTION_DIAL with a tel: URI only prefills the dialer, so the user still has to
                // place the call.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$text"))
                context.startActivity(intent)
            }
        }
    }
}
