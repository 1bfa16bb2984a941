/*
 * Immutable result of on-device screen-text analysis, bundling a Stage, a list of tactic codes,
 * the kind of organisation impersonated, the requested action and an abstain flag. Equality,
 * hashing and toString cover all five fields.
 */
package vn.talrilio.app.sense;

import java.util.List;

import vn.talrilio.app.data.Stage;
import vn.talrilio.app.data.Tactic;

/**
 * Result of analysing screen text on the device.
 */
public final class LocalAnalysis {
	public final Stage stage;

	/** Tactic codes. */
	public final List<Tactic> tactics;
	/** The kind of organisation being impersonated. */
	public final String impersonating;
	/** The action being requested. */
	public final String requested_action;
	/** Whether the analysis declines to judge. */
	public final boolean abstain;

	public LocalAnalysis(
		Stage stage,
		List<Tactic> tactics,
		String impersonating,
		String requested_action,
		boolean abstain
	) {
		this.stage = stage;
		this.tactics = tactics;
		this.impersonating = impersonating;
		this.requested_action = requested_action;
		this.abstain = abstain;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof LocalAnalysis)) {
			return false;
		}
		LocalAnalysis other = (LocalAnalysis) o;
		// stage is compared with ==, tactics through List.equals, and the two strings by
		// value; a null string field makes this throw.
		return stage == other.stage && tactics.equals(other.tactics)
				&& impersonating.equals(other.impersonating)
				&& requested_action.equals(other.requested_action) && abstain == other.abstain;
	}

	@Override
	public int hashCode() {
		// Uses the same five fields in the same order as equals, multiplying by 31 at each step,
		// so equal analyses hash alike; a null stage or string throws.
		int result = stage.hashCode();
		result = result * 31 + tactics.hashCode();
		result = result * 31 + impersonating.hashCode();
		result = result * 31 + requested_action.hashCode();
		return result * 31 + Boolean.hashCode(abstain);
	}

	@Override
	public String toString() {
		return "LocalAnalysis(stage=" + stage + ", tactics=" + tactics + ", impersonating=" + impersonating
				+ ", requested_action=" + requested_action + ", abstain=" + abstain + ")";
	}
}
