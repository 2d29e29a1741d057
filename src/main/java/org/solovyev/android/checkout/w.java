package org.solovyev.android.checkout;

import java.util.Arrays;
import java.util.List;

public final class w {
	/**
	 * The product types the library accepts for billing requests.
	 */
	public static final List<String> a = Arrays.asList("inapp", "subs");

	// The check has no effect: the message is built and then discarded.
	static void a(String productType) {
		if (a.contains(productType)) {
		} else {
			new StringBuilder("Unsupported product: ").append(productType);
		}
	}
}
