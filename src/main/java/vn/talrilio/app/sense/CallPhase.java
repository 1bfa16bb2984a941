/*
 * Three-valued enum of phone-line states, with getEntries returning a list built once from
 * values().
 */
package vn.talrilio.app.sense;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Coarse state of the phone line: idle, ringing or off-hook.
 */
public enum CallPhase {
  IDLE,
  RINGING,
  OFFHOOK;

  private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries getEntries() {
    return ENTRIES;
  }
}
