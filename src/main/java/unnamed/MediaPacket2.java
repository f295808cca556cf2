package unnamed;

import java.util.Map;

/**
 * MediaPacket with an extra channel, MIME type, second flags value and parameter map.
 */
public final class MediaPacket2 extends MediaPacket {
  
  // Public members -------------------------------------------------------------------------------
  
  public final int channel;
  public final String mimeType;
  public final int flags2;
  public final Map<String, String> params;
  
  // Constructors ---------------------------------------------------------------------------------
  
  public MediaPacket2(final int type, final int channel, final int flags, byte[] buf, long pts, long dts, long duration, int channel2, String mimeType, int flags2, Map<String, String> params) {
    // The first channel argument goes to MediaPacket. This class's own channel field holds
    // channel2.
    super(type, channel, flags, buf, pts, dts, duration);
    this.channel = channel2;
    this.mimeType = mimeType;
    this.flags2 = flags2;
    this.params = params;
  }
  
  /**
   * Same split of channel values as above, using the MediaPacket constructor without times.
   */
  public MediaPacket2(final int type, final int channel, final int flags, byte[] buf, int channel2, String mimeType, int flags2, Map<String, String> params) {
    super(type, channel, flags, buf);
    this.channel = channel2;
    this.mimeType = mimeType;
    this.flags2 = flags2;
    this.params = params;
  }
  
}
