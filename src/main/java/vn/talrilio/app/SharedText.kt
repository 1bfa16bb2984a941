/*
 * Text shared into the app (MainActivity.takeShared) until MainApp opens a check for it. Snapshot
 * state, so a share reaching the running activity recomposes MainApp.
 */
package vn.talrilio.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object SharedText {
    var pending: String? by mutableStateOf(null)
}
