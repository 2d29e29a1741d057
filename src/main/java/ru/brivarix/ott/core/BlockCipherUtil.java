/*
 * Implements an invertible transform over buffers whose length is a multiple of 8 bytes.
 * BlockEncryptor derives a KeyedMixer from the data and key through SboxCipherState.cbcChain, then
 * encrypt overwrites the last 8 bytes with a scrambled mix of the whole buffer and XORs the rest
 * with a keystream seeded by that block. decryptBlock undoes each step in reverse order, and
 * KeyedMixer.computeRound rebuilds the overwritten last 8 bytes from the rest of the buffer. The
 * static helpers move big-endian 32-bit and 64-bit values in and out of byte arrays.
 */
package ru.brivarix.ott.core;

import java.math.BigInteger;

public final class BlockCipherUtil {

    /**
     * Holds the key, the substitution box and the KeyedMixer that encrypt and decrypt share, so
     * both calls must use the same instance or one built from the same inputs.
     */
    public static final class BlockEncryptor {
        private KeyedMixer state;
        private byte[] key;
        private byte[] sbox;

        /**
         * Set to the mix of the constructor's data XORed with its CBC chain value; nothing else in
         * this class reads it.
         */
        public BigInteger iv;

        public BlockEncryptor(byte[] inputKey, byte[] sbox, long lambda1, long lambda2, long lambda3, byte[] data) {
            // The data must be non-empty and a whole number of 8-byte blocks, the key must have
            // the 8 bytes that scrambleBlock indexes, and the sbox must cover every byte index
            // 0..255.
            if (data.length == 0 || (data.length & 7) != 0) throw new IllegalArgumentException(DATA);
            if (inputKey.length < 8) throw new IllegalArgumentException(INPUT_KEY);
            if (sbox == null || sbox.length < 256) throw new IllegalArgumentException(SBOX);
            
            key = inputKey;
            this.sbox = sbox;

            CipherParams params = new CipherParams();
            BigInteger b = SboxCipherState.cbcChain(key, this.sbox, data, data.length);
            // OR-ing with 1 makes each lambda odd before it is mixed into the KeyedMixer keys.
            params.state = new KeyedMixer(b, lambda1 | 1L, lambda2 | 1L, lambda3 | 1L);
            // data.length / 4 is the number of 32-bit words, so mix sees the whole buffer; for 16
            // bytes that is 4 words, or 2 pairs.
            params.mask = params.state.mix(data, data.length / 4).xor(b);
            this.state = params.state;
            this.iv = params.mask;
        }

        /**
         * The first bytes-8 bytes become stream ciphertext and the last 8 bytes become the seed
         * block; bytes must be a positive multiple of 8 within data.
         */
        public final void encrypt(byte[] data, int bytes) {
            if (bytes <= 0 || bytes > data.length || (bytes & 7) != 0) throw new IllegalArgumentException(DATA);
            // The mix is taken over the plaintext, including the last 8 bytes that are about to be
            // overwritten; decrypt later recovers those bytes from this value.
            BigInteger b = this.state.mix(data, bytes / 4);
            byte[] array = new byte[8];
            writeBigInt(b, array, 0);
            SboxCipherState.scrambleBlock(key, sbox, array);
            // The scrambled block replaces the final 8 plaintext bytes, so they survive only
            // through the mix value carried inside it.
            System.arraycopy(array, 0, data, bytes - 8, 8);
            SboxCipherState r = new SboxCipherState(array);
            // The keystream depends only on the seed block and never on the data, so decryptBlock
            // can rebuild the same stream from the stored block.
            r.processStream(bytes - 8, data);
        }

        public final void decrypt(byte[] data, int bytes) {
            if (bytes <= 0 || bytes > data.length || (bytes & 7) != 0) throw new IllegalArgumentException(DATA);
            decryptBlock(key, state, sbox, data, bytes);
        }
    }

    private static final String DATA = "data";
    private static final String INPUT_KEY = "inputKey";
    private static final String SBOX = "sbox";

    /**
     * Eight 0xFF bytes read as a non-negative number make MASK equal to 2^64 - 1, which feistelMix
     * uses to keep its BigInteger results to 64 bits.
     */
    private static final byte[] MASK_BYTES = {-1, -1, -1, -1, -1, -1, -1, -1};
    static final BigInteger MASK = new BigInteger(1, MASK_BYTES);

    /**
     * Holder that lets the constructor carry the mixer and the derived iv together.
     */
    static final class CipherParams {
        KeyedMixer state;
        BigInteger mask;
    }

    /**
     * Keyed 32-bit multiply-add chain over pairs of data words; mix runs it forward, and
     * computeRound solves it backwards for the last pair.
     */
    static final class KeyedMixer {

        private long keyC, keyD, keyE;
        private long multA, multB;
        private long invA, invC, invE;

        public KeyedMixer(BigInteger key, long tk2, long tk3, long tk4) {
            // The low and high 32-bit halves of the chain value become the two multipliers and,
            // XORed with the tweak values, the three keys.
            long keyHigh   = key.shiftRight(32).longValue() & 0xFFFFFFFFL;
            long keyLow    = key.longValue() & 0xFFFFFFFFL;
            
            multA = keyLow  | 1L;
            multB = keyHigh | 1L;

            // ^ binds tighter than |, so each key is (half ^ tweak) | 1 and is always odd, like
            // multA and multB.
            keyC = keyLow  ^ tk2 | 1L;
            keyD = keyHigh ^ tk3 | 1L;
            keyE = keyLow  ^ tk4 | 1L;
        }

        /**
         * Runs an extended Euclidean loop on m and 1 + (2^32 - 1) % m, then combines the final
         * coefficients into a 32-bit value; computeRound multiplies by the result where mix
         * multiplied by multA, keyC or keyE.
         */
        private static long modInverse32(long m) {
            InverseResult r = new InverseResult();

            if (1L == m) {
                return 1L;
            } else {
                long m2 = m;
                long y = 0, x = 1;
                long v = 0, u = 1;
                long a = m2, b = 1 + 0xFFFFFFFFL % a;

                while (b != 0) {
                    long q = a / b;
                    long t = a % b;
                    a = b; b = t;
                    t = x; x = y - q * x; y = t;
                    t = v; v = u - q * v; u = t;
                }

                r.first = (0x00000000FFFFFFFFL & u);
                r.second = (y & 0x00000000FFFFFFFFL);
                return (r.first - r.second * (0xFFFFFFFFL / m2)) & 0x00000000FFFFFFFFL;
            }
        }

        /**
         * For each word pair (w0, w1), t = ((b + keyE*w0) * multA + multB) mod 2^32 and then b =
         * (keyC*(w1 + t) + keyD) mod 2^32, with b starting at 0; sum adds t + b for every pair.
         * count is a word count of at least 2, and an odd last word is ignored, so for count 5
         * only words 0..3 are mixed.
         */
        public final BigInteger mix(byte[] data, int count) {
            long a = (keyE * readLong(data, 0) & 0xFFFFFFFFL) * multA + multB & 0xFFFFFFFFL;
            long b = keyC * (readLong(data, 4) + a) + keyD & 0xFFFFFFFFL;
            long[] sums = { a + b, b };
            int idx = 2;

            for (int i = 1; i < count / 2; i++) {
                long t = (sums[1] + (keyE * readLong(data, idx++ << 2) & 0xFFFFFFFFL)) * multA + multB & 0xFFFFFFFFL;

                sums[1] = keyC * (readLong(data, idx++ << 2) + t) + keyD & 0xFFFFFFFFL;
                sums[0] += t + sums[1];
            }

            sums[0] = sums[0] & 0xFFFFFFFFL;

            // The result packs the last b in the high half and the running sum in the low half,
            // which is the layout computeRound expects.
            return BigInteger.valueOf(sums[1]).shiftLeft(32).add(BigInteger.valueOf(sums[0]));
        }

        /**
         * Given b = mix over all count words, it recovers the last pair (w0, w1); mixing the first
         * count-2 words gives the earlier sum (mu) and the b that entered the last pair (nu), or
         * zeros when only one pair exists.
         */
        public final BigInteger computeRound(byte[] data, int bytes, BigInteger b) {
            int count = bytes / 4;

            long prevState1 = b.longValue() & 0xFFFFFFFFL; 
            long prevState2 = b.shiftRight(32).longValue() & 0xFFFFFFFFL; 

            long mu, nu;

            if (count > 2) {
                BigInteger lastPair = mix(data, count - 2);

                mu = lastPair.longValue() & 0xFFFFFFFFL;
                nu = lastPair.shiftRight(32).longValue() & 0xFFFFFFFFL;
            } else {
                mu = 0;
                nu = 0;
            }

            // The fields are recomputed on every call and are only used inside this method.
            invA = modInverse32(multA);
            invC = modInverse32(keyC);
            invE = modInverse32(keyE);

            // Subtracting the earlier sum and the last b from the total leaves the last pair's t.
            long k = (prevState1 - mu - prevState2) & 0xFFFFFFFFL;
            // Removing multB and multA from t leaves nu + keyE*w0, so l - nu times invE yields w0,
            // and m inverts b = keyC*(w1 + t) + keyD to give w1.
            long l = (k - multB) * invA & 0xFFFFFFFFL;
            long m = ((prevState2 - keyD) * invC - k) & 0xFFFFFFFFL;

            long j = (l - nu) * invE & 0xFFFFFFFFL;

            // w0 goes in the high half, so writeBigInt places it at bytes-8 and w1 after it, their
            // positions in the plaintext.
            return BigInteger.valueOf(j).shiftLeft(32).or(BigInteger.valueOf(m));
        }
    }

    static final class InverseResult {
        long first;
        long second;
    }

    /**
     * Running state shared across roundA and roundB calls: acc and prev chain between words, index
     * is the next 32-bit word to read, sum collects each round's output, and temp is scratch.
     */
    static final class MixState {
        long acc = 0;
        long prev = 0;
        int index = 0;
        long sum = 0;
        long temp = 0;
    }

    /**
     * Reads 8 bytes as an unsigned big-endian value; for instance bytes 00..00 01 02 give 258.
     */
    public static BigInteger readBigInt(byte[] buffer, int offset) {
        BigInteger b = BigInteger.ZERO;
        for (int i = 56; i >= 8; i -= 8) {
            b = b.or(BigInteger.valueOf(buffer[offset++] & 0xFF).shiftLeft(i));
        }

        return b.or(BigInteger.valueOf(buffer[offset] & 0xFF));
    }

    /**
     * Reads 4 bytes as an unsigned big-endian value in 0..2^32-1.
     */
    public static long readLong(byte[] buffer, int offset) {
        long d = ((long) (buffer[offset++] & 0xFF)) << 24;
        d |= ((long) (buffer[offset++] & 0xFF)) << 16;
        d |= ((long) (buffer[offset++] & 0xFF)) << 8;
        d |= ((long) (buffer[offset] & 0xFF));
        
        return d & 0xFFFFFFFFL;
    }

    /**
     * Writes only the low 32 bits, most significant byte first.
     */
    public static void writeLong(long value, byte[] buffer, int offset) {
        buffer[offset++] = (byte) ((value >> 24) & 0xFF);
        buffer[offset++] = (byte) ((value >> 16) & 0xFF);
        buffer[offset++] = (byte) ((value >> 8) & 0xFF);
        buffer[offset] = (byte) (value & 0xFF);
    }

    /**
     * Writes the low 64 bits big-endian; higher bits of value are dropped.
     */
    public static void writeBigInt(BigInteger value, byte[] buffer, int offset){
        buffer[offset++] = (value.shiftRight(56).byteValue());
        buffer[offset++] = (value.shiftRight(48).byteValue());
        buffer[offset++] = (value.shiftRight(40).byteValue());
        buffer[offset++] = (value.shiftRight(32).byteValue());
        buffer[offset++] = (value.shiftRight(24).byteValue());
        buffer[offset++] = (value.shiftRight(16).byteValue());
        buffer[offset++] = (value.shiftRight(8).byteValue());
        buffer[offset] = (value.byteValue());
    }

    // Chains the CBC value through the three mixing functions.
    static BigInteger computeDigest(byte[] key, byte[] sbox, long lambda1, long lambda2, long lambda3, byte[] data, int bytes) {
        // Each stage XORs the previous value with a function of the data keyed by that value.
        BigInteger b = SboxCipherState.cbcChain(key, sbox, data, bytes);
        BigInteger mixed = b.xor(SboxCipherState.feistelMix(data, bytes, b, lambda1, lambda2, lambda3));
        BigInteger encrypted = mixed.xor(SboxCipherState.feistelEncrypt(data, bytes, mixed));
        return encrypted.xor(SboxCipherState.feistelDecrypt(data, bytes, encrypted));
    }

    /**
     * Reverses BlockEncryptor.encrypt in place, using the same key, sbox and mixer state.
     */
    public static void decryptBlock(byte[] key, KeyedMixer state, byte[] sbox, byte[] data, int bytes) {
        byte[] array = new byte[8];
        System.arraycopy(data, bytes - 8, array, 0, 8);
        SboxCipherState stream = new SboxCipherState(array);
        // The stored block seeds the same keystream, and XOR-ing it again restores the first
        // bytes-8 plaintext bytes; this must happen before the block itself is unscrambled.
        stream.processStream(bytes - 8, data);

        // scrambleBlock runs its round counter from 8 down to 1, so undoing it runs 1 up to 8;
        // within a round byte 0 is restored first, then bytes 7 down to 1, each by rotating right
        // one bit and subtracting the same sbox entry.
        for (int i = 1; i <= 8; i++) {
            int b;

            b = array[0] & 0xFF;
            b = ((b << 7) | (b >> 1)) & 0xFF;

            array[0] = (byte) (b - sbox[(key[7] & 0xFF) + (array[7] & 0xFF) + i & 0xFF]);

            for (int k = 6; k >= 0; k--) {
                b = array[k + 1] & 0xFF;
                b = ((b << 7) | (b >> 1)) & 0xFF;

                array[k + 1] = (byte) (b - sbox[(key[k] & 0xFF) + (array[k] & 0xFF) + i & 0xFF]);
            }
        }

        // The unscrambled block is the mix of the whole plaintext, and computeRound turns it and
        // the restored words into the original last two words.
        BigInteger m = state.computeRound(data, bytes, readBigInt(array, 0));
        writeBigInt(m, data, bytes - 8);
    }
}
