/*
 * Turns bytes into hex text through HeaderParser.toHexWrapped, always passing a comma separator
 * and 8, so both entry points format alike. formatBytes first wraps the raw array in a ByteSlice.
 */
package unnamed;

public final class ByteArrayFormatter {
//---------------------------------------------------------------
    public static String formatBuffer(final ByteSlice buffer) {
        return HeaderParser.toHexWrapped(buffer, ",", 8);
    }


//---------------------------------------------------------------
    public static String formatBytes(final byte[] buffer) {
        return formatBuffer(new ByteSlice(buffer));
    }


//===============================================================
// PRIVATE
//---------------------------------------------------------------
    private ByteArrayFormatter() {
    }
}
