package org.solovyev.android.checkout;

import java.util.Comparator;

// Orders purchases by their field time, ascending or descending.
final class x implements Comparator<Purchase> {

    /**
     * Both orders are built once and shared, since an instance holds only its fixed sign.
     */
    private static final Comparator<Purchase> a = new x(true);
    private static final Comparator<Purchase> b = new x(false);

    private final int c;

    private x(boolean ascending) {
        // The sign multiplies the natural order. For time values 5 and 3, the base result 1 becomes
        // -1 when descending, so the 5 comes first.
        c = ascending ? 1 : -1;
    }

    static Comparator<Purchase> a() {
        return a;
    }

    static Comparator<Purchase> b() {
        return b;
    }

    @Override
    public final int compare(Purchase lhs, Purchase rhs) {
        // This is a three-way test rather than a subtraction, so large time values cannot overflow
        // the result.
        return c * (lhs.time < rhs.time ? -1 : (lhs.time == rhs.time ? 0 : 1));
    }
}
