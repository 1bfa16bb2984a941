/*
 * Value pair naming a member within a circle; equality and hashing use both ids, and toString
 * labels it as Target.
 */
package vn.talrilio.app.sense;

/** A member within a circle. */
public final class SenseConfig$Target {
	public final String circleId;
	public final String memberId;

	public SenseConfig$Target(String circleId, String memberId) {
		this.circleId = circleId;
		this.memberId = memberId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof SenseConfig$Target)) {
			return false;
		}
		SenseConfig$Target other = (SenseConfig$Target) o;
		return circleId.equals(other.circleId) && memberId.equals(other.memberId);
	}

	@Override
	public int hashCode() {
		// Hash is circleId's hash times 31 plus memberId's, e.g. hashes 2 and 5 give 67; both ids
		// must be non-null.
		return circleId.hashCode() * 31 + memberId.hashCode();
	}

	@Override
	public String toString() {
		return "Target(circleId=" + circleId + ", memberId=" + memberId + ")";
	}
}
