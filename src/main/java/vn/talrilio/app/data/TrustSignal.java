/*
 * Immutable value record of one trust signal tied to a member: id, kind, an integer weight,
 * detail_vi text, created_at, a risk level and the signal code. Two signals are equal only when
 * all eight fields match, and hashCode folds in the same eight fields, so equal signals hash alike.
 */
package vn.talrilio.app.data;

import java.util.Objects;

public final class TrustSignal {

	public final String created_at;
	public final String detail_vi;
	public final String id;
	public final String kind;
	public final String member_id;
	public final int weight;
	/** 0 to 4; 1 is a warning, 3 and 4 are serious. */
	public final int risk_level;
	/** The signal code, such as unknown_device. */
	public final String signal;


	public TrustSignal(String id, String member_id, String kind, int weight, String detail_vi, String created_at) {
		this(id, member_id, kind, weight, detail_vi, created_at, 0, kind);
	}

	public TrustSignal(String id, String member_id, String kind, int weight, String detail_vi, String created_at, int risk_level, String signal) {
		this.risk_level = risk_level;
		this.signal = signal;
		this.id = id;
		this.member_id = member_id;
		this.kind = kind;
		this.weight = weight;
		this.detail_vi = detail_vi;
		this.created_at = created_at;
	}

	@Override
	public final boolean equals(Object obj) {
		TrustSignal trustSignal;
		if (this == obj) {
			return true;
		}
		// Every string field is dereferenced with equals and no null check, so all five must be
		// non-null; weight is compared as a plain int.
		return (obj instanceof TrustSignal) && this.id.equals((trustSignal = (TrustSignal) obj).id) && this.member_id.equals(trustSignal.member_id) && this.kind.equals(trustSignal.kind) && this.weight == trustSignal.weight && this.detail_vi.equals(trustSignal.detail_vi) && this.created_at.equals(trustSignal.created_at) && this.risk_level == trustSignal.risk_level && this.signal.equals(trustSignal.signal);
	}

	@Override
	public final int hashCode() {
		// Fields enter in constructor order, id first and created_at added last, with 31 as the
		// multiplier between steps.
		return Objects.hash(this.id, this.member_id, this.kind, this.weight, this.detail_vi, this.created_at, this.risk_level, this.signal);
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder("TrustSignal(id=").append(this.id).append(", member_id=").append(this.member_id).append(", kind=");
		builder.append(this.kind).append(", weight=").append(this.weight).append(", detail_vi=");
		return builder.append(this.detail_vi).append(", created_at=").append(this.created_at).append(")").toString();
	}

}
