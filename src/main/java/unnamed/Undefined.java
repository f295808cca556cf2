package unnamed;

/**
 * The AMF undefined value.
 */
public final class Undefined {

    public static final Undefined INSTANCE = new Undefined();

    private Undefined() {
    }
}
