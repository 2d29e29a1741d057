package org.solovyev.android.checkout;

/**
 * One method with no arguments and no result.
 */
public interface v {
	void a();
}
