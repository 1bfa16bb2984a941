/*
 * Toggles light status and navigation bar styling via
 * WindowInsetsController.setSystemBarsAppearance, passing an appearance value and its mask.
 */
package vn.talrilio.app.sense

import android.view.WindowInsetsController

object SenseHubExternalSyntheticApiModelOutline0 {
    fun setLightStatusBars(m: WindowInsetsController) = m.setSystemBarsAppearance(8, 8)

    /**
     * Zero under the same mask clears only the masked bits.
     */
    fun clearLightStatusBars(m: WindowInsetsController) = m.setSystemBarsAppearance(0, 8)

    fun setLightNavigationBars(m: WindowInsetsController) = m.setSystemBarsAppearance(16, 16)

    fun clearLightNavigationBars(m: WindowInsetsController) = m.setSystemBarsAppearance(0, 16)
}
