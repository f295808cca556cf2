package unnamed;


/** Parse a document one line at a time */
@SuppressWarnings({ "Duplicates" })
public final class HeaderParser {

    /** Line visitor callback interface */
    public interface LineVisitor {
        /** Visit a line. Return false to break scanning loop early */
        boolean visit(byte[] data, int offset, int length);
    }


    // Either byte ends a line. A CR LF or LF CR pair counts as one break.
    public static final int LINE_FEED = 0x0A;
    public static final int CARRIAGE_RETURN = 0x0D;

    


    /**
     * Locate index of byte in data
     * @param value Byte to locate (unsigned byte value, from 0-255)
     * @param data Data to inspect
     * @param offset Offset to start at
     * @param length End index (exclusive) of the inspected range
     * @return Index of first occurrence or -1 if not found
     */
    public static int indexOf(final int value, final byte[] data, final int offset, final int length) {
        // Here length is an exclusive end index, not a count, and must not exceed data.length. A
        // negative offset is clamped to 0.
        if(offset >= data.length) {
            return -1;
        }
        final int start = offset < 0 ? 0 : offset;
        for(int i = start; i < length; i++) {
            if(value == (data[i] & 0xFF)) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Locate index of byte in data. Start searching from end of data
     * @param value Byte to locate (unsigned byte value, from 0-255)
     * @param data Data to inspect
     * @param offset Lowest index to inspect
     * @param length End index (exclusive) to search back from
     * @return Index of last occurrence or -1 if not found
     */
    public static int lastIndexOf(final int value, final byte[] data, final int offset, final int length) {
        // Neither bound is clamped, so offset must be at least 0 and length at most data.length.
        for(int i = length - 1; i >= offset; i--) {
            if(value == (data[i] & 0xFF)) {
                return i;
            }
        }
        return -1;
    }
    
    
    
    /**
     * Scan data in slice one line at a time
     * @param slice Data slice to scan
     * @param visitor Scan callback interface
     * @return Next non-scanned index or end of file index
     */
    public static int scanLines(final ByteSlice slice, final LineVisitor visitor) {
        return scanLines(slice.data, slice.offset, slice.length, visitor);
    }

    
    /**
     * Scan data line by line
     * @param data Data to scan from
     * @param visitor Scan callback interface
     * @return Next non-scanned index or end of file index
     */
    public static int scanLines(final byte[] data, final LineVisitor visitor) {
        return scanLines(data, 0, data.length, visitor);
    }
    
    /**
     * Scan data line by line
     * @param data Data to scan from
     * @param dataOffset Offset in data to start scanning from
     * @param length Maximum scan length
     * @param visitor Scan callback interface
     * @return Next non-scanned index or end of file index
     */
    public static int scanLines(final byte[] data, final int dataOffset, final int length, final LineVisitor visitor) {
        // Unlike indexOf, length here is a count, so the scan ends at dataOffset + length.
        final int end = dataOffset + length;
        final int scanChar1 = LINE_FEED;
        final int scanChar2 = CARRIAGE_RETURN;
        int start = dataOffset;
        int i = start - 1;
        while(++i < end) {
            boolean check = true;
            // j is captured before i may skip the second byte of a pair, so the visited length
            // excludes the whole terminator.
            final int j = i - 1;
            switch(data[i] & 0xFF) {
                case LINE_FEED:
                    // Consume the paired byte so CR LF or LF CR yields one line rather than an
                    // extra empty one. Two identical breaks in a row, such as "\n\n", still yield
                    // an empty line.
                    if(i < end - 1 && (data[i + 1] & 0xFF) == scanChar2) {
                        i++;
                    }
                    break;
                
                case CARRIAGE_RETURN:
                    if(i < end - 1 && (data[i + 1] & 0xFF) == scanChar1) {
                        i++;
                    }
                    break;
                
                default:
                    check = false;
                    break;
            }
            if(check) {
               if(!visitor.visit(data, start, j + 1 - start)) {
                   // An early stop returns the index just past the terminator, so the caller can
                   // resume there.
                   return i + 1;
               }
               start = i + 1;
            }
        }
        // A trailing line with no terminator is still visited. Its return value is ignored because
        // the scan ends either way. Example: "ab\r\ncd" visits (0,2) and (4,2) and returns 6.
        if(start < end) {
            visitor.visit(data, start, end - start);
        }
        return end;
    }
    
    
    
    
    
    /**
     * Converts contents of byte array into hex string
     *
     * @param data		Data to convert to hex string
     * @param separator Separator between each byte
     * @return Return value
     */
    public static String toHex(final byte[] data, final String separator) {
        // A null array gives "". Each byte is written as "0x" plus two uppercase digits.
        return data == null ? "" : toHexWithSeparator(new ByteSlice(data), "0x", separator);
    }

    
    /**
     * Converts contents of byte array into hex string
     * @param slice Slice
     * @param hexPrefix Hex prefix of each byte
     * @param separator Separator between each byte, if appropriate
     * @return Return value
     */
    public static String toHexWithSeparator(final ByteSlice slice, final String hexPrefix, final String separator) {
        // The capacity is only a sizing hint: each byte takes the prefix, two digits and the
        // separator.
        final StringBuilder sb = new StringBuilder(slice.length * (5 + separator.length()));
        int offset = slice.offset;
        final int end = slice.offset + slice.length;
        while(offset < end) {
            final String hexString = Integer.toHexString((int)slice.data[offset] & 0xFF).toUpperCase();
            // Pad to two digits so 0x0A is not written as 0xA.
            sb.append(hexPrefix).append(hexString.length() < 2 ? "0" : "").append(hexString);
            // There is no separator after the last byte.
            if(offset < end - 1) {
                sb.append(separator);
            }
            offset++;
        }
        return sb.toString();
    }
    
    
    /**
     * Converts contents of byte array into wrapped hex string
     * @param slice Slice
     * @param separator Separator between each byte, if appropriate
     * @param newLineInterval Number of bytes separating newlines
     * @return Return value
     */
    public static String toHexWrapped(final ByteSlice slice, final String separator, final int newLineInterval) {
        // Writes each byte as a Java "(byte) 0x.." literal and adds CR LF after every
        // newLineInterval bytes, never after the last. newLineInterval must be positive: with
        // zero, the modulo throws ArithmeticException once there are two bytes.
        final StringBuilder sb = new StringBuilder(slice.length * (5 + separator.length()));
        final int iEnd = slice.length;
        for(int i = 0; i < iEnd; i++) {
            final String hexString = Integer.toHexString((int)slice.data[slice.offset + i] & 0xFF).toUpperCase();
            sb.append("(byte) 0x").append(hexString.length() < 2 ? "0" : "").append(hexString);
            if(i < iEnd - 1) {
                sb.append(separator).append(" ");
                if(i % newLineInterval == newLineInterval - 1) {
                    sb.append("\r\n");
                }
            }
        }
        return sb.toString();
    }
    
    
    
    
    private HeaderParser() {
    }
}
