package vn.talrilio.app.sense

import android.os.Build
import android.telecom.Call
import android.telecom.CallScreeningService

/**
 * Dịch vụ sàng lọc cuộc gọi (vai trò ROLE_CALL_SCREENING): chỉ ghi nhận số gọi đến/gọi đi cho
 * SenseHub, không bao giờ chặn hay ngắt cuộc gọi.
 */
class SenseScreeningService : CallScreeningService() {
    override fun onScreenCall(callDetails: Call.Details) {
        SenseHub.init(this)
        val number = callDetails.handle?.schemeSpecificPart
        if (number != null && SenseConfig.target(this) != null) {
            val outgoing = Build.VERSION.SDK_INT >= 29 &&
                callDetails.callDirection == Call.Details.DIRECTION_OUTGOING
            SenseHub.onScreened(number, outgoing, System.currentTimeMillis())
        }
        respondToCall(callDetails, CallResponse.Builder().build())
    }
}
