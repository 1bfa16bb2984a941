/*
 * Holds Vietnamese display labels keyed by short ASCII codes for stages, tactics, actions and gate
 * triggers. Each map is typed Object, so callers must cast to Map before looking up a code, and a
 * code absent from a map yields null.
 */
package vn.talrilio.app.data;

import kotlin.Pair;
import kotlin.collections.MapsKt__MapsKt;

public abstract class LabelsViKt {
    /**
     * Keys run from S0 to S5 as strings, so a lookup with a number or with a lowercase s finds
     * nothing.
     */
    public static final Object STAGE_VI = MapsKt__MapsKt.mapOf(new Pair("S0", "Tiếp cận"), new Pair("S1", "Tạo lòng tin"), new Pair("S2", "Tạo áp lực"), new Pair("S3", "Cô lập"), new Pair("S4", "Sắp mất tiền"), new Pair("S5", "Đã mất tiền"));
    public static final Object TACTIC_VI = MapsKt__MapsKt.mapOf(new Pair("uy_quyen", "tự xưng cơ quan có quyền"), new Pair("khan_cap", "ép làm gấp"), new Pair("giu_bi_mat", "yêu cầu giữ bí mật"), new Pair("de_doa", "đe dọa"), new Pair("du_loi", "dụ lợi"), new Pair("gia_danh_nguoi_than", "giả danh người thân"), new Pair("chuyen_kenh", "kéo sang kênh khác"), new Pair("tao_long_tin", "tạo lòng tin"));
    public static final Object ACTION_VI;
    public static final Object GATE_VI;

    static {
        MapsKt__MapsKt.mapOf(new Pair("cong_an", "Giả danh công an"), new Pair("vien_kiem_sat", "Giả danh viện kiểm sát"), new Pair("ngan_hang", "Giả danh ngân hàng"), new Pair("nha_mang", "Giả danh nhà mạng"), new Pair("dien_luc", "Giả danh điện lực"), new Pair("buu_dien", "Giả danh bưu điện"), new Pair("nguoi_than", "Giả danh người thân"), new Pair("nhan_vien_ho_tro", "Giả nhân viên hỗ trợ"), new Pair("khac", "Giả danh"), new Pair("none", "Hành trình đáng ngờ"));
        // Assigned in the static block after STAGE_VI and TACTIC_VI, which are set first because
        // field initialisers and static blocks run in text order.
        ACTION_VI = MapsKt__MapsKt.mapOf(new Pair("none", ""), new Pair("chuyen_tien", "chuyển tiền"), new Pair("doc_otp", "đọc mã OTP"), new Pair("cai_ung_dung_la", "cài ứng dụng lạ"), new Pair("cung_cap_mat_khau", "đưa mật khẩu"), new Pair("chia_se_man_hinh", "chia sẻ màn hình"), new Pair("bam_link", "bấm đường link"), new Pair("nap_the", "nạp thẻ"));
        // Lookup is exact on these snake_case keys, so a difference in case or spelling returns
        // null.
        GATE_VI = MapsKt__MapsKt.mapOf(new Pair("otp_redacted_during_unknown_call", "Có mã OTP đến trong lúc đang gọi với số lạ"), new Pair("app_installed_after_unknown_call", "Vừa cài ứng dụng lạ ngay sau cuộc gọi từ số lạ"), new Pair("remote_app_installed", "Vừa cài ứng dụng điều khiển từ xa"), new Pair("bank_app_during_unknown_call", "Mở ứng dụng ngân hàng trong lúc gọi với số lạ"), new Pair("screen_share_during_call", "Chia sẻ màn hình trong lúc đang gọi"), new Pair("duress_signal", "Phát tín hiệu đang bị kèm cặp"));
    }
}
