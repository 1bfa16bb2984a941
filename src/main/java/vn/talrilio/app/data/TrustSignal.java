/*
 * Immutable value record of one trust signal tied to a member: id, kind, an integer weight,
 * detail_vi text and created_at. Two signals are equal only when all six fields match, and
 * hashCode folds in the same six fields, so equal signals hash alike.
 */
package vn.talrilio.app.data;

import androidx.compose.animation.Scale$$ExternalSyntheticOutline0;
import androidx.compose.animation.core.AnimationEndReason$EnumUnboxingLocalUtility;

public final class TrustSignal {

	public final String created_at;
	public final String detail_vi;
	public final String id;
	public final String kind;
	public final String member_id;
	public final int weight;


	public TrustSignal(String id, String member_id, String kind, int weight, String detail_vi, String created_at) {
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
		return (obj instanceof TrustSignal) && this.id.equals((trustSignal = (TrustSignal) obj).id) && this.member_id.equals(trustSignal.member_id) && this.kind.equals(trustSignal.kind) && this.weight == trustSignal.weight && this.detail_vi.equals(trustSignal.detail_vi) && this.created_at.equals(trustSignal.created_at);
	}

	@Override
	public final int hashCode() {
		// Fields enter in constructor order, id first and created_at added last, with 31 as the
		// multiplier between steps.
		return this.created_at.hashCode() + Scale$$ExternalSyntheticOutline0.m(AnimationEndReason$EnumUnboxingLocalUtility.m(this.weight, Scale$$ExternalSyntheticOutline0.m(Scale$$ExternalSyntheticOutline0.m(this.id.hashCode() * 31, 31, this.member_id), 31, this.kind), 31), 31, this.detail_vi);
	}

	@Override
	public final String toString() {
		StringBuilder builder = Alert$$ExternalSyntheticOutline0.m("TrustSignal(id=", this.id, ", member_id=", this.member_id, ", kind=");
		Scale$$ExternalSyntheticOutline0.m(builder, this.kind, ", weight=", this.weight, ", detail_vi=");
		return builder.append(this.detail_vi).append(", created_at=").append(this.created_at).append(")").toString();
	}

}
