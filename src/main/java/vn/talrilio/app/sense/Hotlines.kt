/*
 * Keeps a fixed table of official bank, e-wallet, telco and government hotlines and matches
 * incoming numbers against it. Each entry stores the number as published. HOTLINE_BY_KEY is built
 * on first access by passing every stored number through dialKey. A lookup must pass the incoming
 * number through dialKey as well, so both sides share one normal form. Because associateBy keeps
 * the last entry for a repeated key, two entries that normalize to the same string would leave
 * only the later one reachable.
 */
package vn.talrilio.app.sense

/**
 * Hotline **chính thức** của ngân hàng/ví/telco, để đối sánh với số gọi đến.
 * Mỗi số lưu DẠNG GỐC rồi quy về `0...` qua `dialKey` lúc khớp; mỗi dòng kèm nguồn tra tay được.
 */
val OFFICIAL_HOTLINES: List<Hotline> = listOf(
    // ── Ngân hàng ──
    Hotline("1900545413", "Vietcombank", "vnba.org.vn/vi/canh-bao-lua-dao-gia-mao-tin-nhan-vietcombank-4611.htm", false),
    Hotline("18001565", "Vietcombank (khách hàng ưu tiên)", "dienmayxanh.com/kinh-nghiem-hay/so-tong-dai-vietcombank-1585204", false),
    Hotline("1900558868", "VietinBank", "chogia.vn/tong-dai-ngan-hang-vietinbank-17266 (trang tổng hợp)", false),
    Hotline("19009247",   "BIDV", "bidv.com.vn/en/ca-nhan/lien-he", true),
    Hotline("02422200588", "BIDV", "bidv.com.vn/en/ca-nhan/lien-he", true),
    Hotline("1900558818", "Agribank", "vnba.org.vn/vi/agribank-canh-bao-gia-mao-nhan-vien-ngan-hang-2233.htm", false),
    Hotline("1800588822", "Techcombank", "techcombank.com/en/lien-he", true),
    Hotline("1900545426", "MB", "vnba.org.vn/vi/mb-canh-bao-thu-doan-gia-danh-ngan-hang-chiem-doat-tai-san-4692.htm", false),
    Hotline("02437674050", "MB", "vnba.org.vn/vi/mb-canh-bao-thu-doan-gia-danh-ngan-hang-chiem-doat-tai-san-4692.htm", false),
    Hotline("1900545415", "VPBank", "vpbank.com.vn/tin-tuc/tin-vpbank/2020/thong-bao-cac-so-dien-thoai-chinh-thuc-tong-dai-vpbank", true),
    Hotline("1800545415", "VPBank (khách hàng ưu tiên)", "vpbank.com.vn/tin-tuc/tin-vpbank/2020/thong-bao-cac-so-dien-thoai-chinh-thuc-tong-dai-vpbank", true),
    Hotline("1900545486", "ACB", "webgia.com/ty-gia/acb (trang tổng hợp)", false),
    Hotline("02838247247", "ACB", "cellphones.com.vn/sforum/tong-dai-acb (trang tổng hợp)", false),
    Hotline("1900585885", "TPBank", "tpb.vn (thông báo điều chỉnh phí SMS Banking)", true),
    Hotline("19006036", "TPBank", "tpb.vn (thông báo điều chỉnh phí SMS Banking)", true),
    Hotline("1800585888", "Sacombank", "sacombank.com.vn/en/home/news/sacombank-news/Sacombank-stops-using-Hotline-1900-5555-88-from-01-05-2023.html", true),
    Hotline("19002200", "VIB", "vib.com.vn/vn/tin-tuc/khac/thong-bao-dieu-chinh-so-dien-thoai-hotline-tong-dai-dvkh", true),
    Hotline("18008195", "VIB (Diamond)", "vib.com.vn/vn/tin-tuc/khac/thong-bao-dieu-chinh-so-dien-thoai-hotline-tong-dai-dvkh", true),
    Hotline("18008180", "VIB (số cũ)", "vib.com.vn/vn/tin-tuc/khac/thong-bao-dieu-chinh-so-dien-thoai-hotline-tong-dai-dvkh", true),
    Hotline("19006060", "HDBank", "cdn.hdbank.com.vn (thể lệ khuyến mãi 2025: \"Hotline (24/7) 19006060\")", true),
    Hotline("18006678", "OCB", "ocb.com.vn/en/customer-services", true),
    Hotline("1800599999", "MSB", "msb.com.vn (?p=18337, bài 14/03/2026)", true),
    Hotline("19006083", "MSB (số 2022)", "vnba.org.vn/vi/msb-trien-khai-kenh-contact-center-moi-cho-khach-hang-ca-nhan-4657.htm", false),
    Hotline("*6688", "SHB", "shb.com.vn/easier-dialing-with-shbs-new-hotline-6688", true),
    Hotline("1800588856", "SHB (số 2020)", "shb.com.vn/?p=22891 (thông báo năm 2020)", false),
    Hotline("1800577758", "LPBank", "webgia.com/ty-gia/lpbank (trang tổng hợp)", false),
    Hotline("1900636686", "Cake by VPBank", "static.cake.vn (thể lệ khuyến mãi 12/2023)", true),
    Hotline("18006788", "Timo", "apps.apple.com/app/id1521230347 (trang ứng dụng)", false),
    // ── Ví điện tử ──
    Hotline("1900545441", "MoMo", "momo.vn/hoi-dap/cach-lien-he-voi-momo", true),
    Hotline("1900545436", "ZaloPay", "cellphones.com.vn/sforum/tong-dai-zalopay (trang tổng hợp)", false),
    // ── Telco ──
    Hotline("18008098", "Viettel", "quantrimang.com (trang tổng hợp)", false),
    Hotline("198", "Viettel", "quantrimang.com (trang tổng hợp)", false),
    Hotline("18001091", "VinaPhone", "dienmayxanh.com/kinh-nghiem-hay/tong-dai-vinaphone-vnpt-1585254", false),
    Hotline("18001090", "MobiFone", "fptshop.com.vn/tin-tuc/thu-thuat/tong-dai-mobiphone-159523", false),
    Hotline("9090", "MobiFone", "fptshop.com.vn/tin-tuc/thu-thuat/tong-dai-mobiphone-159523", false),
    // ── Chính phủ ──
    Hotline("156", "Tổng đài phản ánh cuộc gọi lừa đảo", "vneconomy.vn/156-kenh-moi-de-phan-anh-cac-cuoc-goi-lua-dao-de-doa.htm", false),
)

/** DÒ CỨNG: chuỗi quy-về-`0...` (qua `dialKey`) → hotline chính thức. */
val HOTLINE_BY_KEY: Map<String, Hotline> by lazy { OFFICIAL_HOTLINES.associateBy { dialKey(it.number) } }

/**
 * Đưa số gọi đến về dạng không có tiền tố quốc tế, để khớp bất kể gọi kiểu nào: `0xxx`, `+84xxx`,
 * hay có khoảng trắng/gạch ngang. Chỉ giữ chữ số 0–9, `*` và `+`.
 * VN là `+84`/`0` — một hotline có thể gọi cả 2 vế.
 */
fun dialKey(s: String): String {
    // Drops every character except digits, '*' and '+', so spaces, dashes, dots, brackets and
    // letters disappear: "+84 (24) 2220-0588" becomes "+842422200588".
    val d = s.filter { it in '0'..'9' || it == '*' || it == '+' }
    // Only a leading +84 is rewritten. An 84 prefix without the plus, or a +84 later in the
    // string, is left as is, so "842422200588" does not match "02422200588". In the other branch
    // every remaining plus is removed, so "+1800588822" becomes "1800588822", and short codes such
    // as "*6688" or "198" pass through unchanged.
    return when {
        // Swaps the three characters +84 for a single 0: "+842422200588" becomes "02422200588",
        // the same key the stored "02422200588" gives.
        d.startsWith("+84") -> "0" + d.drop(3)   // +84xxx → 0xxx
        else -> d.replace("+", "")               // +xxx → xxx
    }
}
