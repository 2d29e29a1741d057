/*
 * Frames, encrypts and signs request bodies for a paired device, using a key, a static byte table
 * and three static seeds. PayloadCodec wraps a BlockCipherUtil.BlockEncryptor built from a key and
 * UUID. Its encode writes a length header, the UTF-8 JSON and an iv trailer, pads to a multiple of
 * 8 bytes, then encrypts; decode reverses this and checks the trailer. sign packs a sequence
 * number, body length, 4 address bytes and 4 cid bytes into a 16-byte block, digests it with the
 * key and returns the result as hex text.
 */
package ru.brivarix.ott.core;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

public final class PayloadSigner
{
    public static final class PayloadCodec
    {
        /**
         * Built from the key, UUID, static table and seeds; its iv is written into each packet's
         * trailer and checked again on decode.
         */
        private BlockCipherUtil.BlockEncryptor cipher;

        public PayloadCodec(byte[] uuid, byte[] key)
        {
            this.cipher = new BlockCipherUtil.BlockEncryptor(key, PayloadSigner.sbox, seedA, seedB, seedC, uuid);
        }

        public final String decode(byte[] data)
        {
            String result = null;

            // Packets must be whole 8-byte blocks and hold the 12 framing bytes, so the smallest
            // accepted length is 16.
            if (((data.length & 7) == 0) && (data.length >= 12))
            {
                // The header, JSON and trailer below are all read from data itself after this
                // call.
                this.cipher.decrypt(data, data.length);

                long jsonLength = BlockCipherUtil.readLong(data, 0);
                // The stored length must leave room for the 4 header bytes and the 8-byte trailer,
                // and the trailer must equal the codec's iv; otherwise the result stays null.
                if ((jsonLength <= data.length - 12) && (BlockCipherUtil.readBigInt(data, data.length - 8).compareTo(this.cipher.iv) == 0))
                {
                    try
                    {
                        result = new String(data, 4, (int)jsonLength, "utf-8");
                    }
                    catch (UnsupportedEncodingException exc)
                    {
                        // A charset failure gives null, the same result as a malformed packet.
                        exc.printStackTrace();
                        result = null;
                    }
                }

            }

            return result;
        }

        public final byte[] encode(String json)
        {
            byte[] result = null;

            if (json != null)
            {
                try
                {
                    final int jsonLength = json.getBytes("utf-8").length;
                    // Adds 12 framing bytes and rounds up to a multiple of 8 with & -8: for 5 JSON
                    // bytes, 12+5=17, 17+7=24, and 24 & -8 = 24.
                    final int packetLength = ((12 + jsonLength) + 7) & -8;

                    result = new byte[packetLength];

                    // The JSON starts at offset 4, after this field; padding between the JSON end
                    // and the trailer stays zero from the new array.
                    BlockCipherUtil.writeLong(jsonLength, result, 0);

                    BlockCipherUtil.writeBigInt(this.cipher.iv, result, packetLength - 8);

                    byte[] jsonBytes = json.getBytes("utf-8");
                    System.arraycopy(jsonBytes, 0, result, 4, jsonBytes.length);

                    // The whole padded packet is encrypted, including the header and trailer.
                    this.cipher.encrypt(result, packetLength);
                }
                catch (UnsupportedEncodingException exc)
                {
                    // The first getBytes is the one that can throw, so result is still null here.
                    exc.printStackTrace();
                }
            }

            return result;
        }
    }

    public static String twice(String s)
    {
        return s + s;
    }

    /**
     * Expects at least 4 bytes in pairingAddress and cid, or arraycopy throws. The key and table
     * checks run only after the block is built. For seq 5 and bodyLength 24, the text is
     * "00000005" then "00000018" then 16 digest digits.
     */
    public static String sign(byte[] inputKey, byte[] cid, byte[] pairingAddress, int seq, long bodyLength)
    {
        // create block data.
        byte[] block = new byte[16];

        // sequence.
        BlockCipherUtil.writeLong(seq, block, 0);

        // length.
        BlockCipherUtil.writeLong(bodyLength, block, 4);

        // ip address.
        System.arraycopy(pairingAddress, 0, block, 8, 4);

        // cid.
        System.arraycopy(cid, 0, block, 12, 4);

        // hash block with key
        byte[] sbox = PayloadSigner.sbox;
        long a = PayloadSigner.seedA;
        long b = PayloadSigner.seedB;
        long c = PayloadSigner.seedC;

        if (inputKey.length < 8)
        {
            throw new IllegalArgumentException("inputKey");
        }

        if ((sbox == null) || (sbox.length < 256))
        {
            throw new IllegalArgumentException("sbox");
        }

        // | 1L sets the low bit, so each seed passed to the digest is odd; the codec's constructor
        // passes the seeds unchanged.
        BigInteger hash = BlockCipherUtil.computeDigest(inputKey, sbox, a | 1L, b | 1L, c | 1L, block, 16);

        // %16X pads the BigInteger digest with spaces to 16 characters, and replace turns those
        // spaces into leading zeros.
        return (String.format("%08X", seq) + String.format("%08X", bodyLength)
                + String.format("%16X", hash)).replace(" ", "0");
    }

    /**
     * Seeds shared by the codec and sign.
     */
    private static long seedA = 1206402005L;
    private static long seedB = 2418584567L;
    private static long seedC = 3864493069L;

    /**
     * Table passed to both the cipher and the digest; sign rejects a table shorter than 256
     * entries.
     */
    private static byte[] sbox = {
        48, -77, 102, 100, 0, 1, 0, 0, 18, 112, 89, -1, -98, -19, -105, 7,
        -55, -7, -2, -104, -24, 21, 90, 96, -73, -46, -69, 12, -91, -20, -56, -121,
        8, -30, -101, -17, 93, 110, 121, 35, -121, 95, -17, -91, -86, 47, -100, 99,
        -121, 43, 119, -60, 126, -57, -30, -122, -96, -66, 53, -120, 23, 49, -61, -45,
        -70, -116, 88, -110, 104, -38, -7, -78, -107, -121, -45, 11, 107, -125, -101, -81,
        -113, 125, 17, 111, -55, -107, 13, -79, 91, 125, -69, 104, -17, 94, -13, 124,
        33, 46, 36, -42, 0, -126, 55, 72, 45, 55, 4, -73, 39, -6, 120, 97,
        -31, 13, -42, 113, -40, -27, 12, 3, 52, -5, -92, 33, 113, 117, 57, 67,
        85, -7, 41, 10, 4, -83, 70, 31, 20, -97, 110, 84, -57, -115, 16, -32,
        -80, -6, -120, 0, 72, 35, 85, -46, 117, 15, 121, 36, -127, -125, 86, 76,
        46, -13, 53, -95, -123, -52, 3, -92, 118, 42, -21, -34, 70, -6, 25, -103,
        81, -94, -76, -98, -94, 32, 41, -98, -83, -46, 106, 32, 40, 71, 109, 112,
        4, 104, -69, -56, -120, 41, 81, -46, 82, -117, -59, 64, 115, -34, -40, 87,
        -65, -82, -82, -106, -18, 10, 40, 119, 13, 118, -12, 82, -6, -104, 68, 112,
        -6, 17, 50, -58, 77, -2, -4, 59, 69, 120, 89, 28, 109, 58, -120, 82,
        26, 66, -127, 13, -24, 103, -81, 5, 20, -64, 7, -62, -23, -128, -83, 33
    };
}
