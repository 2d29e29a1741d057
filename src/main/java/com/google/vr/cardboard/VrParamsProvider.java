/*
 * Reads device, user-preference and phone parameters, writes device parameters, answers an SDK
 * configuration request, and releases its source through close(). VrParamsProviderFactory returns
 * one of two implementations of this interface.
 */
package com.google.vr.cardboard;

import com.google.common.logging.nano.Vr;
import com.google.vr.sdk.proto.nano.CardboardDevice;
import com.google.vr.sdk.proto.nano.Phone;
import com.google.vr.sdk.proto.nano.Preferences;
import com.google.vr.vrcore.a.a_2;

public abstract interface VrParamsProvider
{

    public abstract CardboardDevice.DeviceParams readDeviceParams();

    public abstract Preferences.UserPrefs readUserPrefs();

    public abstract Phone.PhoneParams readPhoneParams();

    public abstract boolean writeDeviceParams(CardboardDevice.DeviceParams deviceparams);

    public abstract void close();

    public abstract Vr.VREvent.SdkConfigurationParams a(a_2 sdkconfigrequest);
}
