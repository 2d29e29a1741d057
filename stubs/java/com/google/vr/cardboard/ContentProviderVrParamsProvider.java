// Stand-in for the GVR SDK's ContentProviderVrParamsProvider: reads the viewer, phone, user and SDK
// settings from the VR settings app's content provider (one serialized proto per path, in the first
// column), and writes the viewer settings back to it.
package com.google.vr.cardboard;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.google.common.logging.nano.Vr;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.vr.sdk.proto.nano.CardboardDevice;
import com.google.vr.sdk.proto.nano.Phone;
import com.google.vr.sdk.proto.nano.Preferences;
import com.google.vr.vrcore.a.a_2;

final class ContentProviderVrParamsProvider implements VrParamsProvider {

    private final ContentProviderClient client;
    private final String authority;

    ContentProviderVrParamsProvider(ContentProviderClient client, String authority) {
        this.client = client;
        this.authority = authority;
    }

    @Override
    public CardboardDevice.DeviceParams readDeviceParams() {
        return read("device_params", new CardboardDevice.DeviceParams());
    }

    @Override
    public Preferences.UserPrefs readUserPrefs() {
        return read("user_prefs", new Preferences.UserPrefs());
    }

    @Override
    public Phone.PhoneParams readPhoneParams() {
        return read("phone_params", new Phone.PhoneParams());
    }

    @Override
    public boolean writeDeviceParams(CardboardDevice.DeviceParams deviceParams) {
        ContentValues values = new ContentValues();
        values.put("value", MessageNano.toByteArray(deviceParams));
        try {
            return client.update(uri("device_params"), values, null, null) > 0;
        } catch (RemoteException e) {
            return false;
        }
    }

    @Override
    public void close() {
        client.close();
    }

    @Override
    public Vr.VREvent.SdkConfigurationParams a(a_2 request) {
        return read("sdk_configuration_params", new Vr.VREvent.SdkConfigurationParams());
    }

    private Uri uri(String path) {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(path).build();
    }

    // The proto at path, or null when the provider has none or it cannot be read.
    private <T extends MessageNano> T read(String path, T message) {
        Cursor cursor = null;
        try {
            cursor = client.query(uri(path), null, null, null, null);
            if (cursor == null || !cursor.moveToFirst())
                return null;
            byte[] bytes = cursor.getBlob(0);
            return bytes == null ? null : MessageNano.mergeFrom(message, bytes);
        } catch (RemoteException | InvalidProtocolBufferNanoException e) {
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
