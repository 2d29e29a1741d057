// Stand-in for the GVR SDK's Phone nano proto: the parameters of the phone's display; a minimal message without fields (unknown fields are skipped).
package com.google.vr.sdk.proto.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface Phone {

    final class PhoneParams extends MessageNano {

        @Override
        public PhoneParams mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0 || !WireFormatNano.parseUnknownField(input, tag))
                    return this;
            }
        }
    }
}
