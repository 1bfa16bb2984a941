/*
 * Immutable value record for one hotline entry. Equality and hashing cover all four fields, so two
 * entries with the same number but a different org, source or verified flag are distinct.
 */
package vn.talrilio.app.sense;

/**
 * A hotline number, the organisation it belongs to, where it came from and whether it is verified.
 */
public final class Hotline {
	public final String number;
	public final String org;
	public final String source;
	public final boolean verified;

	public Hotline(
		String number,
		String org,
		String source,
		boolean verified
	) {
		this.number = number;
		this.org = org;
		this.source = source;
		this.verified = verified;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Hotline)) {
			return false;
		}
		Hotline other = (Hotline) o;
		return number.equals(other.number) && org.equals(other.org) && source.equals(other.source)
				&& verified == other.verified;
	}

	/**
	 * Hash combines the field hashes in declaration order with multiplier 31, using the same
	 * fields equals compares; a null string field makes both hashCode and equals throw.
	 */
	@Override
	public int hashCode() {
		int result = number.hashCode();
		result = result * 31 + org.hashCode();
		result = result * 31 + source.hashCode();
		return result * 31 + Boolean.hashCode(verified);
	}

	@Override
	public String toString() {
		return "Hotline(number=" + number + ", org=" + org + ", source=" + source + ", verified=" + verified
				+ ")";
	}
}
