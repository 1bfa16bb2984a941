/*
 * Immutable ledger record holding a sequence number, the owning circle id, the previous and own
 * hash strings, an entry type, a payload map and a creation time. It stores the hashes as given
 * and never computes or checks them; equality, hashing and toString cover every field.
 */
package vn.talrilio.app.data;

import java.util.Objects;

import java.util.Map;

public final class LedgerEntry {
    public final int seq;
    public final String circle_id;
    public final String prev_hash;
    public final String entry_type;
    /**
     * Compared with Map.equals and hashed with Map.hashCode, both of which ignore entry order, so
     * two entries whose payloads have the same key-value pairs in different orders are equal.
     */
    public final Map payload;
    public final String created_at;
    public final String hash;

    public LedgerEntry(int seq, String circleId, String prevHash, String entryType, Map payload, String createdAt, String hash) {
        this.seq = seq;
        this.circle_id = circleId;
        this.prev_hash = prevHash;
        this.entry_type = entryType;
        this.payload = payload;
        this.created_at = createdAt;
        this.hash = hash;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LedgerEntry)) {
            return false;
        }
        LedgerEntry ledgerEntry = (LedgerEntry) obj;
        // Every field must match, including both hashes; two entries with identical content but a
        // different hash string are unequal.
        if (this.seq != ledgerEntry.seq || !this.circle_id.equals(ledgerEntry.circle_id) || !this.prev_hash.equals(ledgerEntry.prev_hash) || !this.entry_type.equals(ledgerEntry.entry_type) || !this.payload.equals(ledgerEntry.payload) || !this.created_at.equals(ledgerEntry.created_at) || !this.hash.equals(ledgerEntry.hash)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Follows the field order of equals and folds in the payload's order-independent map hash,
        // so equal entries get equal hashes.
        return Objects.hash(this.seq, this.circle_id, this.prev_hash, this.entry_type, this.payload, this.created_at, this.hash);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("LedgerEntry(seq=");
        sb.append(this.seq);
        sb.append(", circle_id=");
        sb.append(this.circle_id);
        sb.append(", prev_hash=");
        sb.append(this.prev_hash);
        sb.append(", entry_type=");
        sb.append(this.entry_type);
        sb.append(", payload=");
        sb.append(this.payload);
        sb.append(", created_at=");
        sb.append(this.created_at);
        sb.append(", hash=");
        return sb.append(this.hash).append(")").toString();
    }
}
