/*
 * Static holder for UNSIGNED, a fixed set of ten request names built once at class load.
 */
package vn.talrilio.app.net;

import java.util.Set;

import kotlin.collections.SetsKt;

public abstract class UnsignedFunctions {

	public static final Set UNSIGNED = SetsKt.setOf(new String[]{"profile-get", "profile-upsert", "my-circles", "circle-create", "circle-join", "circle-join-code", "device-link-request", "device-recover-solo", "lm-analyze", "link-analyze"});

}
