/*
 * Toggles light status and navigation bar styling via
 * WindowInsetsController.setSystemBarsAppearance, passing an appearance value and its mask.
 */
package vn.talrilio.app.sense

import android.view.WindowInsetsController
import android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
import android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS

object SystemBarsAppearance {
    fun setLightStatusBars(controller: WindowInsetsController) = controller.setSystemBarsAppearance(APPEARANCE_LIGHT_STATUS_BARS, APPEARANCE_LIGHT_STATUS_BARS)

    /**
     * Zero under the same mask clears only the masked bits.
     */
    fun clearLightStatusBars(controller: WindowInsetsController) = controller.setSystemBarsAppearance(0, APPEARANCE_LIGHT_STATUS_BARS)

    fun setLightNavigationBars(controller: WindowInsetsController) = controller.setSystemBarsAppearance(APPEARANCE_LIGHT_NAVIGATION_BARS, APPEARANCE_LIGHT_NAVIGATION_BARS)

    fun clearLightNavigationBars(controller: WindowInsetsController) = controller.setSystemBarsAppearance(0, APPEARANCE_LIGHT_NAVIGATION_BARS)
}
