/*
 * Declares an abstract type with no members of its own that extends h.
 */
package app.api;

import com.google.android.gms.common.api.h;

public abstract class ApiClientBase extends h {
}
