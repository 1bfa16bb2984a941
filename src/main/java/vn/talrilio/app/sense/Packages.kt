/* Package name → label maps for known apps. */
package vn.talrilio.app.sense

/** Messaging apps → channel label. */
val MESSAGING_APPS: Map<String, String> = mapOf(
    "com.zing.zalo" to "zalo",
    "com.facebook.orca" to "messenger",
    "org.telegram.messenger" to "telegram",
    "org.thunderdog.challegram" to "telegram",
    "com.google.android.apps.messaging" to "sms",
    "com.samsung.android.messaging" to "sms",
    "com.android.mms" to "sms",
    "com.android.messaging" to "sms"
)

/** Apps that can place internet calls → display name. */
val OTT_CALL_APPS: Map<String, String> = mapOf(
    "com.zing.zalo" to "Zalo",
    "com.facebook.orca" to "Messenger",
    "org.telegram.messenger" to "Telegram",
    "org.thunderdog.challegram" to "Telegram",
    "com.whatsapp" to "WhatsApp",
    "com.whatsapp.w4b" to "WhatsApp Business"
)

/** Remote-control apps → display name. */
val REMOTE_CONTROL_APPS: Map<String, String> = mapOf(
    "com.teamviewer.quicksupport.market" to "TeamViewer QuickSupport",
    "com.teamviewer.host.market" to "TeamViewer Host",
    "com.teamviewer.teamviewer.market.mobile" to "TeamViewer",
    "com.anydesk.anydeskandroid" to "AnyDesk",
    "com.sand.airdroid" to "AirDroid",
    "com.sand.airsos" to "AirDroid Remote Support",
    "com.sand.airdroidbiz" to "AirDroid Business",
    "com.zoho.assist.agent" to "Zoho Assist",
    "com.splashtop.sos" to "Splashtop SOS",
    "com.splashtop.streamer.csrs" to "Splashtop Streamer",
    "com.carriez.flutter_hbb" to "RustDesk"
)

/**
 * Bank and e-wallet apps → display name.
 */
val BANK_APPS: Map<String, String> = mapOf(
    "com.VCB" to "Vietcombank",
    "com.vietinbank.ipay" to "VietinBank iPay",
    "com.vnpay.bidv" to "BIDV SmartBanking",
    "com.vnpay.Agribank3g" to "Agribank E-Mobile Banking",
    "vn.com.techcombank.bb.app" to "Techcombank",
    "com.mbmobile" to "MB Bank",
    "com.vnpay.vpbankonline" to "VPBank NEO",
    "mobile.acb.com.vn" to "ACB ONE",
    "com.tpb.mb.gprsandroid" to "TPBank Mobile",
    "com.sacombank.ewallet" to "Sacombank Pay",
    "com.vib.myvib2" to "MyVIB",
    "com.vnpay.hdbank" to "HDBank",
    "vn.com.ocb.awe" to "OCB OMNI",
    "vn.com.msb.smartBanking" to "MSB mBank",
    "vn.shb.saha.mbanking" to "SHB SAHA",
    "vn.com.lpb.lienviet24h" to "LPBank",
    // Neobanks and e-wallets:
    "xyz.be.cake" to "Cake",
    "io.lifestyle.plus" to "Timo",
    "com.mservice.momotransfer" to "MoMo",
    "vn.com.vng.zalopay" to "ZaloPay"
)

/**
 * Official app stores → display name.
 */
val OFFICIAL_STORES: Map<String, String> = mapOf(
    "com.android.vending" to "CH Play",
    "com.sec.android.app.samsungapps" to "Galaxy Store",
    "com.xiaomi.market" to "Xiaomi GetApps",
    "com.xiaomi.mipicks" to "Xiaomi GetApps",
    "com.heytap.market" to "OPPO App Market",
    "com.oppo.market" to "OPPO App Market",
    "com.bbk.appstore" to "vivo App Store",
    "com.huawei.appmarket" to "Huawei AppGallery"
)
