// Stand-in for a Google Play services API client base class (common.api.h); no Play services can be
// reached here, so it adds nothing.
package com.google.android.gms.common.api;

public abstract class h {
}
