/*
 * Immutable value holding a words Pair, a step number and a seconds_left count; equals and
 * hashCode both use all three fields, so two codes match only when words, step and seconds_left
 * all agree.
 */
package vn.talrilio.app.crypto;

import kotlin.Pair;

public final class PassphraseCode {
    public final Pair<String, String> words;
    public final long step;
    public final int seconds_left;

    public PassphraseCode(Pair<String, String> words, long step, int secondsLeft) {
        this.words = words;
        this.step = step;
        this.seconds_left = secondsLeft;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PassphraseCode)) {
            return false;
        }
        PassphraseCode passphraseCode = (PassphraseCode) obj;
        if (!this.words.equals(passphraseCode.words) || this.step != passphraseCode.step || this.seconds_left != passphraseCode.seconds_left) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Mixes the hash of words, then step, then seconds_left, with 31 as the multiplier, so
        // equal instances get equal hashes.
        return Integer.hashCode(this.seconds_left) + (Long.hashCode(this.step) + this.words.hashCode() * 31) * 31;
    }

    @Override
    public final String toString() {
        return "PassphraseCode(words=" + this.words + ", step=" + this.step + ", seconds_left=" + this.seconds_left + ")";
    }
}
