/*
 * Immutable value record of a progress point: step out of total, plus title_vi and caption_vi
 * texts, equal when all four fields match.
 */
package vn.talrilio.app.data;

import java.util.Objects;

public final class SimProgress {

	public final String caption_vi;
	public final int step;
	public final int total;
	public final String title_vi;


	/**
	 * Parameters come as step, total, title_vi, caption_vi, an order unlike the field
	 * declarations, so pass arguments by position with care.
	 */
	public SimProgress(int step, int total, String title_vi, String caption_vi) {
		this.title_vi = title_vi;
		this.step = step;
		this.total = total;
		this.caption_vi = caption_vi;
	}

	@Override
	public final boolean equals(Object obj) {
		SimProgress simProgress;
		if (this == obj) {
			return true;
		}
		// Both strings are dereferenced without null checks, so title_vi and caption_vi must be
		// non-null.
		return (obj instanceof SimProgress) && this.title_vi.equals((simProgress = (SimProgress) obj).title_vi) && this.step == simProgress.step && this.total == simProgress.total && this.caption_vi.equals(simProgress.caption_vi);
	}

	@Override
	public final int hashCode() {
		return Objects.hash(this.title_vi, this.step, this.total, this.caption_vi);
	}

	@Override
	public final String toString() {
		return "SimProgress(scenario_id=, title_vi=" + this.title_vi + ", step=" + this.step + ", total=" + this.total + ", caption_vi=" + this.caption_vi + ")";
	}
}
