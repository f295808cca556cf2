package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.SdpAttributes.SdpSessionInfo;
import unnamed.SdpAttributes.SdpSessionInfo.SdpMediaInfo;

/**
 * SessionDescription backed by one parsed SDP session. The name is the base URL that relative
 * media controls resolve against.
 */
public final class SdpDescription implements SessionDescription {
  
  // Public static methods ------------------------------------------------------------------------
  
  public static SdpDescription fromBytes(String aUri, byte[] data) {
    // Parse the data
    SdpSessionInfo[] info = SdpCodec.parse(new ByteSlice(data));
    // Construct a SdpDescription instance using the given URI
    return new SdpDescription(aUri, info[0]);
  }
  
  // Private members ------------------------------------------------------------------------------
  
  private final String name;
  private final SdpSessionInfo info;
  
  // Constructors ---------------------------------------------------------------------------------
  
  public SdpDescription(String name, SdpSessionInfo info) {
    this.name = name;
    this.info = info;
  }
  
  // Public methods -------------------------------------------------------------------------------
  
  public SdpSessionInfo getInfo() {
    return info;
  }
  
  // SessionDescription members -------------------------------------------------------------------
  
  public String getName() {
    return name;
  }
  
  public String getContentType() {
    return "application/sdp";
  }
  
  public Map<String, String> getAttributes() {
    Map<String, String> result = new LinkedHashMap<String, String>();
    result.put("name", info.sessionInfo);
    return result;
  }
  
  public MediaDescriptor getMedia(int id) {
    // Check parameters
    if (id < 0 || id >= info.mediaList.size()) {
      // Invalid parameter
      throw new IllegalArgumentException("Parameter 'id' is invalid: " + id);
    }
    // A new SdpMedia is built per call, so its cached samples are not shared between calls.
    return new SdpMedia(id, info.mediaList.get(id));
  }
  
  public int getMediaCount() {
    return info.mediaList.size();
  }
  
  // Object members -------------------------------------------------------------------------------
  
  @Override
  public String toString() {
    return info.toString();
  }
  
  // Nested types ---------------------------------------------------------------------------------
  
  final class SdpMedia implements MediaDescriptor {
    
    // Private members ------------------------------------------------------------------------------
    
    private final int index;
    private final SdpMediaInfo info;
    private MediaPacket[] samples = null;
    
    // Constructors ---------------------------------------------------------------------------------
    
    public SdpMedia(int index, SdpMediaInfo info) {
      this.index = index;
      this.info = info;
    }
    
    // MediaDescriptor members ----------------------------------------------------------------------
    
    public SessionDescription getSession() {
      return SdpDescription.this;
    }
    
    public String getControl() {
      // The first control value, resolved against the name: "rtsp://h/s/" or "rtsp://h/s" with
      // "track1" give "rtsp://h/s/track1". An absolute control is kept; "*" or none gives the name.
      String base = SdpDescription.this.getName();
      String[] control = info.attributes.get(SdpAttributes.CONTROL);
      if (control == null || control[0] == null || control[0].equals("*")) {
        return base;
      }
      if (base == null || control[0].indexOf("://") > 0) {
        return control[0];
      }
      return base.endsWith("/") ? base + control[0] : base + "/" + control[0];
    }
    
    public String getMediaType() {
      return info.mediaType;
    }
    
    public String getProtocol() {
      return info.protocol;
    }
    
    /**
     * Samples are built on the first call and then cached. This is unsynchronized, so concurrent
     * first calls may each build them.
     */
    public MediaPacket[] getSamples() {
      MediaPacket[] result = samples;
      if (samples == null) {
        // Build the samples
        samples = result = SdpFormats.buildMediaFormats(index, SdpDescription.this.info, info);
      }
      return result;
    }
    
  }
  
}
