/*
 * Six ordered stages, S0 to S5; getEntries returns the entry list built once.
 */
package vn.talrilio.app.data;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum Stage {
	S0,
	S1,
	S2,
	S3,
	S4,
	S5;

	private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

	public static EnumEntries getEntries() {
		return ENTRIES;
	}
}
