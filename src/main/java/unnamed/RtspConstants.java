/*
 * Holds protocol constants shared by the message code. INTERLEAVED_FRAME_MARKER is the first byte
 * written before each interleaved frame. DEFAULT_TIMEOUT is what getSessionTimeout returns when no
 * usable timeout parameter is found.
 */
package unnamed;

public final class RtspConstants {
  public static final int DEFAULT_PORT = 554;
  public static final String VERSION = "RTSP/1.0";
  public static final String SDP_CONTENT_TYPE = "application/sdp";
  public static final int INTERLEAVED_FRAME_MARKER = 0x24;
  public static final int DEFAULT_TIMEOUT = 60;
  public static final String USER_AGENT = "juv-rtsp-client";

  private RtspConstants() {
  }
}
