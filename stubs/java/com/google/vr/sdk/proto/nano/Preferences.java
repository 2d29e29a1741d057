// Stand-in for the GVR SDK's Preferences nano proto: the user's VR preferences; a minimal message without fields (unknown fields are skipped).
package com.google.vr.sdk.proto.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface Preferences {

    final class UserPrefs extends MessageNano {

        @Override
        public UserPrefs mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0 || !WireFormatNano.parseUnknownField(input, tag))
                    return this;
            }
        }
    }
}
