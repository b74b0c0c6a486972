/*
 * Computes an MD5 digest of bytes fed in through the update calls, holding partial input in a
 * 64-byte buffer until a full block is ready. Each full block is unpacked into sixteen
 * little-endian words and mixed into the four-word state by processBlock, whose sixty-four steps
 * use the ff, gg, hh and ii helpers. digest() appends the padding and the 64-bit bit count through
 * the same update path, copies the state out as 16 bytes and then resets, so one instance can hash
 * many messages in turn. bitCount is the only record of how full the buffer is.
 */
package app.crypto;

/**
* A pure-Java implementation of MD5.
*  
*/
public final class Md5 {

    /**
     * Filled by padMessage; digest() hands out a copy, so the array reset later replaces is never
     * one a caller holds.
     */
    private byte[] digest;
    private String name;
    /**
     * The four chaining words; they are written to the output little-endian, state[0] first.
     */
    private int[] state;
    /**
     * Message length in bits so far; bitCount >>> 3 & 0x3f is the next free slot in buffer, e.g.
     * after 100 bytes it is 800 and the slot is 100 mod 64 = 36.
     */
    private long bitCount;
    /**
     * Accumulates input until slot 63 is written, at which point the whole 64 bytes are
     * compressed.
     */
    private byte[] buffer;
    /**
     * Scratch space for the sixteen block words, reused by every processBlock call to avoid
     * allocating per block.
     */
    private int[] words;

    /* Per-round shift amounts. */
    private static final int S11 = 7;
    private static final int S12 = 12;
    private static final int S13 = 17;
    private static final int S14 = 22;
    private static final int S21 = 5;
    private static final int S22 = 9;
    private static final int S23 = 14;
    private static final int S24 = 20;
    private static final int S31 = 4;
    private static final int S32 = 11;
    private static final int S33 = 16;
    private static final int S34 = 23;
    private static final int S41 = 6;
    private static final int S42 = 10;
    private static final int S43 = 15;
    private static final int S44 = 21;
    private static final int DIGEST_LENGTH = 16;
    
    /**
     * Starts in exactly the state reset leaves, so a new instance and a reset one hash
     * identically.
     */
    public Md5() {
        reset();
    }
    
    /**
     * Copies the arrays and bit count so both instances can go on hashing independently; this()
     * allocates arrays first that are then replaced by the copies.
     */
    private Md5(Md5 md5) throws CloneNotSupportedException {
        this();
        state = (int[])md5.state.clone();
        words = (int[])md5.words.clone();
        buffer = (byte[])md5.buffer.clone();
        digest = (byte[])md5.digest.clone();
        bitCount = md5.bitCount;
    }

    /** ff transformation. */
    private int ff(int a, int b, int c, int d,
                   int mj, int s, int ti) {
        // Takes c where b has a 1 bit and d where it has a 0, then adds the message word and
        // constant; sums wrap modulo 2^32 through int overflow.
        a += ((b & c) | (~b & d)) + mj + ti;
        // A 32-bit rotate left by s; the unsigned >>> keeps the sign bit from spreading into the
        // vacated high bits.
        return ((a << s) | (a >>> (32 - s))) + b;
    }

    /** gg transformation. */
    private int gg(int a, int b, int c, int d,
                   int mj, int s, int ti) {
        // Takes b where d has a 1 bit and c where it has a 0.
        a += ((b & d) | (c & ~d)) + mj + ti;
        return ((a << s) | (a >>> (32 - s))) + b;
    }

    /** hh transformation. */
    private int hh(int a, int b, int c, int d,
                   int mj, int s, int ti) {
        // Bitwise parity of the three words.
        a += (b ^ c ^ d) + mj + ti;
        return ((a << s) | (a >>> (32 - s))) + b;
    }

    /** ii transformation. */
    private int ii(int a, int b, int c, int d,
                   int mj, int s, int ti) {
        // Unlike the other helpers, ~d here is ORed with b before the XOR with c.
        a += (c ^ (b | ~d)) + mj + ti;
        return ((a << s) | (a >>> (32 - s))) + b;
    }
    
    /** Transformation helper method. */
    void processBlock(byte[] buffer, int offset) {
        int a, b, c, d;
        int[] x = words;
        a = state[0];
        b = state[1];
        c = state[2];
        d = state[3];
        // Packs each four bytes little-endian, e.g. bytes 01 02 03 04 give 0x04030201; the & 0xff
        // keeps negative bytes from sign-extending into the higher bits.
        for (int i = 0; i < 16; i++) {
            x[i] = (buffer[offset++] & 0xff);
            for (int n = 1; n < 4; n++) {
                x[i] += (buffer[offset++] & 0xff) << (8 * n);
            }
        }
        /* Round 1 */
        a = ff(a, b, c, d, x[0],  S11, 0xd76aa478); /* 1 */
        d = ff(d, a, b, c, x[1],  S12, 0xe8c7b756); /* 2 */
        c = ff(c, d, a, b, x[2],  S13, 0x242070db); /* 3 */
        b = ff(b, c, d, a, x[3],  S14, 0xc1bdceee); /* 4 */
        a = ff(a, b, c, d, x[4],  S11, 0xf57c0faf); /* 5 */
        d = ff(d, a, b, c, x[5],  S12, 0x4787c62a); /* 6 */
        c = ff(c, d, a, b, x[6],  S13, 0xa8304613); /* 7 */
        b = ff(b, c, d, a, x[7],  S14, 0xfd469501); /* 8 */
        a = ff(a, b, c, d, x[8],  S11, 0x698098d8); /* 9 */
        d = ff(d, a, b, c, x[9],  S12, 0x8b44f7af); /* 10 */
        c = ff(c, d, a, b, x[10], S13, 0xffff5bb1); /* 11 */
        b = ff(b, c, d, a, x[11], S14, 0x895cd7be); /* 12 */
        a = ff(a, b, c, d, x[12], S11, 0x6b901122); /* 13 */
        d = ff(d, a, b, c, x[13], S12, 0xfd987193); /* 14 */
        c = ff(c, d, a, b, x[14], S13, 0xa679438e); /* 15 */
        b = ff(b, c, d, a, x[15], S14, 0x49b40821); /* 16 */
        /* Round 2 */
        a = gg(a, b, c, d, x[1],  S21, 0xf61e2562); /* 17 */
        d = gg(d, a, b, c, x[6],  S22, 0xc040b340); /* 18 */
        c = gg(c, d, a, b, x[11], S23, 0x265e5a51); /* 19 */
        b = gg(b, c, d, a, x[0],  S24, 0xe9b6c7aa); /* 20 */
        a = gg(a, b, c, d, x[5],  S21, 0xd62f105d); /* 21 */
        d = gg(d, a, b, c, x[10], S22, 0x2441453);  /* 22 */
        c = gg(c, d, a, b, x[15], S23, 0xd8a1e681); /* 23 */
        b = gg(b, c, d, a, x[4],  S24, 0xe7d3fbc8); /* 24 */
        a = gg(a, b, c, d, x[9],  S21, 0x21e1cde6); /* 25 */
        d = gg(d, a, b, c, x[14], S22, 0xc33707d6); /* 26 */
        c = gg(c, d, a, b, x[3],  S23, 0xf4d50d87); /* 27 */
        b = gg(b, c, d, a, x[8],  S24, 0x455a14ed); /* 28 */
        a = gg(a, b, c, d, x[13], S21, 0xa9e3e905); /* 29 */
        d = gg(d, a, b, c, x[2],  S22, 0xfcefa3f8); /* 30 */
        c = gg(c, d, a, b, x[7],  S23, 0x676f02d9); /* 31 */
        b = gg(b, c, d, a, x[12], S24, 0x8d2a4c8a); /* 32 */
        /* Round 3 */
        a = hh(a, b, c, d, x[5],  S31, 0xfffa3942); /* 33 */
        d = hh(d, a, b, c, x[8],  S32, 0x8771f681); /* 34 */
        c = hh(c, d, a, b, x[11], S33, 0x6d9d6122); /* 35 */
        b = hh(b, c, d, a, x[14], S34, 0xfde5380c); /* 36 */
        a = hh(a, b, c, d, x[1],  S31, 0xa4beea44); /* 37 */
        d = hh(d, a, b, c, x[4],  S32, 0x4bdecfa9); /* 38 */
        c = hh(c, d, a, b, x[7],  S33, 0xf6bb4b60); /* 39 */
        b = hh(b, c, d, a, x[10], S34, 0xbebfbc70); /* 40 */
        a = hh(a, b, c, d, x[13], S31, 0x289b7ec6); /* 41 */
        d = hh(d, a, b, c, x[0],  S32, 0xeaa127fa); /* 42 */
        c = hh(c, d, a, b, x[3],  S33, 0xd4ef3085); /* 43 */
        b = hh(b, c, d, a, x[6],  S34, 0x4881d05);  /* 44 */
        a = hh(a, b, c, d, x[9],  S31, 0xd9d4d039); /* 45 */
        d = hh(d, a, b, c, x[12], S32, 0xe6db99e5); /* 46 */
        c = hh(c, d, a, b, x[15], S33, 0x1fa27cf8); /* 47 */
        b = hh(b, c, d, a, x[2],  S34, 0xc4ac5665); /* 48 */
        /* Round 4 */
        a = ii(a, b, c, d, x[0],  S41, 0xf4292244); /* 49 */
        d = ii(d, a, b, c, x[7],  S42, 0x432aff97); /* 50 */
        c = ii(c, d, a, b, x[14], S43, 0xab9423a7); /* 51 */
        b = ii(b, c, d, a, x[5],  S44, 0xfc93a039); /* 52 */
        a = ii(a, b, c, d, x[12], S41, 0x655b59c3); /* 53 */
        d = ii(d, a, b, c, x[3],  S42, 0x8f0ccc92); /* 54 */
        c = ii(c, d, a, b, x[10], S43, 0xffeff47d); /* 55 */
        b = ii(b, c, d, a, x[1],  S44, 0x85845dd1); /* 56 */
        a = ii(a, b, c, d, x[8],  S41, 0x6fa87e4f); /* 57 */
        d = ii(d, a, b, c, x[15], S42, 0xfe2ce6e0); /* 58 */
        c = ii(c, d, a, b, x[6],  S43, 0xa3014314); /* 59 */
        b = ii(b, c, d, a, x[13], S44, 0x4e0811a1); /* 60 */
        a = ii(a, b, c, d, x[4],  S41, 0xf7537e82); /* 61 */
        d = ii(d, a, b, c, x[11], S42, 0xbd3af235); /* 62 */
        c = ii(c, d, a, b, x[2],  S43, 0x2ad7d2bb); /* 63 */
        b = ii(b, c, d, a, x[9],  S44, 0xeb86d391); /* 64 */
        // The block result is added onto the previous state rather than replacing it, so every
        // block's output depends on all earlier blocks.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    /**
     * Fresh arrays are allocated rather than cleared, so nothing shared through earlier copies is
     * touched.
     */
    public void reset() {
        state = new int[4];
        words = new int[16];
        buffer = new byte[64];
        digest = new byte[16];
        bitCount = 0L;
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
        for (int i = 0; i < digest.length; i++) {
            digest[i] = 0;
        }
    }

    protected void clear() {
        reset();
    }
    
    protected int getDigestLength() {
        return 16;
    }

    public synchronized void update(byte b) {
    int i;
        // The slot is taken before the count grows; a byte landing in slot 63 completes the
        // buffer, which is compressed at once, and the next byte then maps to slot 0.
        i = (int)(bitCount >>> 3 & 0x3fL);
        bitCount += 8L;
        buffer[i] = b;
        if (i >= 63) {
            processBlock(buffer, 0);
        }
    }

    public synchronized void update(byte[] data, int offset, int length) {
    int pos = offset;
    int i;
        while (length > 0) {
            i = (int)(bitCount >>> 3 & 0x3fL);
            // With the buffer empty and more than 64 bytes left, a block is compressed straight
            // from data without copying. For 130 bytes from an empty state: two direct blocks
            // (130, then 66 left), then the last 2 bytes are buffered.
            if (i == 0 && length > 64) {
                bitCount += 512L;
                processBlock(data, pos);
                length -= 64;
                pos += 64;
            }
            else {
                bitCount += 8L;
                buffer[i] = data[pos];
                if (i >= 63) {
                    processBlock(buffer, 0);
                }
                pos++;
                length--;
            }
        }
    }

    /** Final padding. */
    private void padMessage() {
        int i;
        // The length bytes are captured before padding because the update calls below raise
        // bitCount.
        byte[] length = new byte[8];
        for (i = 0; i < 8; i++) {
            length[i] = (byte)(bitCount >>> (i * 8) & 0xffL);
        }
        i = (int)(bitCount >> 3) & 0x3f;
        // Padding runs the buffer up to slot 56 so the 8 length bytes end a block: with 10 bytes
        // buffered it is 46 bytes; with 60 buffered it is 60, reaching 120 = 64 + 56 and spilling
        // into a second block; with exactly 56 buffered it is a full 64.
        byte[] padding = new byte[(i < 56) ? (56 - i) : (120 - i)];
        // As a byte, -128 is 0x80: a single 1 bit followed by zero bits.
        padding[0] = -128;
        update(padding, 0, padding.length);
        update(length, 0, length.length);
        // Each state word is emitted low byte first.
        for (i = 0; i < 4; i++) {
            for (int n = 0; n < 4; n++) {
                digest[i * 4 + n] =
                        (byte)(state[i] >>> (n * 8) & 0xff);
            }
        }
        
    }

    /**
     * Calling it again with no updates in between gives the hash of the empty message, since the
     * instance is reset each time.
     */
    public byte[] digest() {

        padMessage();
        byte[] byteHash = new byte[16];
        System.arraycopy(digest, 0, byteHash, 0, 16);
        // Resets only after the copy is made, leaving the instance ready for the next message.
        reset();
        
        return byteHash;
    }
}
