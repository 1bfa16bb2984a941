/*
 * Eight tactic labels used as named constants; getEntries returns one entry list built at class
 * load.
 */
package vn.talrilio.app.data;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum Tactic {
	uy_quyen,
	khan_cap,
	giu_bi_mat,
	de_doa,
	du_loi,
	gia_danh_nguoi_than,
	chuyen_kenh,
	tao_long_tin;

	private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

	public static EnumEntries getEntries() {
		return ENTRIES;
	}
}
