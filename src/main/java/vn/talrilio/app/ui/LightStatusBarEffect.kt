/*
 * Applies a captured light-or-dark choice to the status bar icons, once the view is known to sit
 * in an Activity.
 */
package vn.talrilio.app.ui

import android.app.Activity
import android.view.View
import androidx.core.view.WindowInsetsControllerCompat

// Switches the status bar icons of the hosting activity's window between light and dark.
internal class LightStatusBarEffect(
    private val view: View,
    private val isLight: Boolean,
) : () -> Unit {
    override fun invoke() {
        // The safe cast fails for a context that only wraps an Activity, so the call returns
        // without changing anything.
        val window = (view.context as? Activity)?.window ?: return
        // True gives dark icons suited to a light bar background.
        WindowInsetsControllerCompat(window, view).isAppearanceLightStatusBars = isLight
    }
}
