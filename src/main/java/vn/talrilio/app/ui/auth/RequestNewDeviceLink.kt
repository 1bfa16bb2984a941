package vn.talrilio.app.ui.auth

import androidx.compose.runtime.MutableState
import vn.talrilio.app.data.AccountRepo
import vn.talrilio.app.data.Gate

/**
 * Requests a link for the device's circle and stores the returned pair before setting requested,
 * so neither state changes if requestLink throws.
 */
suspend fun requestNewDeviceLink(
    repo: AccountRepo,
    device: Gate.NewDevice,
    link: MutableState<Pair<*, *>?>,
    requested: MutableState<Boolean>,
) {
    link.value = repo.requestLink(device.circleId)
    requested.value = true
}
