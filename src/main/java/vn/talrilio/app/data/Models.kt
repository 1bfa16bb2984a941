/*
 * Maps channel constants and ledger entry types to Vietnamese display labels.
 */
package vn.talrilio.app.data

/** Keyed by the Channel constants rather than their names, with an entry for all eight. */
val CHANNEL_VI: Map<Channel, String> = mapOf(Channel.sms to "SMS", Channel.zalo to "Zalo", Channel.messenger to "Messenger", Channel.telegram to "Telegram", Channel.call to "Cuộc gọi", Channel.app_install to "Cài ứng dụng", Channel.link to "Đường link", Channel.system to "Hệ thống")
/**
 * Keyed by entry_type strings such as genesis and member_added; a type not listed returns null
 * from get.
 */
val LEDGER_TYPE_VI: Map<String, String> = mapOf("genesis" to "Lập vòng gia đình", "member_added" to "Thêm thành viên", "member_removed" to "Xóa thành viên", "device_added" to "Thêm thiết bị", "device_revoked" to "Thu hồi thiết bị", "role_changed" to "Đổi vai trò", "member_quarantined" to "Tạm khóa để xác minh", "member_recovered" to "Khôi phục thành viên", "incident_recorded" to "Lập hồ sơ sự cố", "member_endorsed" to "Xác nhận thành viên mới")
