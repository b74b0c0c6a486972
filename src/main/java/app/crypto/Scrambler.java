/*
 * Derives a key from the password bytes, copies it into a mutable state array and then transforms
 * data in place one byte at a time. Each step reads two state positions, overwrites them with
 * values computed from the data and XORs their old contents into the byte. readIndex and
 * accumulator carry over between transform calls, so a call's output depends on every byte
 * processed since the last reset. reset restores state from the key to restart the sequence.
 */
package app.crypto;

/** 
 * A byte-wide scrambler whose state is derived from a password. It is not a
 * secure cipher.
 * 
 */
public final class Scrambler {
	
    /**
     * Never changed after construction; reset copies from it each time.
     */
    private byte[] key;
    private byte[] state;

    private int readIndex;
    private byte accumulator;

    private byte[] spare;
    private int offset;

    /* ----------------------------------------------------------------------------
     * Construction:
     */
	
    /**
     * Construct a scrambler using the given password as the key.
     *
     * @param password a key to the content
     */
    public Scrambler(String password) {
		
        super();
        if( password == null ) throw new IllegalArgumentException(
                "Password can't be null in Scrambler." );
        byte[] passwordBuffer = new byte[password.length()];
        // String.getBytes() uses the platform default charset to turn the password into key
        // material.
        key = deriveKey(password.getBytes());		
        spare = null;
        offset = 0;
        reset();
    }
	
    /* ----------------------------------------------------------------------------
     * Utility:
     */

    public final void reset() {

        // Allocated only once; later resets overwrite the same array in place.
        if( state == null )
            state = new byte[key.length];

        System.arraycopy(key, 0, state, 0, key.length);

        // Reading starts from the last slot, with the accumulator seeded from the first key byte.
        readIndex = key.length - 1;
        accumulator = key[0];
    }

    public final int transform(byte[] data, int index, int length ) {

        if( length == 0 ) return 0;

        int readOffset = 0;
        int stateLength = state.length;
        // readIndex and accumulator are worked on as locals and written back after the loop, while
        // state is changed in place.
        byte[] localState = state;
        int localReadIndex = readIndex;
        byte localAccumulator = accumulator; 
        byte datum, prime, current;
        int t0;
        int endIndex = index + length;

        for( int i = index; i < endIndex; ++i ) {

            datum = data[i];
            current = datum;

            t0 = localReadIndex + readOffset;
            // Steps back 1 to 16 slots, by the accumulator's low nibble plus one; with at least 20
            // state bytes one wrap suffices, e.g. index 3 and nibble 5 give -3, plus a 40-byte
            // state gives 37.
            localReadIndex -= (1 + (localAccumulator & 0x0f));
            int i0 = readOffset + localReadIndex;
            if( localReadIndex < 0 ) {
                localReadIndex += stateLength;
                i0 = readOffset + localReadIndex;
            }

            prime = localState[i0];
            localState[ i0 ] = (byte)( datum + 1 );
            datum ^= prime;
            localAccumulator += datum;

            // t0 is the position from before the step, so every byte touches two different slots.
            prime = localState[t0];
            localState[t0] = (byte)( datum + 1 );
            datum ^= prime;
            // The second step comes from the original input byte's low nibble, not the transformed
            // one.
            localReadIndex -= (byte)((current & 0x0f) + 1);
            if( localReadIndex < 0 )
                localReadIndex += stateLength;       
            data[i] = datum;
        }

        accumulator = localAccumulator; 
        readIndex = localReadIndex;
        return length;
    }

    /* ----------------------------------------------------------------------------
     * Helpers:
     */

    private final static byte rotateLeft( byte b ) {
        // Moves the top bit into bit 0, e.g. 0x81 becomes 0x03.
        byte cl = (byte)( b << 0x01 );
        b = (byte)( ( b >> 0x07 ) & 0x01 );
        return (byte)( cl | b );
    }

    private final static byte rotateRight( byte b ) {
        // The 0x7f mask undoes the sign extension of >>, e.g. 0x03 becomes 0x81.
        byte cl = (byte)( ( b >> 0x01 ) & 0x7f );
        b = (byte)( b << 0x07 );
        return (byte)( cl | b );
    }

    /* ----------------------------------------------------------------------------
     * Key generation:
     */

    /**
     * Derive the scrambler key from the given bytes.
     *
     * @param chunk the bytes from which to derive the key
     * @return the derived key
     */
    protected final static byte[] deriveKey( byte[] chunk ) {

        byte[] nwVector;
        byte[] iPattern = new byte[chunk.length];
        System.arraycopy( chunk, 0, iPattern, 0, chunk.length );	
        byte vector = 0x77;
        int chunkLength = iPattern.length;

        for( int i = 0; i < chunkLength; ++i ) {
            vector = (byte)( vector + iPattern[i] );
            vector = rotateRight( vector );			
        }

        // For example, 8 input bytes and a vector low nibble of 3 give 11, raised to 51 because it
        // is below 0x28, so the key has 25 bytes.
        int keyLength = chunkLength + ( vector & 0x0f );
        if( keyLength < 0x28 ) keyLength += 0x28;
        int keyLength2 = keyLength >> 0x01;
        nwVector = new byte[keyLength2];

        byte oprime, oprime2, shift;
        int j, iPatternIndex = 0, keyIndex = 0, index = 0;

        // Expand the input bytes into the key, cycling over them:
        for( int i = 0; i < keyLength2; ++i ) {
            // Each key byte consumes two input bytes, cycling over the input; every consumed byte
            // is raised by 0x77 so later passes see different values.
            if( index == 0 ) {
                iPatternIndex = 0;
                index = chunk.length;
            }
            oprime = iPattern[iPatternIndex];
            --index;
            iPattern[iPatternIndex++] += 0x77;
            vector += (byte)( 0x01 + oprime );
            shift = (byte)( oprime << 0x04 );
            if( index == 0 ) {
                iPatternIndex = 0;
                index = chunk.length;
            }
            oprime2 = iPattern[iPatternIndex];
            --index;
            iPattern[iPatternIndex++] += 0x77;
            for( j = 0; j < ( ( oprime2 & 0x07 ) + 1 ); ++j )
                vector = rotateLeft( vector );			
            // The high nibble comes from the first input byte's low nibble, the low nibble from
            // the vector after 1 to 8 left rotations.
            nwVector[keyIndex++] = (byte)( shift | ( vector & 0x0f ) );
        }

        return nwVector;
    }

    /**
     * Prints each byte as a signed decimal on its own line, or NULL for a null array.
     */
    public static void printBytes( byte[] bArray ) {
        if( bArray != null )
            for( int i = 0; i < bArray.length; ++i )
                System.out.println("data[" + i + "] = " + bArray[i] );
        else System.out.println("NULL");
    }
};
