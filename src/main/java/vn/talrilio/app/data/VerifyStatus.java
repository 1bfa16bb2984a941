/*
 * Four verification states, starting at pending; getEntries hands back the entry list cached once.
 */
package vn.talrilio.app.data;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum VerifyStatus {
	pending,
	confirmed,
	denied,
	expired;

	private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

	public static EnumEntries getEntries() {
		return ENTRIES;
	}
}
