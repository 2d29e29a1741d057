// Stand-in for Google Play services' Api (common.api.a_2) and its options marker type c.
package com.google.android.gms.common.api;

public final class a_2 {

    private a_2() {
    }

    /** Api options marker. */
    public interface c {
    }
}
