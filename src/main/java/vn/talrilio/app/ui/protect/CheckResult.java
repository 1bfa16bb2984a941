/*
 * Holds the outcome of one check as an immutable value: the stage, the tactics list, the action
 * and explain strings, the abstain flag, an integer risk, the by string and a boxed latency in
 * milliseconds. Equality, hashing and the text form all cover the same eight fields in the same
 * order, so two results built from equal parts compare and hash alike.
 */
package vn.talrilio.app.ui.protect;

import java.util.AbstractList;

import vn.talrilio.app.data.Stage;

public final class CheckResult {
    public final Stage stage;
    public final AbstractList tactics;
    public final String action;
    public final String explain;
    public final boolean abstain;
    public final int risk;
    public final String by;
    public final Long latencyMs;

    /**
     * References are stored as given, so if the tactics list is later changed by its owner, this
     * result's equality and hash change with it.
     */
    public CheckResult(Stage stage, AbstractList tactics, String action, String explain, boolean abstain, int risk, String by, Long latencyMs) {
        this.stage = stage;
        this.tactics = tactics;
        this.action = action;
        this.explain = explain;
        this.abstain = abstain;
        this.risk = risk;
        this.by = by;
        this.latencyMs = latencyMs;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CheckResult)) {
            return false;
        }
        CheckResult checkResult = (CheckResult) obj;
        // stage is compared by reference with ==, while tactics and the strings use equals, so the
        // order of items in tactics matters.
        return this.stage == checkResult.stage && this.tactics.equals(checkResult.tactics) && this.action.equals(checkResult.action) && this.explain.equals(checkResult.explain) && this.abstain == checkResult.abstain && this.risk == checkResult.risk && this.by.equals(checkResult.by) && this.latencyMs.equals(checkResult.latencyMs);
    }

    public final int hashCode() {
        int stageHash = this.stage.hashCode() * 31;
        int partial = ((((this.tactics.hashCode() + stageHash) * 31 + this.action.hashCode()) * 31 + this.explain.hashCode()) * 31 + Boolean.hashCode(this.abstain)) * 31;
        int result = ((partial + this.risk) * 31 + this.by.hashCode()) * 31;
        // latencyMs is added last without a further multiply by 31, which ends the fold that
        // starts from stage's hash times 31.
        return this.latencyMs.hashCode() + result;
    }

    public final String toString() {
        return "CheckResult(stage=" + this.stage + ", tactics=" + this.tactics + ", action=" + this.action + ", explain=" + this.explain + ", abstain=" + this.abstain + ", risk=" + this.risk + ", by=" + this.by + ", latencyMs=" + this.latencyMs + ')';
    }
}
