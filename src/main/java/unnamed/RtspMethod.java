/*
 * Models an RTSP method as its name, a precomputed byte form for writing, and an aggregatable
 * flag, with constants for the standard methods. Equality and hash code depend only on the name,
 * so a method created from parsed text equals the matching constant.
 */
package unnamed;

public final class RtspMethod {
  public static final RtspMethod ANNOUNCE = new RtspMethod("ANNOUNCE");
  public static final RtspMethod DESCRIBE = new RtspMethod("DESCRIBE");
  public static final RtspMethod GET_PARAMETER = new RtspMethod("GET_PARAMETER", true);
  public static final RtspMethod OPTIONS = new RtspMethod("OPTIONS");
  public static final RtspMethod PAUSE = new RtspMethod("PAUSE", true);
  public static final RtspMethod PLAY = new RtspMethod("PLAY", true);
  public static final RtspMethod RECORD = new RtspMethod("RECORD", true);
  public static final RtspMethod REDIRECT = new RtspMethod("REDIRECT");
  public static final RtspMethod SETUP = new RtspMethod("SETUP", true);
  public static final RtspMethod SET_PARAMETER = new RtspMethod("SET_PARAMETER");
  public static final RtspMethod TEARDOWN = new RtspMethod("TEARDOWN", true);
  public final String name;
  public final boolean aggregatable;
  public final byte[] nameBytes;

  /**
   * Methods built from a bare name, such as unknown ones from the parser, are not aggregatable.
   */
  public RtspMethod(String name) {
    this(name, false);
  }

  public RtspMethod(String name, boolean aggregatable) {
    this.name = name;
    this.aggregatable = aggregatable;
    // The name is encoded once with the platform default charset, so writeRequest can write it
    // without converting again.
    this.nameBytes = name.getBytes();
  }

  /**
   * Both hashCode and equals use only the name, so the aggregatable flag does not affect equality.
   */
  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof RtspMethod)) {
      return false;
    }
    return name.equals(((RtspMethod) obj).name);
  }

  @Override
  public String toString() {
    return "Method [" + name + "]";
  }
}
