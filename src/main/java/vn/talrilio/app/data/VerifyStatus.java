/*
 * Four verification states, starting at pending; getEntries hands back the entry list cached once.
 */
package vn.talrilio.app.data;

import kotlin.UnsignedKt;
import kotlin.enums.EnumEntries;

public enum VerifyStatus {
	pending,
	confirmed,
	denied,
	expired;

	private static final EnumEntries $ENTRIES = UnsignedKt.enumEntries(values());

	public static EnumEntries getEntries() {
		return $ENTRIES;
	}
}
