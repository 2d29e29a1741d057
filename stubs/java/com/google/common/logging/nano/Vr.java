// Stand-in for the GVR SDK's Vr nano proto (VR logging events): only VREvent.SdkConfigurationParams,
// the SDK configuration, as a minimal message without fields (unknown fields are skipped).
package com.google.common.logging.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface Vr {

    final class VREvent {

        private VREvent() {
        }

        public static final class SdkConfigurationParams extends MessageNano {

            @Override
            public SdkConfigurationParams mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    if (tag == 0 || !WireFormatNano.parseUnknownField(input, tag))
                        return this;
                }
            }
        }
    }
}
