package vn.talrilio.app.sense;

import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;

/** Package name → label maps for known apps. */
public abstract class KnownApps {
	/** Messaging apps → channel label. */
	public static final Map<String, String> MESSAGING_APPS = MapsKt.mapOf(
		new Pair("com.zing.zalo", "zalo"),
		new Pair("com.facebook.orca", "messenger"),
		new Pair("org.telegram.messenger", "telegram"),
		new Pair("org.thunderdog.challegram", "telegram"),
		new Pair("com.google.android.apps.messaging", "sms"),
		new Pair("com.samsung.android.messaging", "sms"),
		new Pair("com.android.mms", "sms"),
		new Pair("com.android.messaging", "sms")
	);

   /** Apps that can place internet calls → display name. */
	public static final Map<String, String> OTT_CALL_APPS = MapsKt.mapOf(
		new Pair("com.zing.zalo", "Zalo"),
		new Pair("com.facebook.orca", "Messenger"),
		new Pair("org.telegram.messenger", "Telegram"),
		new Pair("org.thunderdog.challegram", "Telegram"),
		new Pair("com.whatsapp", "WhatsApp"),
		new Pair("com.whatsapp.w4b", "WhatsApp Business")
	);

	/** Remote-control apps → display name. */
	public static final Map<String, String> REMOTE_CONTROL_APPS = MapsKt.mapOf(
		new Pair("com.teamviewer.quicksupport.market", "TeamViewer QuickSupport"),
		new Pair("com.teamviewer.host.market", "TeamViewer Host"),
		new Pair("com.teamviewer.teamviewer.market.mobile", "TeamViewer"),
		new Pair("com.anydesk.anydeskandroid", "AnyDesk"),
		new Pair("com.sand.airdroid", "AirDroid"),
		new Pair("com.sand.airsos", "AirDroid Remote Support"),
		new Pair("com.sand.airdroidbiz", "AirDroid Business"),
		new Pair("com.zoho.assist.agent", "Zoho Assist"),
		new Pair("com.splashtop.sos", "Splashtop SOS"),
		new Pair("com.splashtop.streamer.csrs", "Splashtop Streamer"),
		new Pair("com.carriez.flutter_hbb", "RustDesk")
	);

	/**
	 * Bank and e-wallet apps → display name.
	 */
	public static final Map<String, String> BANK_APPS = MapsKt.mapOf(
		new Pair("com.VCB", "Vietcombank"),
		new Pair("com.vietinbank.ipay", "VietinBank iPay"),
		new Pair("com.vnpay.bidv", "BIDV SmartBanking"),
		new Pair("com.vnpay.Agribank3g", "Agribank E-Mobile Banking"),
		new Pair("vn.com.techcombank.bb.app", "Techcombank"),
		new Pair("com.mbmobile", "MB Bank"),
		new Pair("com.vnpay.vpbankonline", "VPBank NEO"),
		new Pair("mobile.acb.com.vn", "ACB ONE"),
		new Pair("com.tpb.mb.gprsandroid", "TPBank Mobile"),
		new Pair("com.sacombank.ewallet", "Sacombank Pay"),
		new Pair("com.vib.myvib2", "MyVIB"),
		new Pair("com.vnpay.hdbank", "HDBank"),
		new Pair("vn.com.ocb.awe", "OCB OMNI"),
		new Pair("vn.com.msb.smartBanking", "MSB mBank"),
		new Pair("vn.shb.saha.mbanking", "SHB SAHA"),
		new Pair("vn.com.lpb.lienviet24h", "LPBank"),
		// Neobanks and e-wallets:
		new Pair("xyz.be.cake", "Cake"),
		new Pair("io.lifestyle.plus", "Timo"),
		new Pair("com.mservice.momotransfer", "MoMo"),
		new Pair("vn.com.vng.zalopay", "ZaloPay")
	);

	/**
	 * Official app stores → display name.
	 */
	public static final Map<String, String> OFFICIAL_STORES = MapsKt.mapOf(
		new Pair("com.android.vending", "CH Play"),
		new Pair("com.sec.android.app.samsungapps", "Galaxy Store"),
		new Pair("com.xiaomi.market", "Xiaomi GetApps"),
		new Pair("com.xiaomi.mipicks", "Xiaomi GetApps"),
		new Pair("com.heytap.market", "OPPO App Market"),
		new Pair("com.oppo.market", "OPPO App Market"),
		new Pair("com.bbk.appstore", "vivo App Store"),
		new Pair("com.huawei.appmarket", "Huawei AppGallery")
	);
}
