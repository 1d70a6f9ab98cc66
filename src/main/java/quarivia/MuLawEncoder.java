/*
 * Converts 16-bit PCM samples, stored as byte pairs in either order, into one byte each using
 * eight segments. encode reads 2*length bytes from sourceOffset and writes length bytes at
 * destOffset, joining each pair with toSample and coding it with encodeSample.
 */
package quarivia;

public class MuLawEncoder {
    /** bits per sample */
    private int sampleBits;
    /** true for big-endian, false for little-endian */
    private boolean bigEndian = false;

    private static final byte MASK = 0x0f;

    private static final byte SHIFT = 4;

    // Segment ends.
    private static final short[] SEGMENT_END = new short[]{
        0x00FF, 0x01FF, 0x03FF, 0x07FF, 0x0FFF, 0x1FFF, 0x3FFF, 0x7FFF
    };

    //------------------------------------------------------------------------
    //  Helper methods
    //------------------------------------------------------------------------

    /**
     * Halves the sample when the sample size is 16 bits.
     */
    private int scaleSample(int sample) {
        if (sampleBits == 16) {
            sample /= 2;
        }

        return sample;
    }

    /**
     * Encodes a single 16-bit sample as u-law and returns the encoded byte.
     *
     * @param sample short value of 16-bit sample
     * @return encoded u-law byte
     */
    private static byte encodeSample(short sample) {
        byte temp, mantisa;
        int mask;

        if (sample >= 0) {
            mask = 0xD5;
        } else {
            mask = 0x55;
            // Negative samples are folded to their magnitude less 8, so -1000 becomes 992, which
            // is then encoded like a positive value under the other mask.
            sample = (short) (-(sample) - 8);
        }

        // find segment
        int seg = 8;
        // Picks the first segment whose end is at least the sample; for example, 1000 passes 255
        // and 511 and stops at 1023, giving segment 2.
        for (int i = 0; i < 8; i++) {
            if (sample <= SEGMENT_END[i]) {
                seg = i;
                break;
            }
        }

        if (seg >= 8) {
            temp = (byte) (0x7F ^ mask);
        } else {
            temp = (byte) ((seg << SHIFT));
            // Segments 0 and 1 share a shift of 4, while higher segments shift by seg+3. So 1000
            // in segment 2 gives (1000>>5)&15 = 15, and 0x2F XOR 0xD5 yields 0xFA.
            if (seg < 2) {
                mantisa = (byte) ((sample >> 4) & MASK);
                temp = (byte) (temp | mantisa);
            } else {
                mantisa = (byte) ((sample >> (seg + 3)) & MASK);
                temp = (byte) (temp | mantisa);
            }
            temp = (byte) (temp ^ mask);
        }
        return temp;
    }

    public static void encode(byte[] in,
                              int sourceOffset,
                              byte[] out,
                              int destOffset,
                              int length,
                              boolean bigEndian) {
        int sourceIndex = sourceOffset;
        int destIndex = destOffset;

        if (bigEndian)  {
          
        	for (int i=length;i>0;i--) {
	
                out[destIndex++] = encodeSample(toSample(in[sourceIndex], in[sourceIndex + 1]));
                sourceIndex++;
                sourceIndex++;
            }
        }
        else {
        	for (int i=length;i>0;i--)  {
                out[destIndex++] = encodeSample(toSample(in[sourceIndex + 1], in[sourceIndex]));
                sourceIndex++;
                sourceIndex++;
            }
        }
    }

    public static short toSample(byte b1, byte b2) {
        // b2 is masked so that its sign bits do not overwrite the high byte, which means 0x01 and
        // 0xFF give 511, not -1.
        return (short) ((b1 << 8) | (b2 & 0xFF));
    }
}
