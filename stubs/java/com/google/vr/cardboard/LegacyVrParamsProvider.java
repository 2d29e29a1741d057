// Stand-in for the GVR SDK's LegacyVrParamsProvider, the local VR params provider used when no VR
// settings app is installed: it keeps the viewer settings it is given in memory and knows no phone,
// user or SDK settings.
package com.google.vr.cardboard;

import com.google.common.logging.nano.Vr;
import com.google.vr.sdk.proto.nano.CardboardDevice;
import com.google.vr.sdk.proto.nano.Phone;
import com.google.vr.sdk.proto.nano.Preferences;
import com.google.vr.vrcore.a.a_2;

final class LegacyVrParamsProvider implements VrParamsProvider {

    private CardboardDevice.DeviceParams deviceParams;

    @Override
    public CardboardDevice.DeviceParams readDeviceParams() {
        return deviceParams;
    }

    @Override
    public Preferences.UserPrefs readUserPrefs() {
        return null;
    }

    @Override
    public Phone.PhoneParams readPhoneParams() {
        return null;
    }

    @Override
    public boolean writeDeviceParams(CardboardDevice.DeviceParams deviceParams) {
        this.deviceParams = deviceParams;
        return true;
    }

    @Override
    public void close() {
    }

    @Override
    public Vr.VREvent.SdkConfigurationParams a(a_2 request) {
        return null;
    }
}
