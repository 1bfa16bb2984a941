/*
 * Holds two text-normalising regexes plus the classifier's numeric parameters: a bias, a scale, a
 * byte array of weights and a strict threshold, all fixed at construction.
 */
package vn.talrilio.app.sense;

import java.util.Base64;
import kotlin.text.Regex;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters of the on-device text classifier.
 */
public final class Tier1Model {
	/** Runs of characters other than letters, digits and the bullet. */
	public static final Regex NON_WORD = new Regex("[^\\p{L}\\p{N}\u2022]+");
	/** Runs of combining marks. */
	public static final Regex MARKS = new Regex("\\p{Mn}+");
	public final double bias;
	public final double scale;
	public final byte[] weights;
	public final double thresholdStrict;

	public Tier1Model(String version, double bias, double scale, byte[] weights, double thresholdStrict) {
		this.bias = bias;
		this.scale = scale;
		// The array is stored by reference, so later changes the caller makes to it show through
		// this field.
		this.weights = weights;
		this.thresholdStrict = thresholdStrict;
	}

	/** {version, bias, scale, weights: Base64 of 32768 int8 values, threshold_strict} */
	public static Tier1Model parse(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		return new Tier1Model(o.getString("version"), o.getDouble("bias"), o.getDouble("scale"),
			Base64.getDecoder().decode(o.getString("weights")), o.getDouble("threshold_strict"));
	}
}
