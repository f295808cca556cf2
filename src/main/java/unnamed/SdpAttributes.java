/*
 * Defines SDP attribute and parameter names as constants, and mutable holders for one parsed
 * session description: session-level fields, two lists of time values and a list of per-media
 * entries. Each setter only assigns fields, and several set two or more fields in one call. Each
 * holder hands its equals to a matching SdpEquality method after the null, identity and type
 * checks. A session's text form comes from SdpCodec. The hash codes read only a few fields, so
 * they stay valid when SdpEquality compares more.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only constants and nested types; the private constructor keeps it from being instantiated.
 */
public final class SdpAttributes {
  
  // Public constants -----------------------------------------------------------------------------
  
  public static final String CLIPRECT = "cliprect";
  /**
   * Key of SdpMediaInfo.attributes that SdpDescription reads, taking its first value as the media
   * control, which is resolved against the description's name.
   */
  public static final String CONTROL = "control";
  public static final String FRAMERATE = "framerate";
  public static final String FRAMESIZE = "framesize";
  public static final String FMTP = "fmtp";
  public static final String RANGE = "range";
  public static final String RTPMAP = "rtpmap";
  
  public static final String NOW = "now";
  public static final String NPT = "npt";
  
  /**
   * Parameter names that appear inside an fmtp attribute value for H.264 video.
   */
  public static final String PROFILE_LEVEL_ID = "profile-level-id";
  public static final String SPROP_PARAMETER_SETS = "sprop-parameter-sets";
  
  // Constructors ---------------------------------------------------------------------------------
  
  private SdpAttributes() {
  }
  
  // Nested types ---------------------------------------------------------------------------------
  
  public static final class SdpSessionInfo {
    
    // Public members -----------------------------------------------------------------------------
    
    public int version = 0;
    public String sessionName = null;
    public long startTime = 0;
    public long endTime = 0;
    public String sessionId = null;
    public String sessionInfo = null;
    public String uri = null;
    public String email = null;
    public String phone = null;
    public String connection = null;
    public String bandwidth = null;
    public String timeZone = null;
    public String key = null;
    public String attributes = null;
    public int ttl = 0;
    /**
     * timeRanges holds TimeRangeGroup items and timeGroups holds TimeRange items. Like
     * parameterMap and mediaList, both start empty rather than null, so callers can add to them
     * without a check.
     */
    public List<TimeRangeGroup> timeRanges = new ArrayList<TimeRangeGroup>();
    public List<TimeRange> timeGroups = new ArrayList<TimeRange>();
    public String mimeType = null;
    public byte[] payload = null;
    /**
     * A HashMap, so iterating it gives no fixed order of parameters.
     */
    public Map<String, String> parameterMap = new HashMap<String, String>();
    /**
     * A media entry's position in this list is the id that SdpDescription.getMedia takes, and its
     * size is getMediaCount. A session with no media therefore reports a count of 0.
     */
    public List<SdpMediaInfo> mediaList = new ArrayList<SdpMediaInfo>();
    
    // Public methods -----------------------------------------------------------------------------
    
    public void setVersion(int version) {
      this.version = version;
    }
    
    /**
     * Also sets sessionName, so a caller that only wants to change the times must pass the current
     * name and sessionId back in.
     */
    public void setTime(String name, long start, long end, String sessionId) {
      this.sessionName = name;
      this.startTime = start;
      this.endTime = end;
      this.sessionId = sessionId;
    }
    
    public void setSessionInfo(String info) {
      this.sessionInfo = info;
    }
    
    public void setUri(String uri){
      this.uri = uri;
    }
    
    public void setConnection(String phone, String connection) {
      this.phone = phone;
      this.connection = connection;
    }
    
    /**
     * Stores type in bandwidth and time in timeZone; the two are always replaced together.
     */
    public void setBandwidth(String type, String time) {
      this.bandwidth = type;
      this.timeZone = time;
    }
    
    public void setKey(String key) {
      this.key = key;
    }
    
    /**
     * Sets the attributes string together with ttl.
     */
    public void setTtl(String attributes, int ttl) {
      this.attributes = attributes;
      this.ttl = ttl;
    }
    
    public void setPayload(String mimeType, byte[] payload) {
      this.mimeType = mimeType;
      this.payload = payload;
    }
    
    // Object members -----------------------------------------------------------------------------
    
    @Override
    public int hashCode() {
      // Hashes sessionName alone, giving 0 when it is null. Sessions that differ only in other
      // fields share a hash, which keeps equal sessions in one bucket however SdpEquality compares
      // them.
      return this.sessionName == null ? 0 : this.sessionName.hashCode();
    }
    
    @Override
    public boolean equals(Object instance) {
      // Validate the instance
      if (instance == null) {
        // False for null types
        return false;
      } else if (instance == this) {
        // Found, return true
        return true;
      } else if (!(instance instanceof SdpSessionInfo)) {
        // Invalid type
        return false;
      } else {
        // Compare the two instances
        return SdpEquality.equalsSession(this, (SdpSessionInfo) instance);
      }
    }
    
    @Override
    public String toString() {
      // The same text is returned by SdpDescription.toString.
      return SdpCodec.toText(this);
    }
    
    // Nested types -------------------------------------------------------------------------------
    
    public static final class TimeRangeGroup {
      
      // Public members -----------------------------------------------------------------------------
      
      public final long start;
      public final long end;
      /**
       * The reference is final but the list is not, so addEntry grows it after construction; its
       * initial capacity is 4.
       */
      public final List<TimeRangeEntry> entries;
      
      // Constructors -------------------------------------------------------------------------------
      
      public TimeRangeGroup(long start, long end) {
        this.start = start;
        this.end = end;
        this.entries = new ArrayList<TimeRangeEntry>(4);
      }
      
      public void addEntry(TimeRangeEntry entry) {
        this.entries.add(entry);
      }
      
      // Object members -----------------------------------------------------------------------------
      
      @Override
      public int hashCode() {
        // The long sum is cut to its low 32 bits. For example start 1 and end 4294967297 sum to
        // 4294967298, which becomes 2; a sum above Long.MAX_VALUE wraps before the cast. The
        // entries are not part of the hash.
        return (int) (start + end);
      }
      
      @Override
      public boolean equals(Object instance) {
        // Validate the instance
        if (instance == null) {
          // False for null types
          return false;
        } else if (instance == this) {
          // Found, return true
          return true;
        } else if (!(instance instanceof TimeRangeGroup)) {
          // Invalid type
          return false;
        } else {
          // Compare the two instances
          return SdpEquality.equalsTime(this, (TimeRangeGroup) instance);
        }
      }
      
      // Nested types -------------------------------------------------------------------------------
      
      public static final class TimeRangeEntry {
        
        // Public members -----------------------------------------------------------------------------
        
        public final long start;
        public final long duration;
        /**
         * The constructor keeps the caller's array itself, so later changes to that array show
         * through this entry.
         */
        public final long[] times;
        
        // Constructors -------------------------------------------------------------------------------
        
        public TimeRangeEntry(long start, long duration, long[] times) {
          this.start = start;
          this.duration = duration;
          this.times = times;
        }
        
        // Object members -----------------------------------------------------------------------------
        
        @Override
        public int hashCode() {
          // Same truncated sum as TimeRangeGroup, over start and duration; times is left out.
          return (int) (start + duration);
        }
        
        @Override
        public boolean equals(Object instance) {
          // Validate the instance
          if (instance == null) {
            // False for null types
            return false;
          } else if (instance == this) {
            // Found, return true
            return true;
          } else if (!(instance instanceof TimeRangeEntry)) {
            // Invalid type
            return false;
          } else {
            // Compare the two instances
            return SdpEquality.equalsTimeEntry(this, (TimeRangeEntry) instance);
          }
        }
        
      }
      
    }
    
    /**
     * An immutable start and end pair whose equality is decided by SdpEquality.equalsZone.
     */
    public static final class TimeRange {
      
      // Public members -----------------------------------------------------------------------------
      
      public final long start;
      
      public final long end;
      
      // Constructors -------------------------------------------------------------------------------
      
      public TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
      }
      
      // Object members -----------------------------------------------------------------------------
      
      @Override
      public int hashCode() {
        // For example start 10 and end 20 give 30; for large values only the low 32 bits of the
        // sum are kept.
        return (int) (start + end);
      }
      
      @Override
      public boolean equals(Object instance) {
        // Validate the instance
        if (instance == null) {
          // False for null types
          return false;
        } else if (instance == this) {
          // Found, return true
          return true;
        } else if (!(instance instanceof TimeRange)) {
          // Invalid type
          return false;
        } else {
          // Compare the two instances
          return SdpEquality.equalsZone(this, (TimeRange) instance);
        }
      }
      
    }
    
    public static final class SdpMediaInfo {
      
      // Public constants ---------------------------------------------------------------------------
      
      public static final String AUDIO = "audio";
      public static final String VIDEO = "video";
      
      /**
       * Protocol value compared against the protocol field of a media entry.
       */
      public static final String RTP_AVP = "RTP/AVP";
      
      // Public members -----------------------------------------------------------------------------
      
      public final String mediaType;
      /**
       * The port is kept as the text it was given, so no number range is checked here.
       */
      public final String port;
      public final String protocol;
      public final String format;
      
      public String control = null;
      public String framerate = null;
      public String framesize = null;
      public int sampleCount = 0;
      public String rtpMap = null;
      public byte[] config = null;
      /**
       * A LinkedHashMap keeps attribute names in first-insertion order. Each name maps to every
       * value added for it, so a repeated name adds another value instead of replacing one.
       */
      public Map<String, String[]> attributes = new LinkedHashMap<String, String[]>();
      
      // Constructors -------------------------------------------------------------------------------
      
      public SdpMediaInfo(String mediaType, String port, String protocol, String format) {
        this.mediaType = mediaType;
        this.port = port;
        this.protocol = protocol;
        this.format = format;
      }
      
      // Public methods -----------------------------------------------------------------------------
      
      public void setControl(String control) {
        this.control = control;
      }
      
      public void setFramerate(String framerate) {
        this.framerate = framerate;
      }
      
      /**
       * Also sets framesize, so both values are replaced in one call.
       */
      public void setSampleCount(String framesize, int sampleCount) {
        this.framesize = framesize;
        this.sampleCount = sampleCount;
      }
      
      /**
       * Sets rtpMap and config together; config keeps the caller's array.
       */
      public void setConfig(String rtpMap, byte[] config) {
        this.rtpMap = rtpMap;
        this.config = config;
      }
      
      /**
       * The first value for a name becomes a one-element array. A later value passes a new array
       * one slot longer, the current values and the new value to ArrayUtils.append, and the result
       * replaces the stored array; the map never holds an empty array.
       */
      public void addAttribute(String name, String value) {
        String[] values = attributes.get(name), renewedValues;
        if (values == null) {
          // Initialize the attributes list
          renewedValues = new String[] { value };
        } else {
          // Append the new attribute
          renewedValues = ArrayUtils.append(new String[values.length + 1], values, value);
        }
        // Assign the new value
        attributes.put(name, renewedValues);
      }
      
      // Object members -----------------------------------------------------------------------------
      
      @Override
      public int hashCode() {
        // Hashes protocol alone, so it needs a non-null protocol. All entries with, for example,
        // RTP/AVP share one hash.
        return protocol.hashCode();
      }
      
      @Override
      public boolean equals(Object instance) {
        // Validate the instance
        if (instance == null) {
          // False for null types
          return false;
        } else if (instance == this) {
          // Found, return true
          return true;
        } else if (!(instance instanceof SdpMediaInfo)) {
          // Invalid type
          return false;
        } else {
          // Compare the two instances
          return SdpEquality.equalsMedia(this, (SdpMediaInfo) instance);
        }
      }
      
    }
    
  }
  
}
