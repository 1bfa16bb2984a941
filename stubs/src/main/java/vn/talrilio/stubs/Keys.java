/*
 * Replacement for the app's hosted backend (auth, edge functions, realtime), written from the app's
 * calls: device public keys, ECDSA P-256 signature checks and the 3-word device fingerprint.
 */
package vn.talrilio.stubs;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.json.JSONObject;

/**
 * Turns Base64 or PEM text of an EC public key into a key, checks SHA256withECDSA signatures with
 * it, and tells whether a device object's public_key or duress_public_key signed a message. When
 * input is blank or fails to decode or verify, parse and verify return null or false instead of
 * throwing. The fingerprint hashes the key text with Ledger.sha256 and maps its first three bytes
 * to words from WORDS.
 */
final class Keys {
    private Keys() {}

    /** Base64 (standard or URL alphabet, PEM armour tolerated) X.509 SubjectPublicKeyInfo of an EC key. */
    static PublicKey parse(String spki) {
        if (spki == null || spki.isBlank()) return null;
        try {
            return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(b64(spki.replaceAll("-----[A-Z ]+-----", ""))));
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] b64(String s) {
        String b = s.replaceAll("\\s", "").replace('-', '+').replace('_', '/');
        return Base64.getDecoder().decode(b + "===".substring(0, (4 - b.length() % 4) % 4));
    }

    /** SHA256withECDSA, DER signature in Base64, over msg's UTF-8 bytes. */
    static boolean verify(String spki, String msg, String sig) {
        PublicKey k = parse(spki);
        if (k == null || sig == null || sig.isBlank()) return false;
        try {
            Signature s = Signature.getInstance("SHA256withECDSA");
            s.initVerify(k);
            s.update(msg.getBytes(StandardCharsets.UTF_8));
            return s.verify(b64(sig));
        } catch (Exception e) {
            return false;
        }
    }

    /** 0 = bad, 1 = the device's signing key, 2 = its duress key. */
    static int check(JSONObject device, String msg, String sig) {
        if (verify(device.optString("public_key"), msg, sig)) return 1;
        return verify(device.optString("duress_public_key"), msg, sig) ? 2 : 0;
    }

    /** First 3 bytes of SHA-256 of the Base64 SPKI text, each an index into the 256-word list. */
    static List<String> fingerprint(String spki) {
        byte[] h = Ledger.sha256(spki.getBytes(StandardCharsets.UTF_8));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < 3; i++) out.add(WORDS[h[i] & 0xff]);
        return out;
    }

    /** Same list and order as the app's WORDLIST_VI_V1. */
    static final String[] WORDS = {
        "mèo", "chó", "gà", "vịt", "ngỗng", "trâu", "bò", "ngựa", "dê", "cừu", "heo", "thỏ", "khỉ", "voi",
        "hổ", "gấu", "cáo", "sóc", "nai", "hươu", "rùa", "cá", "tôm", "cua", "ốc", "sò", "mực", "ếch",
        "chim", "cò", "khướu", "vẹt", "công", "đại bàng", "cú", "bướm", "ong", "kiến", "dế", "ve", "cam",
        "chanh", "bưởi", "xoài", "ổi", "mít", "na", "nhãn", "vải", "chuối", "dừa", "dứa", "táo", "lê",
        "nho", "mận", "đào", "hồng", "dưa hấu", "sầu riêng", "chôm chôm", "măng cụt", "thanh long",
        "đu đủ", "khế", "me", "sấu", "vú sữa", "hồng xiêm", "lựu", "phở", "bún", "cơm", "xôi", "chè",
        "bánh chưng", "nem", "chả", "canh", "cháo", "tre", "trúc", "sen", "súng", "mai", "lan", "cúc",
        "huệ", "hướng dương", "gạo", "phượng", "xoan", "si", "thông", "liễu", "lúa", "ngô", "khoai", "sắn",
        "đậu", "mây", "gió", "mưa", "nắng", "sương", "tuyết", "sấm", "cầu vồng", "trăng", "sao",
        "mặt trời", "núi", "đồi", "sông", "suối", "biển", "hồ", "đảo", "rừng", "đồng", "thác", "hang",
        "cát", "đá", "Hà Nội", "Huế", "Đà Nẵng", "Sài Gòn", "Cần Thơ", "Hải Phòng", "Nha Trang", "Đà Lạt",
        "Vũng Tàu", "Hạ Long", "Sa Pa", "Hội An", "Phú Quốc", "Quy Nhơn", "Vinh", "Nam Định", "Thái Bình",
        "Ninh Bình", "Lạng Sơn", "Cao Bằng", "Hà Giang", "Điện Biên", "Lào Cai", "Yên Bái", "Tây Ninh",
        "Bến Tre", "Cà Mau", "Bạc Liêu", "Sóc Trăng", "An Giang", "Kiên Giang", "Long An", "Đồng Tháp",
        "Gia Lai", "Kon Tum", "Đắk Lắk", "Phan Thiết", "Quảng Ninh", "Thanh Hóa", "Nghệ An", "bàn", "ghế",
        "cối xay", "nhà", "sân", "vườn", "ao", "giếng", "bếp", "nồi", "chảo", "bát", "đũa", "thìa", "cốc",
        "ấm", "chén", "quạt", "đèn", "gương", "lược", "nón", "áo", "khăn", "giày", "dép", "túi", "sách",
        "vở", "bút", "thước", "cặp", "bảng", "trống", "chiêng", "sáo trúc", "đàn", "diều", "bóng",
        "xe đạp", "thuyền", "cầu", "chợ", "đình", "chùa", "tháp", "cổng", "làng", "phố", "bến tàu", "đỏ",
        "xanh", "vàng", "tím", "trắng", "ngà", "nâu", "bạc", "quan họ", "chèo", "tuồng", "cải lương",
        "ca trù", "áo dài", "nón lá", "đèn lồng", "múa rối", "đàn bầu", "xuân", "thu", "Tết", "pháo hoa",
        "lì xì", "kim", "chỉ", "kéo", "búa", "đinh", "cuốc", "xẻng", "cày", "liềm", "nia", "nong", "rổ",
        "gùi", "ngọc", "tem", "thư", "đồng hồ", "la bàn", "bản đồ"
    };
}
