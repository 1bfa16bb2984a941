/*
 * Four-valued enum for the call status seen in the foreground app, where UNSURE covers undecided
 * cases; getEntries returns a list built once from values().
 */
package vn.talrilio.app.sense;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Whether the foreground app shows a call in progress.
 */
public enum OttCallState {
  /** No call. */
  NOT_CALL,
  /** The call has not been picked up yet. */
  RINGING,
  /** A call is in progress. */
  CONNECTED,
  /** Could not tell. */
  UNSURE;

  private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries getEntries() {
    return ENTRIES;
  }
}
