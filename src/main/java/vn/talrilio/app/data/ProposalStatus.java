/*
 * Five proposal outcomes, starting at open; getEntries returns the list cached once from values().
 */
package vn.talrilio.app.data;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum ProposalStatus {
	open,
	approved,
	rejected,
	vetoed,
	expired;

	private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

	public static EnumEntries getEntries() {
		return ENTRIES;
	}
}
