/*
 * Holds Vietnamese display labels keyed by short ASCII codes for stages, tactics, impersonations,
 * actions and gate triggers; a code absent from a map yields null.
 */
package vn.talrilio.app.data

/**
 * Keys run from S0 to S5 as strings, so a lookup with a number or with a lowercase s finds
 * nothing.
 */
val STAGE_VI: Map<String, String> = mapOf("S0" to "Tiếp cận", "S1" to "Tạo lòng tin", "S2" to "Tạo áp lực", "S3" to "Cô lập", "S4" to "Sắp mất tiền", "S5" to "Đã mất tiền")
val TACTIC_VI: Map<String, String> = mapOf("uy_quyen" to "tự xưng cơ quan có quyền", "khan_cap" to "ép làm gấp", "giu_bi_mat" to "yêu cầu giữ bí mật", "de_doa" to "đe dọa", "du_loi" to "dụ lợi", "gia_danh_nguoi_than" to "giả danh người thân", "chuyen_kenh" to "kéo sang kênh khác", "tao_long_tin" to "tạo lòng tin")
val IMPERSONATING_VI: Map<String, String> = mapOf("cong_an" to "Giả danh công an", "vien_kiem_sat" to "Giả danh viện kiểm sát", "ngan_hang" to "Giả danh ngân hàng", "nha_mang" to "Giả danh nhà mạng", "dien_luc" to "Giả danh điện lực", "buu_dien" to "Giả danh bưu điện", "nguoi_than" to "Giả danh người thân", "nhan_vien_ho_tro" to "Giả nhân viên hỗ trợ", "khac" to "Giả danh", "none" to "Hành trình đáng ngờ")
val ACTION_VI: Map<String, String> = mapOf("none" to "", "chuyen_tien" to "chuyển tiền", "doc_otp" to "đọc mã OTP", "cai_ung_dung_la" to "cài ứng dụng lạ", "cung_cap_mat_khau" to "đưa mật khẩu", "chia_se_man_hinh" to "chia sẻ màn hình", "bam_link" to "bấm đường link", "nap_the" to "nạp thẻ")
// Lookup is exact on these snake_case keys, so a difference in case or spelling returns null.
val GATE_VI: Map<String, String> = mapOf("otp_redacted_during_unknown_call" to "Có mã OTP đến trong lúc đang gọi với số lạ", "app_installed_after_unknown_call" to "Vừa cài ứng dụng lạ ngay sau cuộc gọi từ số lạ", "remote_app_installed" to "Vừa cài ứng dụng điều khiển từ xa", "bank_app_during_unknown_call" to "Mở ứng dụng ngân hàng trong lúc gọi với số lạ", "screen_share_during_call" to "Chia sẻ màn hình trong lúc đang gọi", "duress_signal" to "Phát tín hiệu đang bị kèm cặp")
