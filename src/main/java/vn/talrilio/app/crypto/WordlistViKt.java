/*
 * Defines a fixed Vietnamese word list of 256 entries: animals, fruit, food, plants, weather,
 * places, household objects, colours, culture and tools.
 */
package vn.talrilio.app.crypto;

import java.util.List;

import kotlin.text.CharsKt;

public abstract class WordlistViKt {
    /**
     * An entry's position is its only numeric identity here, indices 0 to 255, so inserting,
     * removing or reordering shifts the word at every later index. Several entries contain spaces
     * (đại bàng, Hà Nội) and some begin with another entry (đàn and đàn bầu, đèn and đèn lồng), so
     * entries cannot be recovered by splitting space-joined text. Place names keep their capitals
     * and every entry keeps its diacritics, so String.equals matches only the exact form.
     */
    public static final List WORDLIST_VI_V1 = CharsKt.listOf(new String[]{"mèo", "chó", "gà", "vịt", "ngỗng", "trâu", "bò", "ngựa", "dê", "cừu", "heo", "thỏ", "khỉ", "voi", "hổ", "gấu", "cáo", "sóc", "nai", "hươu", "rùa", "cá", "tôm", "cua", "ốc", "sò", "mực", "ếch", "chim", "cò", "khướu", "vẹt", "công", "đại bàng", "cú", "bướm", "ong", "kiến", "dế", "ve", "cam", "chanh", "bưởi", "xoài", "ổi", "mít", "na", "nhãn", "vải", "chuối", "dừa", "dứa", "táo", "lê", "nho", "mận", "đào", "hồng", "dưa hấu", "sầu riêng", "chôm chôm", "măng cụt", "thanh long", "đu đủ", "khế", "me", "sấu", "vú sữa", "hồng xiêm", "lựu", "phở", "bún", "cơm", "xôi", "chè", "bánh chưng", "nem", "chả", "canh", "cháo", "tre", "trúc", "sen", "súng", "mai", "lan", "cúc", "huệ", "hướng dương", "gạo", "phượng", "xoan", "si", "thông", "liễu", "lúa", "ngô", "khoai", "sắn", "đậu", "mây", "gió", "mưa", "nắng", "sương", "tuyết", "sấm", "cầu vồng", "trăng", "sao", "mặt trời", "núi", "đồi", "sông", "suối", "biển", "hồ", "đảo", "rừng", "đồng", "thác", "hang", "cát", "đá", "Hà Nội", "Huế", "Đà Nẵng", "Sài Gòn", "Cần Thơ", "Hải Phòng", "Nha Trang", "Đà Lạt", "Vũng Tàu", "Hạ Long", "Sa Pa", "Hội An", "Phú Quốc", "Quy Nhơn", "Vinh", "Nam Định", "Thái Bình", "Ninh Bình", "Lạng Sơn", "Cao Bằng", "Hà Giang", "Điện Biên", "Lào Cai", "Yên Bái", "Tây Ninh", "Bến Tre", "Cà Mau", "Bạc Liêu", "Sóc Trăng", "An Giang", "Kiên Giang", "Long An", "Đồng Tháp", "Gia Lai", "Kon Tum", "Đắk Lắk", "Phan Thiết", "Quảng Ninh", "Thanh Hóa", "Nghệ An", "bàn", "ghế", "cối xay", "nhà", "sân", "vườn", "ao", "giếng", "bếp", "nồi", "chảo", "bát", "đũa", "thìa", "cốc", "ấm", "chén", "quạt", "đèn", "gương", "lược", "nón", "áo", "khăn", "giày", "dép", "túi", "sách", "vở", "bút", "thước", "cặp", "bảng", "trống", "chiêng", "sáo trúc", "đàn", "diều", "bóng", "xe đạp", "thuyền", "cầu", "chợ", "đình", "chùa", "tháp", "cổng", "làng", "phố", "bến tàu", "đỏ", "xanh", "vàng", "tím", "trắng", "ngà", "nâu", "bạc", "quan họ", "chèo", "tuồng", "cải lương", "ca trù", "áo dài", "nón lá", "đèn lồng", "múa rối", "đàn bầu", "xuân", "thu", "Tết", "pháo hoa", "lì xì", "kim", "chỉ", "kéo", "búa", "đinh", "cuốc", "xẻng", "cày", "liềm", "nia", "nong", "rổ", "gùi", "ngọc", "tem", "thư", "đồng hồ", "la bàn", "bản đồ"});
}
