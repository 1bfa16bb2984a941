/*
 * Maps channel constants and ledger entry types to Vietnamese display labels.
 */
package vn.talrilio.app.data;

import kotlin.Pair;
import kotlin.collections.MapsKt__MapsKt;

public abstract class ModelsKt {
    /**
     * Keyed by the Channel constants rather than their names, with an entry for all eight.
     */
    public static final Object CHANNEL_VI = MapsKt__MapsKt.mapOf(new Pair(Channel.sms, "SMS"), new Pair(Channel.zalo, "Zalo"), new Pair(Channel.messenger, "Messenger"), new Pair(Channel.telegram, "Telegram"), new Pair(Channel.call, "Cuộc gọi"), new Pair(Channel.app_install, "Cài ứng dụng"), new Pair(Channel.link, "Đường link"), new Pair(Channel.system, "Hệ thống"));
    /**
     * Keyed by entry_type strings such as genesis and member_added; a type not listed returns null
     * from get.
     */
    public static final Object LEDGER_TYPE_VI = MapsKt__MapsKt.mapOf(new Pair("genesis", "Lập vòng gia đình"), new Pair("member_added", "Thêm thành viên"), new Pair("member_removed", "Xóa thành viên"), new Pair("device_added", "Thêm thiết bị"), new Pair("device_revoked", "Thu hồi thiết bị"), new Pair("role_changed", "Đổi vai trò"), new Pair("member_quarantined", "Tạm khóa để xác minh"), new Pair("member_recovered", "Khôi phục thành viên"), new Pair("incident_recorded", "Lập hồ sơ sự cố"), new Pair("member_endorsed", "Xác nhận thành viên mới"));
}
