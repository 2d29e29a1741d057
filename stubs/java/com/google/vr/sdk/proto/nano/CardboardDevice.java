// Stand-in for the GVR SDK's CardboardDevice nano proto: the parameters of the paired viewer; a minimal message without fields (unknown fields are skipped).
package com.google.vr.sdk.proto.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface CardboardDevice {

    final class DeviceParams extends MessageNano {

        @Override
        public DeviceParams mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0 || !WireFormatNano.parseUnknownField(input, tag))
                    return this;
            }
        }
    }
}
