/*
 * Three alert levels; declaration order makes L1 lowest and L3 highest under compareTo.
 */
package vn.talrilio.app.data;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum AlertLevel {
    L1,
    L2,
    L3;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
