/*
 * Holds the byte-level primitives behind BlockCipherUtil. An instance is a keystream generator:
 * the constructor shuffles a 256-byte box from an 8-byte seed, initState draws an accumulator and
 * 32 subkeys from it, and processStream XORs 32-bit words with a stream whose position persists
 * across calls. The static methods are keyed transforms: scrambleBlock permutes one 8-byte block,
 * cbcChain chains it over a buffer, and feistelMix, feistelEncrypt and feistelDecrypt compress
 * word data to 64-bit values. The static transforms share no state; the round helpers pass a
 * MixState between calls.
 */
package ru.brivarix.ott.core;

import java.math.BigInteger;

class SboxCipherState {

    /**
     * Reduction bound used only by addMod.
     */
    private static final int MODULUS = 2147483647;

    /**
     * Running multiplier for processStream, advanced by one subkey per word.
     */
    private long accumulator;
    private byte[] sbox;
    private long[] subkeys;
    /**
     * Generator indices into sbox, stored as bytes and read back with & 0xFF so they stay in
     * 0..255.
     */
    private byte posI, posJ;

    /**
     * Uses key[0..7] cyclically, so the key needs at least 8 bytes.
     */
    public SboxCipherState(byte[] key) {
        sbox = new byte[256];
        subkeys = new long[32];
        posJ = 0;
        posI = 0;
        byte[] box = sbox;

        int i;
        int j;
        for (i = 0; i < 256; ++i) {
            box[i] = (byte) i;
        }

        j = 0;
        i = 0;
        for (int r = 0; r < 256; ++r) {
            // j accumulates the box byte and the key byte mod 256, and the swap then permutes the
            // box; after all 256 steps the box still holds each byte value once.
            j += box[r] & 0xFF;
            j += key[i] & 0xFF;
            j &= 0xFF;
            byte swap = box[r];
            box[r] = box[j];
            box[j] = swap;

            ++i;

            if (i == 8) {
                i = 0;
            }
        }

        // Must run after the box is shuffled, since it consumes generator output to fill the
        // accumulator and subkeys.
        initState();
    }

    /**
     * For inputs below 2^32 the low 32 bits equal a 16-bit rotation, e.g. 0x12345678 gives
     * 0x56781234; callers mask after multiplying, so the bits above 32 never survive.
     */
    private static long rotate16(long value) {
        return (value >> 16) | (value << 16);
    }

    /**
     * Folds a 64-bit value as 2*hi + lo, with one conditional subtraction of MODULUS after each
     * part and after the sum; for hi 5 and lo 3 the result is 13.
     */
    private static BigInteger addMod(BigInteger n) {
        long hi = n.shiftRight(32).longValue() & 0xFFFFFFFFL;
        long lo = n.longValue() & 0xFFFFFFFFL;
        
        hi = (hi << 1) & 0xFFFFFFFFL;
        
        if (lo >= (long) MODULUS) lo -= (long) MODULUS;
        if (hi >= (long) MODULUS) hi -= (long) MODULUS;
        
        long q = (hi + lo) & 0xFFFFFFFFL;
        if (q >= (long) MODULUS) q -= (long) MODULUS;
        
        return BigInteger.valueOf(q);
    }

    /**
     * Compresses the data words with roundB, alternating the mu and nu keys and constant sets per
     * word; the result is sum in the high half and the last prev in the low half.
     */
    public static BigInteger feistelEncrypt(byte[] data, int bytes, BigInteger key) {
        int count = bytes / 4;
        
        // Both halves of the key are forced odd before use as multipliers.
        long mu = (key.longValue() & 0xFFFFFFFFL) | 1L;
        long nu = (key.shiftRight(32).longValue() & 0xFFFFFFFFL) | 1L;
        BlockCipherUtil.MixState state = new BlockCipherUtil.MixState();

        while (count > 1) {
            roundB(mu, 817042533L, 957654963L, 2008139383L, 2710178251L, data, state);
            roundB(nu, 1488610021L, 1525158095L, 224458411L, 3764266233L, data, state);
            count -= 2;
        }

        // For an odd word count such as 3 (12 bytes), the loop handles words 0 and 1, word 2 gets
        // a mu round, and a final nu step runs on prev without reading more data.
        if (count == 1) {
            roundB(mu, 817042533L, 957654963L, 2008139383L, 2710178251L, data, state);

            state.acc = state.prev;
            state.acc = (state.acc * nu + rotate16(state.acc) * 1488610021L) & 0xFFFFFFFFL;
            state.prev = rotate16(state.acc) * 1525158095L + state.acc * 224458411L & 0xFFFFFFFFL;
            state.prev = state.prev + rotate16(state.acc) * 3764266233L;
            state.prev = state.prev & 0xFFFFFFFFL;
            state.sum = state.sum + state.prev;
            state.sum = state.sum & 0xFFFFFFFFL;
        }

        return BigInteger.valueOf(state.sum & 0xFFFFFFFFL)
            .shiftLeft(32)
            .or(BigInteger.valueOf(state.prev & 0xFFFFFFFFL));
    }

    /**
     * Same structure as feistelEncrypt but built on roundA, where acc carries across words instead
     * of being rebuilt from prev; returns sum high and acc low.
     */
    public static BigInteger feistelDecrypt(byte[] data, int bytes, BigInteger key) {

        int count = bytes / 4;
        long mu = (key.longValue() & 0xFFFFFFFFL) | 1L;
        long nu = (key.shiftRight(32).longValue() & 0xFFFFFFFFL) | 1L;
        BlockCipherUtil.MixState state = new BlockCipherUtil.MixState();

        while (count > 1) {
            roundA(mu, 2897974893L, 2643184881L, 2032963901L, 2966742163L, 0, data, state);
            roundA(nu, 1708849391L, 413217561L, 1824744093L, 1082356119L, 0, data, state);
            count -= 2;
        }

        // The odd last word gets a mu round, then a nu round that reads no data word.
        if (count == 1) {
            roundA(mu, 2897974893L, 2643184881L, 2032963901L, 2966742163L, 0, data, state);
            state.acc *= nu;
            state.acc = state.acc & 0xFFFFFFFFL;
            state.temp = rotate16(state.acc);
            state.acc = state.temp * 1708849391L;
            state.acc = state.acc & 0xFFFFFFFFL;
            state.acc = rotate16(state.acc) * 413217561L & 0xFFFFFFFFL;
            state.acc = rotate16(state.acc) * 1824744093L & 0xFFFFFFFFL;
            state.acc = rotate16(state.acc) * 1082356119L & 0xFFFFFFFFL;
            state.acc = state.acc & 0xFFFFFFFFL;
            state.sum = state.sum + state.acc;
            state.sum = state.sum & 0xFFFFFFFFL;
        }

        return BigInteger.valueOf(state.sum & 0xFFFFFFFFL)
            .shiftLeft(32)
            .or(BigInteger.valueOf(state.acc & 0xFFFFFFFFL));
    }

    /**
     * Mixes word pairs with BigInteger arithmetic reduced through addMod: j combines tau times the
     * first word (plus the previous g) under k and l, g combines j plus the second word under mu
     * and nu, and kappa sums every j and g.
     */
    public static BigInteger feistelMix(byte[] data, int bytes, BigInteger key, long mu, long nu, long tau) {
        int count = bytes / 4;
        BigInteger kappa = BigInteger.ZERO;

        // k and l are each key half reduced by addMod, not the raw halves.
        BigInteger k = addMod(BigInteger.valueOf(key.longValue() & 0xFFFFFFFFL));
        BigInteger l = addMod(BigInteger.valueOf(key.shiftRight(32).longValue() & 0xFFFFFFFFL));

        BigInteger m = BigInteger.valueOf(mu);
        BigInteger n = BigInteger.valueOf(nu);
        BigInteger f = BigInteger.valueOf(tau);

        // The first pair has no earlier g to add, so it is computed outside the loop.
        BigInteger j = addMod(k.multiply(addMod(f.multiply(BigInteger.valueOf(BlockCipherUtil.readLong(data, 0))).and(BlockCipherUtil.MASK))).add(l).and(BlockCipherUtil.MASK));
        kappa = kappa.add(j).and(BlockCipherUtil.MASK);

        BigInteger g = addMod(m.multiply(addMod(j.add(BigInteger.valueOf(BlockCipherUtil.readLong(data, 4))).and(BlockCipherUtil.MASK))).add(n).and(BlockCipherUtil.MASK));
        kappa = kappa.add(g).and(BlockCipherUtil.MASK);

        int idx = 2;

        // count >> 1 pairs in total, so an odd last word is ignored as in KeyedMixer.mix.
        for (int i = 1; i < count >> 1; i++) {
            j = addMod(k.multiply(addMod(f.multiply(BigInteger.valueOf(BlockCipherUtil.readLong(data, idx++ << 2))).add(g).and(BlockCipherUtil.MASK))).add(l).and(BlockCipherUtil.MASK));

            kappa = kappa.add(j).and(BlockCipherUtil.MASK);

            g = addMod(m.multiply(addMod(j.add(BigInteger.valueOf(BlockCipherUtil.readLong(data, idx++ << 2))).and(BlockCipherUtil.MASK))).add(n).and(BlockCipherUtil.MASK));
            kappa = kappa.add(g).and(BlockCipherUtil.MASK);
        }

        // The returned low half is the last g plus l, and the high half is kappa plus nu, each
        // folded once more.
        j = addMod(g.add(l).and(BlockCipherUtil.MASK));
        kappa = addMod(kappa.add(n).and(BlockCipherUtil.MASK));

        long o = kappa.longValue() & 0xFFFFFFFFL;
        long p = j.longValue() & 0xFFFFFFFFL;

        return BigInteger.valueOf(o & 0xFFFFFFFFL)
            .shiftLeft(32)
            .or(BigInteger.valueOf(p & 0xFFFFFFFFL));
    }

    /**
     * Eight rounds with counter j from 8 to 1; each round sets byte idx+1 from byte idx, the key
     * byte and j through the sbox, then adds and rotates left one bit, and lastly folds byte 7
     * back into byte 0. Each step can be undone from already-known bytes, which decryptBlock
     * relies on.
     */
    public static void scrambleBlock(byte[] key, byte[] sbox, byte[] result) {
        int b, j;
        int idx1, idx2;

        j = 8;

        while (j > 0) {
            for (idx1 = 0; idx1 < 7; ++idx1) {
                b = (result[idx1] & 0xFF) + (key[idx1] & 0xFF) + j;
                b = sbox[b & 0xFF] & 0xFF;
                b = (b + (result[idx1 + 1] & 0xFF)) & 0xFF;
                b = ((b << 1) | (b >> 7)) & 0xFF;

                result[idx1 + 1] = (byte) b;
            }

            b = result[0] & 0xFF;
            // idx1 is 7 after the loop, so this reads key[7] and result[7].
            idx2 = (key[idx1] & 0xFF) + (result[idx1] & 0xFF) + j;
            b = (b + (sbox[idx2 & 0xFF] & 0xFF)) & 0xFF;
            b = ((b << 1) | (b >> 7)) & 0xFF;

            result[0] = (byte) b;

            j--;
        }
    }

    /**
     * Starts from an all-zero block and, for each whole 8-byte block, XORs it in and scrambles, so
     * each output depends on every earlier block. Trailing bytes past a multiple of 8 are ignored,
     * and zero blocks give 0.
     */
    public static BigInteger cbcChain(byte[] key, byte[] sbox, byte[] data, int bytes) {
        int numBlocks = bytes / 8;
        byte[] array = new byte[8];
        int i = 0;
        int offset;

        while (i < numBlocks) {
            int j = 7;
            offset = i << 3; // * 8

            while (j >= 0) {
                array[j] ^= data[offset + j];
                --j;
            }
            
            SboxCipherState.scrambleBlock(key, sbox, array);
            ++i;
        }

        return BlockCipherUtil.readBigInt(array, 0);
    }

    /**
     * Draws (32 + 1) * 4 = 132 generator bytes: the first 4 form the accumulator and the next 128
     * form the 32 subkeys, read big-endian.
     */
    private void initState() {
        int saltIndex = posI & 0xFF;
        int saltValue = posJ & 0xFF;

        byte[] TK = new byte[4 + 4 * 32];
        byte[] box = sbox;

        for (int k = 0; k < (subkeys.length + 1) * 4; ++k) {
            saltIndex = (saltIndex + 1) & 0xFF;
            byte boxValue = box[saltIndex];
            saltValue = (saltValue + (boxValue & 0xFF)) & 0xFF;
            box[saltIndex] = box[saltValue];
            box[saltValue] = boxValue;
            TK[k] = box[(boxValue & 0xFF) + (box[saltIndex] & 0xFF) & 0xFF];
        }

        // Saving the indices lets processStream continue the generator from here.
        posI = (byte) saltIndex;
        posJ = (byte) saltValue;

        accumulator = BlockCipherUtil.readLong(TK, 0);

        for (int t = 0; t < subkeys.length; ++t) {
            subkeys[t] = BlockCipherUtil.readLong(TK, (t + 1) << 2);
        }
    }

    /**
     * acc is never reset between calls, so each word's result feeds the next; sigma is added after
     * the rotations, and the callers shown pass 0.
     */
    private static void roundA(long mu, long tau, long phi, long psi, long chi, long sigma, byte[] data, BlockCipherUtil.MixState state) {
        state.acc += BlockCipherUtil.readLong(data, state.index++ << 2);
        state.acc = state.acc * mu;
        state.acc = state.acc & 0xFFFFFFFFL;
        state.temp = rotate16(state.acc);
        state.acc = state.temp * tau;
        state.acc = state.acc & 0xFFFFFFFFL;
        state.acc = rotate16(state.acc) * phi & 0xFFFFFFFFL;
        state.acc = rotate16(state.acc) * psi & 0xFFFFFFFFL;
        state.acc = rotate16(state.acc) * chi & 0xFFFFFFFFL;
        state.acc = state.acc + sigma;
        state.acc = state.acc & 0xFFFFFFFFL;
        state.sum = state.sum  + state.acc;
        state.sum = state.sum & 0xFFFFFFFFL;
    }

    /**
     * acc is rebuilt from the previous prev plus the new word, and prev becomes the round output
     * that sum collects.
     */
    private static void roundB(long mu, long tau, long phi, long psi, long chi, byte[] data, BlockCipherUtil.MixState state) {
        state.acc = state.prev;
        state.acc = state.acc + BlockCipherUtil.readLong(data, state.index++ << 2);
        state.acc = state.acc & 0xFFFFFFFFL;
        state.acc = (state.acc * mu + rotate16(state.acc) * tau) & 0xFFFFFFFFL;
        state.prev = rotate16(state.acc) * phi + state.acc * psi & 0xFFFFFFFFL;
        state.prev = state.prev + rotate16(state.acc) * chi;
        state.prev = state.prev & 0xFFFFFFFFL;
        state.sum = state.sum + state.prev;
        state.sum = state.sum & 0xFFFFFFFFL;
    }

    /**
     * XORs each 32-bit word with (box[t] * accumulator) mod 2^32, where t = box[i] + box[j] after
     * the usual swap. Only bytes/4 whole words are processed and the generator never reads the
     * data, so a second pass with an identically seeded instance restores the input.
     */
    public void processStream(int bytes, byte[] data) {
        int posIValue = posI & 0xFF;
        int posJValue = posJ & 0xFF;
        int numBlocks = bytes >> 2;
        byte temp;
        int index;

        byte[] box = sbox;
        long[] keys = subkeys;
        long accValue = accumulator;

        index = 0;
        while (numBlocks-- > 0) {
            posIValue = (posIValue + 1) & 0xFF;
            temp = box[posIValue];
            posJValue = (posJValue + (temp & 0xFF)) & 0xFF;
            box[posIValue] = box[posJValue];
            box[posJValue] = temp;

            temp = (byte) ((box[posIValue] & 0xFF) + (box[posJValue] & 0xFF));
            // The product can exceed 32 bits; only its low 32 bits survive the mask before writing
            // back.
            long r = BlockCipherUtil.readLong(data, index << 2) ^ ((box[temp & 0xFF] & 0xFF) * accValue);
            BlockCipherUtil.writeLong(r & 0xFFFFFFFFL, data, index << 2);
            // t & 31 selects one of the 32 subkeys; its full 32 bits advance the accumulator, and
            // its low byte is added to box[t].
            accValue += keys[temp & 31] & 0xFFFFFFFFL;
            accValue = accValue & 0xFFFFFFFFL;
            box[temp & 0xFF] += (keys[temp & 31] & 0xFFL);
            index++;
        }

        // Storing the positions and accumulator means a later call continues the same stream
        // instead of restarting it.
        posI = (byte) posIValue;
        posJ = (byte) posJValue;
        accumulator = accValue;
    }
}
