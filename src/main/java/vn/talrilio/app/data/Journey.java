/*
 * Immutable record of one journey for a member: its stage, a p_irreversible value, a status
 * string, a simulated flag, and start and update times. Equality, hashing and toString all cover
 * every field in declaration order.
 */
package vn.talrilio.app.data;

import java.util.Objects;

public final class Journey {
    public final String id;
    public final String member_id;
    public final String title_vi;
    public final Stage stage;
    public final double p_irreversible;
    /**
     * A plain String rather than an enum, so any value is accepted and equals compares it by exact
     * text.
     */
    public final String status;
    public final boolean simulated;
    public final String started_at;
    public final String updated_at;

    public Journey(String id, String memberId, String titleVi, Stage stage, double pIrreversible, String status, boolean simulated, String startedAt, String updatedAt) {
        this.id = id;
        this.member_id = memberId;
        this.title_vi = titleVi;
        this.stage = stage;
        this.p_irreversible = pIrreversible;
        this.status = status;
        this.simulated = simulated;
        this.started_at = startedAt;
        this.updated_at = updatedAt;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Journey)) {
            return false;
        }
        Journey journey = (Journey) obj;
        // stage is compared by identity, the strings by equals, and p_irreversible with
        // Double.compare, which unlike == treats NaN as equal to NaN and 0.0 as different from
        // -0.0. For example, two journeys that differ only in 0.0 versus -0.0 are not equal.
        if (!this.id.equals(journey.id) || !this.member_id.equals(journey.member_id) || !this.title_vi.equals(journey.title_vi) || this.stage != journey.stage || Double.compare(this.p_irreversible, journey.p_irreversible) != 0 || !this.status.equals(journey.status) || this.simulated != journey.simulated || !this.started_at.equals(journey.started_at) || !this.updated_at.equals(journey.updated_at)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Builds the hash field by field in the order equals checks them, multiplying by 31
        // between steps. Double.hashCode follows the same bit-level rule as Double.compare, so
        // equal journeys hash alike.
        return Objects.hash(this.id, this.member_id, this.title_vi, this.stage, this.p_irreversible, this.status, this.simulated, this.started_at, this.updated_at);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Journey(id=");
        sb.append(this.id);
        sb.append(", member_id=");
        sb.append(this.member_id);
        sb.append(", title_vi=");
        sb.append(this.title_vi);
        sb.append(", stage=");
        sb.append(this.stage);
        sb.append(", p_irreversible=");
        sb.append(this.p_irreversible);
        sb.append(", status=");
        sb.append(this.status);
        sb.append(", simulated=");
        sb.append(this.simulated);
        sb.append(", started_at=");
        sb.append(this.started_at);
        sb.append(", updated_at=");
        return sb.append(this.updated_at).append(")").toString();
    }
}
