/*
 * Five presence states; entries are cached once in ENTRIES, and getEntries returns that same
 * list.
 */
package vn.talrilio.app.data;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum PresenceStatus {
	online,
	offline,
	busy,
	sleeping,
	driving;

	private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

	public static EnumEntries getEntries() {
		return ENTRIES;
	}
}
