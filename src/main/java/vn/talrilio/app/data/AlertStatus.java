/*
 * Five alert states; getEntries returns one list built from values() when the class loads.
 */
package vn.talrilio.app.data;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum AlertStatus {
    open,
    claimed,
    resolved_safe,
    resolved_scam,
    expired;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
