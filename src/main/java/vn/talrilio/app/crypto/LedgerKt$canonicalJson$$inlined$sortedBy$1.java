/*
 * Supplies comparators for sorting pairs, members, risk events, alerts and proposals. Each
 * instance compares one kind of element, chosen by the integer given to its constructor, and casts
 * both arguments to that kind.
 */
package vn.talrilio.app.crypto;

import java.util.Comparator;

import kotlin.ExceptionsKt;
import kotlin.Pair;

import vn.talrilio.app.data.Alert;
import vn.talrilio.app.data.Member;
import vn.talrilio.app.data.Proposal;
import vn.talrilio.app.data.ProposalStatus;
import vn.talrilio.app.data.RiskEvent;

// Several sortedBy comparators share this class; the class id picks the sort key.
public final class LedgerKt$canonicalJson$$inlined$sortedBy$1 implements Comparator {
    /**
     * Set once at construction, so every call on one instance uses the same key; ids 1 and 4 both
     * order members by created_at.
     */
    public final int $r8$classId;

    public LedgerKt$canonicalJson$$inlined$sortedBy$1(int i) {
        this.$r8$classId = i;
    }

    @Override
    public final int compare(Object left, Object right) {
        switch (this.$r8$classId) {
            case 0:
                return ExceptionsKt.compareValues((String) ((Pair) left).first, (String) ((Pair) right).first);
            case 1:
                return ExceptionsKt.compareValues(((Member) left).created_at, ((Member) right).created_at);
            case 2:
                return ExceptionsKt.compareValues(((RiskEvent) left).created_at, ((RiskEvent) right).created_at);
            case 3:
                // Highest alert level first.
                return ExceptionsKt.compareValues(((Alert) right).level, ((Alert) left).level);
            case 4:
                return ExceptionsKt.compareValues(((Member) left).created_at, ((Member) right).created_at);
            // Any id other than 0 to 4 lands here. Booleans sort false before true, so swapping
            // the arguments puts open first: left open and right not gives compareValues(false,
            // true) < 0.
            default:
                // Open proposals first.
                return ExceptionsKt.compareValues(((Proposal) right).status == ProposalStatus.open, ((Proposal) left).status == ProposalStatus.open);
        }
    }
}
