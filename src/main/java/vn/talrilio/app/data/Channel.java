/*
 * Eight channel constants; CHANNEL_VI in Models.kt holds a display label keyed by each one, so a new
 * constant also needs a label there.
 */
package vn.talrilio.app.data;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum Channel {
    sms,
    zalo,
    messenger,
    telegram,
    call,
    app_install,
    link,
    system;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
