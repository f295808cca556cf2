package unnamed;

public final class ArrayEquality {
//---------------------------------------------------------------
    /**
     * Tests whether both arrays have the same length and every device of the first is in the second.
     */
    public static boolean sameDevices(final NetworkDevice2[] a, final NetworkDevice2[] b) {
        if (a.length != b.length) {
            return false;
        } else {
            // Containment is checked one way only, so duplicates can still match. For example, {a,
            // a, b} and {a, b, b} both have length 3 and give true. Both arrays must be non-null.
            for (final NetworkDevice2 x : a) {
                if (ArrayUtils.contains(b, x) == false) {
                    return false;
                }
            }
            return true;
        }
    }


//---------------------------------------------------------------
    /**
     * Tests whether both arrays have the same length and every relay of the first is in the second.
     */
    public static boolean sameRelays(final RelayPair[] a, final RelayPair[] b) {
        if (a.length != b.length) {
            return false;
        } else {
            // Same rule as sameDevices: {r, r, s} and {r, s, s} give true. A relay matches by its
            // local address, as RelayPair compares, and must also have the same remote address.
            for (final RelayPair x : a) {
                if (ArrayUtils.contains(b, x) == false || b[ArrayUtils.indexOf(b, x)].remote.equals(x.remote) == false) {
                    return false;
                }
            }
            return true;
        }
    }


//===============================================================
// PRIVATE
//---------------------------------------------------------------
    private ArrayEquality() {
    }
}
