package org.solovyev.android.checkout;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

final class z extends Request<PendingIntent> {
	private final String b;
	private final String c;
	private final String d;

	z(String productType, String productId, String developerPayload) {
		super(RequestType.PURCHASE);
		this.b = productType;
		this.c = productId;
		this.d = developerPayload;
	}

	@Override
	protected final String getCacheKey() {
		return null;
	}

	@Override
	final void start(IInAppBillingService billing, String packageName) throws RemoteException, RequestException {
		// A null payload is sent as an empty string. The product id goes before the product type
		// here, the reverse of constructor order.
		final Bundle buyIntentBundle = billing.getBuyIntent(mApiVersion, packageName, c, b,
				d == null ? "" : d);
		// The BUY_INTENT pending intent is read and passed on only when handleError(...) returns false for
		// the bundle.
		if(!handleError(buyIntentBundle)) {
			final PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			onSuccess(pendingIntent);
		}
	}
}
