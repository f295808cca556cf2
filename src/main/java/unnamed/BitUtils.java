/*
 * Bit helpers for bytes and ints. Byte fields are addressed by offset from the most significant
 * bit, so offset 0 is bit 7, and the one-bit methods delegate to the field methods.
 */
package unnamed;

public final class BitUtils {
    
    
    
    /**
     * Masking to count bits also drops the sign-extended bits of a negative byte: (byte)0xB0 with
     * offset 0 and count 3 is shifted by 5 and gives 5.
     */
    public static int getBits(byte value, int offset, int count) {
        return (value >> (8 - offset - count)) & ((1 << count) - 1);
    }
    
    public static boolean getBit(byte value, int offset) {
        return (getBits(value, offset, 1) == 1);
    }
    
    
    /**
     * Clears the field, then ORs in bits without masking them, so bits must fit in count bits;
     * setBits(0, 2, 2, 3) gives 0x30.
     */
    public static byte setBits(byte value, int offset, int count, byte bits) {
        return (byte)((~(((1 << count) - 1) << (8 - offset - count)) & value) |
                (bits << (8 - offset - count)));
    }
    
    public static byte setBit(byte value, int offset, boolean set) {
        return setBits(value, offset, 1, (byte)(set ? 1 : 0));
    }
    
    
    /**
     * Input 0 also yields true.
     */
    public static final boolean isPowerOfTwo(final int input) {
        final int i = input - 1;
        return ((i & input) == 0);
    }
    
    
    
    /**
     * Halving search: each all-zero low block of 16, 8, 4 or 2 bits adds its width and is shifted
     * out; for 8 this adds 2, then 1, for 3.
     */
    public static int numberOfTrailingZeros(int value) {
        if(value == 0) {
            return -1;
        }
        int count = 0;
        if((value & 0xFFFF) == 0) {
            count += (1 << 4);
            value >>= (1 << 4);
        }
        if((value & 0xFF) == 0) {
            count += (1 << 3);
            value >>= (1 << 3);
        }
        if((value & 0xF) == 0) {
            count += (1 << 2);
            value >>= (1 << 2);
        }
        if((value & 3) == 0) {
            count += (1 << 1);
            value >>= (1 << 1);
        }
        if((value & 1) == 0) {
            count += (1 << 0);
        }
        return count;
    }
    
    
    
    /** Index of the highest set bit, or -1 if no bit is set */
    public static int numberOfLeadingZeros(int value) {
        if(value == 0) {
            return -1;
        }
        int count = 0;
        if((value & 0xFFFF0000) != 0) {
            count += (1 << 4);
            value >>= (1 << 4);
        }
        if((value & 0xFF00) != 0) {
            count += (1 << 3);
            value >>= (1 << 3);
        }
        if((value & 0xF0) != 0) {
            count += (1 << 2);
            value >>= (1 << 2);
        }
        if((value & 0xC) != 0) {
            count += (1 << 1);
            value >>= (1 << 1);
        }
        if((value & 2) != 0) {
            count += (1 << 0);
        }
        return count;
    }



    private BitUtils() {
    }
}
