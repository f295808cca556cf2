/*
 * Holds an RTSP response as a status and a header map stored as given; the base class has no body.
 * Equality uses status and headers, and toString renders the status line and headers.
 */
package unnamed;

import com.quanoria.uv.rtsp.core.HeaderField;

import java.util.Map;

public class RtspResponse {
  public final StatusCode status;
  public final Map<HeaderField, String> headers;

  /**
   * Starts with an empty ArrayMap that callers fill through the public headers field.
   */
  public RtspResponse(StatusCode status) {
    this(status, new ArrayMap<HeaderField, String>());
  }

  public RtspResponse(StatusCode status, Map<HeaderField, String> headers) {
    this.status = status;
    this.headers = headers;
  }

  public byte[] getBody() {
    return new byte[] {};
  }

  /**
   * StatusCode hashes to its numeric code, so this equals the response's status code.
   */
  @Override
  public int hashCode() {
    return status.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof RtspResponse)) {
      return false;
    }
    RtspResponse that = (RtspResponse) obj;
    // StatusCode compares only the numeric code, so two responses differing only in reason text
    // are still equal.
    if (!status.equals(that.status)) {
      return false;
    }
    if (!headers.equals(that.headers)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder(512);
    // Uses RtspConstants.VERSION, then the code and reason separated by single spaces; no trailing
    // blank line is added.
    builder.append(RtspConstants.VERSION).append(" ").append(status.code).append(" ").append(status.reason).append("\r\n");
    for (Map.Entry<HeaderField, String> entry : headers.entrySet()) {
      builder.append(entry.getKey().header).append(": ").append(entry.getValue()).append("\r\n");
    }
    return builder.toString();
  }
}
