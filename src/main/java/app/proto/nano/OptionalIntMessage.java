/*
 * Holds up to eighteen optional 32-bit integers and converts them to and from the protocol buffer
 * nano wire format under field numbers 1 through 18. A null field means absent:
 * computeSerializedSize and writeTo skip it, and mergeFrom sets it only when its tag appears in
 * the input. Tags it does not recognise go to the extendable base, which keeps them so writeTo can
 * emit them again after the known fields. computeSerializedSize and writeTo visit the same fields
 * with the same numbers, so a change to one needs the same change in the other.
 */
package app.proto.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class OptionalIntMessage extends ExtendableMessageNano<OptionalIntMessage> implements Cloneable {
	/**
	 * Each field carries the protobuf field number in its name; the order of declaration here has
	 * no effect on the wire order, which writeTo fixes.
	 */
	private Integer optionalInt1;
	private Integer optionalInt10;
	private Integer optionalInt11;
	private Integer optionalInt12;
	private Integer optionalInt13;
	private Integer optionalInt14;
	private Integer optionalInt15;
	private Integer optionalInt16;
	private Integer optionalInt17;
	private Integer optionalInt18;
	private Integer optionalInt2;
	private Integer optionalInt3;
	private Integer optionalInt4;
	private Integer optionalInt5;
	private Integer optionalInt6;
	private Integer optionalInt7;
	private Integer optionalInt8;
	private Integer optionalInt9;

	public OptionalIntMessage() {
		this.optionalInt1 = null;
		this.optionalInt2 = null;
		this.optionalInt3 = null;
		this.optionalInt4 = null;
		this.optionalInt5 = null;
		this.optionalInt6 = null;
		this.optionalInt7 = null;
		this.optionalInt8 = null;
		this.optionalInt9 = null;
		this.optionalInt10 = null;
		this.optionalInt11 = null;
		this.optionalInt12 = null;
		this.optionalInt13 = null;
		this.optionalInt14 = null;
		this.optionalInt15 = null;
		this.optionalInt16 = null;
		this.optionalInt17 = null;
		this.optionalInt18 = null;
		// No unknown fields have been stored yet.
		this.unknownFieldData = null;
		// A cached size of -1 marks the serialized size as not yet computed.
		this.cachedSize = -1;
	}

	/**
	 * Relies on Object.clone through the base class; because the class implements Cloneable the
	 * checked exception is not expected, so it is turned into an AssertionError rather than
	 * declared.
	 */
	@Override
	public final OptionalIntMessage clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	protected final int computeSerializedSize() {
		// Starts from the base total, which covers any stored unknown fields, then adds one
		// tag-plus-varint entry for each non-null field.
		int i = super.computeSerializedSize();
		if (this.optionalInt1 != null) {
			// For example, field 1 holding 5 costs 2 bytes: one tag byte (8) and one value byte; a
			// negative value is sign-extended to a 10-byte varint, giving 11.
			i += CodedOutputByteBufferNano.computeInt32Size(1, this.optionalInt1.intValue());
		}
		if (this.optionalInt2 != null) {
			i += CodedOutputByteBufferNano.computeInt32Size(2, this.optionalInt2.intValue());
		}
		if (this.optionalInt3 != null) {
			i += CodedOutputByteBufferNano.computeInt32Size(3, this.optionalInt3.intValue());
		}
		if (this.optionalInt4 != null) {
			i += CodedOutputByteBufferNano.computeInt32Size(4, this.optionalInt4.intValue());
		}
		if (this.optionalInt5 != null) {
			i += CodedOutputByteBufferNano.computeInt32Size(5, this.optionalInt5.intValue());
		}
		if (this.optionalInt6 != null) {
			i += CodedOutputByteBufferNano.computeInt32Size(6, this.optionalInt6.intValue());
		}
		if (this.optionalInt7 != null) {
			i += CodedOutputByteBufferNano.computeInt32Size(7, this.optionalInt7.intValue());
		}
		if (this.optionalInt8 != null) {
			i += CodedOutputByteBufferNano.computeInt32Size(8, this.optionalInt8.intValue());
		}
		if (this.optionalInt9 != null) {
			i += CodedOutputByteBufferNano.computeInt32Size(9, this.optionalInt9.intValue());
		}
		if (this.optionalInt10 != null) {
			i += CodedOutputByteBufferNano.computeInt32Size(10, this.optionalInt10.intValue());
		}
		if (this.optionalInt11 != null) {
			i += CodedOutputByteBufferNano.computeInt32Size(11, this.optionalInt11.intValue());
		}
		if (this.optionalInt12 != null) {
			i += CodedOutputByteBufferNano.computeInt32Size(12, this.optionalInt12.intValue());
		}
		if (this.optionalInt13 != null) {
			i += CodedOutputByteBufferNano.computeInt32Size(13, this.optionalInt13.intValue());
		}
		if (this.optionalInt14 != null) {
			i += CodedOutputByteBufferNano.computeInt32Size(14, this.optionalInt14.intValue());
		}
		if (this.optionalInt15 != null) {
			i += CodedOutputByteBufferNano.computeInt32Size(15, this.optionalInt15.intValue());
		}
		if (this.optionalInt16 != null) {
			// From field 16 on, the tag (16 << 3 = 128) no longer fits in one varint byte, so each
			// of these entries costs at least 3 bytes.
			i += CodedOutputByteBufferNano.computeInt32Size(16, this.optionalInt16.intValue());
		}
		if (this.optionalInt17 != null) {
			i += CodedOutputByteBufferNano.computeInt32Size(17, this.optionalInt17.intValue());
		}
		if (this.optionalInt18 != null) {
			// The last field returns its sum directly instead of falling through to the final
			// return; both paths yield the same total.
			return i + CodedOutputByteBufferNano.computeInt32Size(18, this.optionalInt18.intValue());
		}
		return i;
	}

	@Override
	public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
		while (true) {
			int tag = input.readTag();
			switch (tag) {
				// tag 0 marks the end of the input
				case 0:
					return this;
				// Each tag is the field number shifted left by three with wire type 0 (varint) in
				// the low bits, so field 1 gives 8 and field 18 gives 144.
				case 8:
					// A field seen more than once keeps the last value read, since the earlier one
					// is overwritten.
					this.optionalInt1 = Integer.valueOf(input.readInt32());
					break;
				case 16:
					this.optionalInt2 = Integer.valueOf(input.readInt32());
					break;
				case 24:
					this.optionalInt3 = Integer.valueOf(input.readInt32());
					break;
				case 32:
					this.optionalInt4 = Integer.valueOf(input.readInt32());
					break;
				case 40:
					this.optionalInt5 = Integer.valueOf(input.readInt32());
					break;
				case 48:
					this.optionalInt6 = Integer.valueOf(input.readInt32());
					break;
				case 56:
					this.optionalInt7 = Integer.valueOf(input.readInt32());
					break;
				case 64:
					this.optionalInt8 = Integer.valueOf(input.readInt32());
					break;
				case 72:
					this.optionalInt9 = Integer.valueOf(input.readInt32());
					break;
				case 80:
					this.optionalInt10 = Integer.valueOf(input.readInt32());
					break;
				case 88:
					this.optionalInt11 = Integer.valueOf(input.readInt32());
					break;
				case 96:
					this.optionalInt12 = Integer.valueOf(input.readInt32());
					break;
				case 104:
					this.optionalInt13 = Integer.valueOf(input.readInt32());
					break;
				case 112:
					this.optionalInt14 = Integer.valueOf(input.readInt32());
					break;
				case 120:
					this.optionalInt15 = Integer.valueOf(input.readInt32());
					break;
				case 128:
					this.optionalInt16 = Integer.valueOf(input.readInt32());
					break;
				case 136:
					this.optionalInt17 = Integer.valueOf(input.readInt32());
					break;
				case 144:
					this.optionalInt18 = Integer.valueOf(input.readInt32());
					break;
				default:
					// Unrecognised tags are passed to the base, which stores them for re-emission;
					// when it reports false, as for an end-group tag, parsing stops and the
					// message read so far is returned.
					if (!super.storeUnknownField(input, tag)) {
						return this;
					}
					break;
			}
		}
	}

	@Override
	public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
		// Writes the known fields in ascending field-number order, each only when set, matching
		// the sizes counted in computeSerializedSize.
		if (this.optionalInt1 != null) {
			output.writeInt32(1, this.optionalInt1.intValue());
		}
		if (this.optionalInt2 != null) {
			output.writeInt32(2, this.optionalInt2.intValue());
		}
		if (this.optionalInt3 != null) {
			output.writeInt32(3, this.optionalInt3.intValue());
		}
		if (this.optionalInt4 != null) {
			output.writeInt32(4, this.optionalInt4.intValue());
		}
		if (this.optionalInt5 != null) {
			output.writeInt32(5, this.optionalInt5.intValue());
		}
		if (this.optionalInt6 != null) {
			output.writeInt32(6, this.optionalInt6.intValue());
		}
		if (this.optionalInt7 != null) {
			output.writeInt32(7, this.optionalInt7.intValue());
		}
		if (this.optionalInt8 != null) {
			output.writeInt32(8, this.optionalInt8.intValue());
		}
		if (this.optionalInt9 != null) {
			output.writeInt32(9, this.optionalInt9.intValue());
		}
		if (this.optionalInt10 != null) {
			output.writeInt32(10, this.optionalInt10.intValue());
		}
		if (this.optionalInt11 != null) {
			output.writeInt32(11, this.optionalInt11.intValue());
		}
		if (this.optionalInt12 != null) {
			output.writeInt32(12, this.optionalInt12.intValue());
		}
		if (this.optionalInt13 != null) {
			output.writeInt32(13, this.optionalInt13.intValue());
		}
		if (this.optionalInt14 != null) {
			output.writeInt32(14, this.optionalInt14.intValue());
		}
		if (this.optionalInt15 != null) {
			output.writeInt32(15, this.optionalInt15.intValue());
		}
		if (this.optionalInt16 != null) {
			output.writeInt32(16, this.optionalInt16.intValue());
		}
		if (this.optionalInt17 != null) {
			output.writeInt32(17, this.optionalInt17.intValue());
		}
		if (this.optionalInt18 != null) {
			output.writeInt32(18, this.optionalInt18.intValue());
		}
		// Unknown fields kept by mergeFrom are written after all known fields, so a
		// parse-then-write round trip preserves them.
		super.writeTo(output);
	}
}
