/*
 * Local login and circle state in the private SharedPreferences file "sentinel_session".
 */
package vn.talrilio.app.net

import android.content.Context
import android.content.SharedPreferences

class Session(context: Context) {
    val p: SharedPreferences = context.getSharedPreferences("sentinel_session", Context.MODE_PRIVATE)
    /** Runs after signOut, e.g. to drop cached account data. */
    var onSignOut: (() -> Unit)? = null

    var circleId: String?
        get() = p.getString("circle_id", null)
        set(v) = p.edit().putString("circle_id", v).apply()

    /** Trust on first use: the first genesis hash seen for a circle stays the root. */
    fun pinGenesis(circleId: String, genesisHash: String) {
        if (!p.contains("genesis_$circleId")) p.edit().putString("genesis_$circleId", genesisHash).apply()
    }

    fun setDeviceId(circleId: String, deviceId: String) = p.edit().putString("device_$circleId", deviceId).apply()

    /** Forgets the login (tokens, user id, email); circle pins and ids stay. */
    fun signOut() {
        p.edit().remove("access_token").remove("refresh_token").remove("expires_at").remove("user_id").remove("email").apply()
        onSignOut?.invoke()
    }
}
