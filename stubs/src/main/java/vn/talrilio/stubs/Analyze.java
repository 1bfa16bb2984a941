/*
 * Replacement for the app's hosted backend (auth, edge functions, realtime), written from the app's
 * calls: message and link analysis.
 * lm-analyze here is NOT a language model: it is a plain rule-based keyword stand-in (source "rules",
 * no model name) that maps Vietnamese keywords to the tactic, impersonation and requested-action codes
 * the app labels (LabelsViKt, Tactic). link-analyze does real checks on the URL: Unicode and
 * ASCII/punycode host (java.net.IDN), mixed scripts, look-alikes of a small list of official hosts,
 * and display text that names another host.
 */
package vn.talrilio.stubs;

import java.net.IDN;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

final class Analyze {
    private Analyze() {}

    static final Map<String, String> TACTIC_VI = Map.of("uy_quyen", "tự xưng cơ quan có quyền", "khan_cap", "ép làm gấp",
        "giu_bi_mat", "yêu cầu giữ bí mật", "de_doa", "đe dọa", "du_loi", "dụ lợi", "gia_danh_nguoi_than", "giả danh người thân",
        "chuyen_kenh", "kéo sang kênh khác", "tao_long_tin", "tạo lòng tin");
    static final Map<String, String> ACTION_VI = Map.of("chuyen_tien", "chuyển tiền", "doc_otp", "đọc mã OTP",
        "cai_ung_dung_la", "cài ứng dụng lạ", "cung_cap_mat_khau", "đưa mật khẩu", "chia_se_man_hinh", "chia sẻ màn hình",
        "bam_link", "bấm đường link", "nap_the", "nạp thẻ");
    static final Map<String, String> IMPERSONATING_VI = Map.of("cong_an", "Giả danh công an", "vien_kiem_sat",
        "Giả danh viện kiểm sát", "ngan_hang", "Giả danh ngân hàng", "nha_mang", "Giả danh nhà mạng", "dien_luc",
        "Giả danh điện lực", "buu_dien", "Giả danh bưu điện", "nguoi_than", "Giả danh người thân", "nhan_vien_ho_tro",
        "Giả nhân viên hỗ trợ", "khac", "Giả danh", "none", "Hành trình đáng ngờ");
    static final Map<String, String> GATE_VI = Map.of("otp_redacted_during_unknown_call", "Có mã OTP đến trong lúc đang gọi với số lạ",
        "app_installed_after_unknown_call", "Vừa cài ứng dụng lạ ngay sau cuộc gọi từ số lạ", "remote_app_installed",
        "Vừa cài ứng dụng điều khiển từ xa", "bank_app_during_unknown_call", "Mở ứng dụng ngân hàng trong lúc gọi với số lạ",
        "screen_share_during_call", "Chia sẻ màn hình trong lúc đang gọi", "duress_signal", "Phát tín hiệu đang bị kèm cặp");

    /** Keywords are matched as whole words on text folded to lowercase without diacritics. Order = priority. */
    private static final Map<String, Pattern> TACTICS = ordered(
        "uy_quyen", "cong an|vien kiem sat|toa an|co quan dieu tra|canh sat|thanh tra|cuc thue|bo cong an|lenh bat|giay trieu tap",
        "khan_cap", "ngay lap tuc|gap(?! ?(mat|nhau|go|truc tiep|lai))|khan cap|ngay bay gio|trong hom nay|trong vong|het han|truoc \\d+ ?h|nhanh len",
        "giu_bi_mat", "bi mat|khong duoc noi|dung noi|dung ke|khong ke|giu kin|mot minh|khong cho ai biet",
        "de_doa", "bat giam|khoi to|truy na|phong toa|khoa tai khoan|bi bat|vi pham phap luat|rua tien|ma tuy|xu ly hinh su|cat dien|khoa sim",
        "du_loi", "trung thuong|qua tang|hoa hong|loi nhuan|nhan thuong|luong cao|viec nhe|hoan tien|uu dai|mien phi|dau tu",
        "gia_danh_nguoi_than", "gia danh nguoi than|con day|me oi|bo oi|ba oi|chau day|doi so|so moi|mat dien thoai|dang cap cuu|tai nan|vay tam",
        "chuyen_kenh", "zalo|telegram|viber|whatsapp|ket ban|goi video|nhan tin qua|lien he qua",
        "tao_long_tin", "ma so can bo|so hieu|cap tren|da xac minh|cam ket|uy tin|chinh chu|ho so cua ban|giay to tuy than");
    private static final Map<String, Pattern> IMPERSONATING = ordered(
        "vien_kiem_sat", "vien kiem sat|toa an",
        "cong an", "cong an|canh sat|co quan dieu tra|bo cong an",
        "ngan_hang", "ngan hang|vietcombank|techcombank|bidv|vietinbank|agribank|mb ?bank|vpbank|sacombank|the tin dung",
        "nha_mang", "nha mang|viettel|vinaphone|mobifone|thue bao|khoa sim",
        "dien_luc", "dien luc|evn|tien dien|cat dien",
        "buu_dien", "buu dien|buu pham|buu kien|vnpost|giao hang",
        "nguoi_than", "gia danh nguoi than|con day|me oi|bo oi|chau day|doi so|mat dien thoai",
        "nhan_vien_ho_tro", "nhan vien ho tro|cham soc khach hang|tong dai|ho tro ky thuat|bo phan ho tro");
    private static final Map<String, Pattern> ACTIONS = ordered(
        "chuyen_tien", "chuyen tien|chuyen khoan|so tai khoan|\\bstk\\b|nop tien|dong tien|tai khoan an toan|gui tien",
        "doc_otp", "\\botp\\b|ma xac thuc|ma xac nhan|ma kich hoat|doc ma",
        "cung_cap_mat_khau", "mat khau|password|ma pin|dang nhap giup",
        "chia_se_man_hinh", "chia se man hinh|teamviewer|anydesk|ultraviewer",
        "cai_ung_dung_la", "cai dat|tai ung dung|\\.apk|cai app|tai app|ung dung dich vu cong",
        "nap_the", "nap the|the cao|mua the",
        "bam_link", "https?://|www\\.|bam vao|nhan vao|truy cap|link");

    private static Map<String, Pattern> ordered(String... kv) {
        Map<String, Pattern> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i].replace(' ', '_'), Pattern.compile("(^|[^a-z])(?:" + kv[i + 1] + ")(?:(?<![a-z])|(?![a-z]))"));
        return m;
    }

    private static boolean hit(String text, Pattern words) {
        return words.matcher(text).find();
    }

    /** Rule-based stand-in for the language model: same fields as the app reads from "analysis". */
    static JSONObject lm(String raw) {
        String t = Wire.fold(raw);
        List<String> tactics = new ArrayList<>();
        TACTICS.forEach((k, w) -> { if (hit(t, w)) tactics.add(k); });
        String imp = "none", action = "none";
        for (var e : IMPERSONATING.entrySet()) if (hit(t, e.getValue())) { imp = e.getKey(); break; }
        for (var e : ACTIONS.entrySet()) if (hit(t, e.getValue())) { action = e.getKey(); break; }
        if (imp.equals("none") && tactics.contains("uy_quyen")) imp = "khac";
        boolean money = Set.of("chuyen_tien", "doc_otp", "cung_cap_mat_khau", "nap_the").contains(action);
        int stage = money ? 4 : tactics.contains("giu_bi_mat") ? 3
            : tactics.contains("khan_cap") || tactics.contains("de_doa") || !action.equals("none") ? 2 : tactics.isEmpty() ? 0 : 1;
        double irr = money ? (tactics.contains("khan_cap") ? 0.9 : 0.8) : !action.equals("none") ? 0.55 : Math.min(0.5, 0.12 * tactics.size());
        int hits = tactics.size() + (imp.equals("none") ? 0 : 1) + (action.equals("none") ? 0 : 1);
        boolean abstain = t.replaceAll("[^a-z0-9]", "").length() < 8;
        String explain;
        if (abstain) explain = "Tin quá ngắn để đánh giá.";
        else if (hits == 0) explain = "Không thấy dấu hiệu lừa đảo quen thuộc (không có nghĩa là chắc chắn an toàn).";
        else {
            List<String> parts = new ArrayList<>();
            if (!imp.equals("none")) parts.add(IMPERSONATING_VI.get(imp));
            if (!tactics.isEmpty()) parts.add("Chiêu: " + String.join(", ", tactics.stream().map(TACTIC_VI::get).toList()));
            if (!action.equals("none")) parts.add("Yêu cầu " + ACTION_VI.get(action));
            explain = String.join(". ", parts) + ".";
        }
        return new JSONObject().put("stage", "S" + (abstain ? 0 : stage)).put("tactics", new JSONArray(abstain ? List.of() : tactics))
            .put("impersonating", abstain ? "none" : imp).put("requested_action", abstain ? "none" : action)
            .put("irreversible_soon", abstain ? 0.0 : Math.round(irr * 100) / 100.0)
            .put("confidence", abstain ? 0.0 : Math.min(0.9, 0.35 + 0.12 * hits)).put("abstain", abstain)
            .put("explain_vi", explain).put("source", "rules");
    }

    // ── links ───────────────────────────────────────────────────────────
    /** Official hosts (a host matches itself and its subdomains) → whom they belong to. */
    static final Map<String, String> OFFICIAL = new LinkedHashMap<>();

    static {
        String[] o = {
            "vietcombank.com.vn", "Ngân hàng Vietcombank", "bidv.com.vn", "Ngân hàng BIDV", "vietinbank.vn", "Ngân hàng VietinBank",
            "agribank.com.vn", "Ngân hàng Agribank", "techcombank.com.vn", "Ngân hàng Techcombank", "mbbank.com.vn", "Ngân hàng MB",
            "vpbank.com.vn", "Ngân hàng VPBank", "sacombank.com.vn", "Ngân hàng Sacombank", "acb.com.vn", "Ngân hàng ACB",
            "sbv.gov.vn", "Ngân hàng Nhà nước Việt Nam", "chinhphu.vn", "Cổng thông tin điện tử Chính phủ",
            "dichvucong.gov.vn", "Cổng Dịch vụ công quốc gia", "bocongan.gov.vn", "Bộ Công an", "vneid.gov.vn", "Ứng dụng VNeID (Bộ Công an)",
            "gdt.gov.vn", "Tổng cục Thuế", "evn.com.vn", "Tập đoàn Điện lực Việt Nam (EVN)", "vnpost.vn", "Bưu điện Việt Nam",
            "viettel.vn", "Viettel"};
        for (int i = 0; i < o.length; i += 2) OFFICIAL.put(o[i], o[i + 1]);
    }

    private static final Set<String> SHORTENERS = Set.of("bit.ly", "tinyurl.com", "t.ly", "is.gd", "cutt.ly", "rb.gy", "shorturl.at", "t.co");
    private static final Pattern URL = Pattern.compile("^([a-zA-Z][a-zA-Z0-9+.-]*)://([^/?#]*)(.*)$");
    private static final Pattern HOST_IN_TEXT = Pattern.compile("(?:[\\p{L}\\p{N}-]+\\.)+\\p{L}{2,}");

    static JSONObject link(String url, String display) {
        if (url.length() > 2048) throw Wire.bad("Link quá dài");
        if (display != null && display.length() > 500) throw Wire.bad("Chữ hiển thị quá dài");
        Matcher mm = URL.matcher(url.trim());
        if (!mm.matches()) mm = URL.matcher("http://" + url.trim());
        if (!mm.matches()) throw Wire.bad("không đọc được địa chỉ");
        String scheme = mm.group(1).toLowerCase(), authority = mm.group(2);
        if (!scheme.equals("http") && !scheme.equals("https")) throw Wire.bad("chỉ kiểm tra được link http hoặc https");
        boolean userinfo = authority.contains("@");
        String host = authority.substring(authority.lastIndexOf('@') + 1).replaceFirst(":\\d*$", "").toLowerCase();
        if (host.endsWith(".")) host = host.substring(0, host.length() - 1);
        String uni, ascii;
        try {
            uni = IDN.toUnicode(host, IDN.ALLOW_UNASSIGNED);
            ascii = IDN.toASCII(uni, IDN.ALLOW_UNASSIGNED).toLowerCase();
        } catch (IllegalArgumentException e) {
            throw Wire.bad("tên miền không hợp lệ");
        }
        if (!ascii.matches("[a-z0-9-]+(\\.[a-z0-9-]+)+|\\[[0-9a-f:.]+]")) throw Wire.bad("tên miền không hợp lệ");
        Set<String> rules = new LinkedHashSet<>();
        JSONArray signals = new JSONArray();
        String official = officialFor(ascii), lookalike = null;
        for (String label : uni.split("\\.")) {
            if (scripts(label) > 1) {
                add(rules, signals, "mixed_script", "Tên miền trộn chữ của nhiều bảng chữ cái (" + label + ") — thủ đoạn giả mạo quen thuộc");
                break;
            }
        }
        if (official == null) {
            String sk = skeleton(uni);
            for (String off : OFFICIAL.keySet()) {
                String brand = off.substring(0, off.indexOf('.'));
                for (String label : sk.split("\\.")) {
                    String l = label.replace("-", "");
                    boolean near = l.equals(brand) || brand.length() >= 5 && (l.contains(brand) || distance(l, brand) <= (brand.length() >= 9 ? 2 : 1));
                    if (near || sk.equals(skeleton(off))) { lookalike = off; break; }
                }
                if (lookalike != null) break;
            }
            if (lookalike != null)
                add(rules, signals, "brand_lookalike", "Tên miền giống " + lookalike + " (" + OFFICIAL.get(lookalike) + ") nhưng không phải địa chỉ chính thức");
        }
        if (display != null) {
            Matcher dm = HOST_IN_TEXT.matcher(display.toLowerCase());
            while (dm.find()) {
                String shown;
                try {
                    shown = IDN.toASCII(dm.group(), IDN.ALLOW_UNASSIGNED);
                } catch (IllegalArgumentException e) {
                    continue;
                }
                if (!ascii.equals(shown) && !ascii.endsWith("." + shown)) {
                    add(rules, signals, "display_href_mismatch", "Chữ hiển thị ghi " + dm.group() + " nhưng link thật dẫn tới " + uni);
                    break;
                }
            }
        }
        if (userinfo) add(rules, signals, "heuristic_b3", "Link có ký tự @ — phần trước @ chỉ để đánh lừa, trang thật là " + uni);
        else if (ascii.matches("[0-9.]+|\\[.*]")) add(rules, signals, "heuristic_b3", "Link dùng địa chỉ IP thay cho tên miền");
        else if (SHORTENERS.contains(ascii)) add(rules, signals, "heuristic_b3", "Link rút gọn che giấu trang đích thật");
        JSONObject out = new JSONObject().put("status", rules.isEmpty() ? "not_observed" : "detected")
            .put("triggered_rules", new JSONArray(rules)).put("signals", signals).put("host_unicode", uni).put("host_ascii", ascii)
            .put("disclaimer_vi", "Chỉ xét địa chỉ link, không mở trang. Không thấy dấu hiệu không có nghĩa là chắc chắn an toàn.");
        if (official != null) out.put("official_for", OFFICIAL.get(official));
        if (lookalike != null) out.put("brand_lookalike_of", OFFICIAL.get(lookalike) + " (" + lookalike + ")");
        return out;
    }

    private static void add(Set<String> rules, JSONArray signals, String rule, String reason) {
        if (rules.add(rule)) signals.put(new JSONObject().put("rule", rule).put("reason_vi", reason));
    }

    private static String officialFor(String ascii) {
        for (String off : OFFICIAL.keySet()) if (ascii.equals(off) || ascii.endsWith("." + off)) return off;
        return null;
    }

    /** Number of distinct letter scripts in a label (COMMON and INHERITED not counted). */
    private static int scripts(String label) {
        Set<Character.UnicodeScript> s = new LinkedHashSet<>();
        label.codePoints().filter(Character::isLetter).forEach(cp -> {
            Character.UnicodeScript us = Character.UnicodeScript.of(cp);
            if (us != Character.UnicodeScript.COMMON && us != Character.UnicodeScript.INHERITED) s.add(us);
        });
        return s.size();
    }

    /** Folds look-alike characters to plain Latin so that "vietcombаnk" (Cyrillic а) or "vietc0mbank" compare equal. */
    static String skeleton(String host) {
        String s = Wire.fold(host);
        StringBuilder sb = new StringBuilder();
        String from = "аеорсхуіјѕԁһкмтпοαρνκτι01345", to = "aeopcxyijsdhkmtnoapvktiolaes";
        for (char ch : s.toCharArray()) {
            int i = from.indexOf(ch);
            sb.append(i >= 0 ? to.charAt(i) : ch);
        }
        return sb.toString().replace("rn", "m").replace("vv", "w");
    }

    private static int distance(String a, String b) {
        int[] prev = new int[b.length() + 1], cur = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) prev[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            cur[0] = i;
            for (int j = 1; j <= b.length(); j++)
                cur[j] = Math.min(Math.min(cur[j - 1], prev[j]) + 1, prev[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
            int[] t = prev;
            prev = cur;
            cur = t;
        }
        return prev[b.length()];
    }
}
