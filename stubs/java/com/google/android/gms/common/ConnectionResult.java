// Stand-in for Google Play services' ConnectionResult: the outcome of a failed connection to a cast
// device; the code only passes it on.
package com.google.android.gms.common;

public final class ConnectionResult {
}
