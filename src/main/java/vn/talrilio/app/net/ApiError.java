/*
 * Checked exception for API failures, carrying a code, messageVi text and JSONObject details.
 */
package vn.talrilio.app.net;

import org.json.JSONObject;

public final class ApiError extends Exception {
	public final String code;
	public final JSONObject details;
	public final String messageVi;

	public ApiError(String code, String messageVi, JSONObject details) {
		// getMessage therefore yields the code, then ": ", then messageVi.
		super(code + ": " + messageVi);
		this.code = code;
		this.messageVi = messageVi;
		this.details = details;
	}
}
