// Stand-in for the GVR SDK's SdkConfigurationRequest (com.google.vr.vrcore.a.a_2): a request for the
// SDK configuration; the stand-in providers need nothing from it.
package com.google.vr.vrcore.a;

public final class a_2 {
}
