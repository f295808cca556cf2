package unnamed;

/**
 * Stands for a value whose AMF type marker is not known.
 */
public final class UnknownMarker {

    public final int marker;

    public UnknownMarker(final int marker) {
        this.marker = marker;
    }
}
