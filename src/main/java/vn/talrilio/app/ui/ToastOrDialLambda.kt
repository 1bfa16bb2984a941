/*
 * Turns a phone number string into a user action by showing it briefly or handing it to the system
 * dialer.
 */
package vn.talrilio.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

// classId 0 shows the text as a toast; any other id opens the dialer with it.
internal class ToastOrDialLambda(
    private val context: Context,
    private val classId: Int,
) : (String) -> Unit {
    override fun invoke(number: String) {
        when (classId) {
            0 -> Toast.makeText(context, number, Toast.LENGTH_SHORT).show()
            else -> {
                // ACTION_DIAL with a tel: URI only prefills the dialer, so the user still has to
                // place the call.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
                context.startActivity(intent)
            }
        }
    }
}
