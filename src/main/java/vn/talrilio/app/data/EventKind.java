/*
 * Five event kinds; getEntries returns the same list on every call, built once from values().
 */
package vn.talrilio.app.data;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum EventKind {
    message,
    call,
    install,
    gate,
    user_report;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
