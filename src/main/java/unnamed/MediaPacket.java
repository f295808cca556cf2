package unnamed;

public class MediaPacket {

    public static final int FLAG_NONE = 0;
    public static final int FLAG_KEY = 1;
    /**
     * FLAG_HEADER is 3 and includes the key bit, so a test for FLAG_KEY also matches header
     * packets.
     */
    public static final int FLAG_HEADER = FLAG_KEY | 2;

    /**
     * The packet type.
     */
    public final int type;
    /**
     * The stream ID.
     */
    public final int streamId;
    /**
     * Packet flags.
     */
    public final int flags;
    /**
     * Packet data.
     */
    public final byte[] data;
    /**
     * Presentation timestamp.
     */
    public final long pts;
    /**
     * Decoding timestamp.
     */
    public final long dts;
    /**
     * Duration of the packet.
     */
    public final long duration;

    /**
     * Creates a packet immutable data holder.
     * @param pts Presentation timestamp.
     * @param dts Decoding timestamp.
     * @param duration Duration of the packet.
     */
    public MediaPacket(int type, int streamId, int flags, byte[] data, long pts, long dts, long duration) {
        this.type = type;
        this.streamId = streamId;
        this.flags = flags;
        // The array is kept as given, not copied, so later changes to it show in the packet.
        this.data = data;
        this.pts = pts;
        this.dts = dts;
        this.duration = duration;
    }

    public MediaPacket(int type, int streamId, int flags, byte[] data) {
        // Defaults are pts 0, dts -1 and duration -1.
        this(type, streamId, flags, data, 0L, -1L, -1L);
    }


}
