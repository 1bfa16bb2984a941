package vn.talrilio.app.sense

import android.content.Context

object SenseConfig {
    /** A member within a circle. */
    data class Target(val circleId: String, val memberId: String)

    /**
     * The member Sense reports for: null unless Sense is on and the saved session holds the
     * circle, its member and device ids and a refresh token.
     */
    fun target(context: Context): Target? {
        if (!context.getSharedPreferences("sentinel_sense", Context.MODE_PRIVATE).getBoolean("enabled", false)) return null
        val prefs = context.getSharedPreferences("sentinel_session", Context.MODE_PRIVATE)
        val circleId = prefs.getString("circle_id", null) ?: return null
        val memberId = prefs.getString("member_$circleId", null) ?: return null
        if (prefs.getString("device_$circleId", null) == null || prefs.getString("refresh_token", null) == null) return null
        return Target(circleId, memberId)
    }
}
