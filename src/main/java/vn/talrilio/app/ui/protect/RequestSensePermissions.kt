/*
 * Starts a runtime permission request through the given launcher, with variant choosing the
 * permissions; the map of grant results goes to the launcher's callback.
 */
package vn.talrilio.app.ui.protect

import androidx.activity.compose.ManagedActivityResultLauncher

// Requests the runtime permissions for one of the sense steps.
internal class RequestSensePermissions(val launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>, val variant: Int) : () -> Unit {
    override fun invoke() {
        // Variant 0 asks for phone state and contacts in one request; every other value, not just
        // 1, asks for notification posting.
        when (variant) {
            0 -> {
                launcher.launch(arrayOf("android.permission.READ_PHONE_STATE", "android.permission.READ_CONTACTS"))
            }
            else -> {
                launcher.launch(arrayOf("android.permission.POST_NOTIFICATIONS"))
            }
        }
    }
}
