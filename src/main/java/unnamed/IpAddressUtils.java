/*
 * Converts between dotted-decimal strings, byte arrays and ints, with the first part in the
 * highest byte of the int.
 */
package unnamed;


public final class IpAddressUtils {


    /**
     * Accepts any array length and prints each byte unsigned.
     */
    public static String bytesToIp(final byte[] b) {
        final StringBuilder sb = new StringBuilder(32);
        final int num = b.length;
        for(int i = 0; i < num; i++) {
            sb.append((int)b[i] & 0xFF);
            if(i < num - 1) {
                sb.append(".");
            }
        }
        return sb.toString();
    }
    
    
    /**
     * Example: 0x01020304 gives 1.2.3.4.
     */
    public static String intToIp(final int l) {
        final StringBuilder sb = new StringBuilder(32);
        sb.append((l >> 24) & 0xFF).append(".");
        sb.append((l >> 16) & 0xFF).append(".");
        sb.append((l >> 8) & 0xFF).append(".");
        sb.append((l >> 0) & 0xFF);
        return sb.toString();
    }
    
    
    
    /**
     * Expects exactly three dots. A first part above 127 gives a negative int, and intToIp turns
     * that back into the same string.
     */
    public static int ipToInt(final String s) {
        final int i1 = s.indexOf('.');
        final int i2 = s.indexOf('.', i1 + 1);
        final int i3 = s.indexOf('.', i2 + 1);
        return (Integer.parseInt(s.substring(0, i1)) << 24)
        + (Integer.parseInt(s.substring(i1 + 1, i2)) << 16)
        + (Integer.parseInt(s.substring(i2 + 1, i3)) << 8)
        + (Integer.parseInt(s.substring(i3 + 1)) << 0);
    }




    private IpAddressUtils() {
    }
}
