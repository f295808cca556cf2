/*
 * Holds a parsed or built RTSP request: method, URI, version and a header map that is stored as
 * given and can still be changed. The base class has no body. Equality uses method, URI and
 * headers, and toString renders the start line and headers in text form.
 */
package unnamed;

import com.quanoria.uv.rtsp.core.HeaderField;

import java.util.Map;

public class RtspRequest {
  public final RtspMethod method;
  public final String uri;
  public final String version;
  public final Map<HeaderField, String> headers;

  /**
   * Uses the default version and a new empty ArrayMap that the caller can fill through the public
   * headers field.
   */
  public RtspRequest(RtspMethod method, String uri) {
    this(method, uri, RtspConstants.VERSION, new ArrayMap<HeaderField, String>());
  }

  public RtspRequest(RtspMethod method, String uri, String version, Map<HeaderField, String> headers) {
    this.method = method;
    this.uri = uri;
    this.version = version;
    this.headers = headers;
  }

  /**
   * A new empty array is returned on each call.
   */
  public byte[] getBody() {
    return new byte[] {};
  }

  /**
   * Hashing only the method keeps equal requests with equal hashes, since equals also requires the
   * same method.
   */
  @Override
  public int hashCode() {
    return method.hashCode();
  }

  /**
   * The version is not compared, so requests differing only in version are equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof RtspRequest)) {
      return false;
    }
    RtspRequest that = (RtspRequest) obj;
    if (!method.equals(that.method)) {
      return false;
    }
    if (!uri.equals(that.uri)) {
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
    // The start line uses RtspConstants.VERSION rather than the version field, and no blank line
    // is added after the headers.
    builder.append(method.name).append(" ").append(uri).append(" ").append(RtspConstants.VERSION).append("\r\n");
    for (Map.Entry<HeaderField, String> entry : headers.entrySet()) {
      builder.append(entry.getKey().header).append(": ").append(entry.getValue()).append("\r\n");
    }
    return builder.toString();
  }
}
