/*
 * Four trust states, from normal to recovered; getEntries returns the list cached from values().
 */
package vn.talrilio.app.data;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum TrustState {
	normal,
	suspect,
	quarantined,
	recovered;

	private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

	public static EnumEntries getEntries() {
		return ENTRIES;
	}
}
