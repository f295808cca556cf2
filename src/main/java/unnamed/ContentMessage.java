package unnamed;

import com.quanoria.uv.rtsp.core.HeaderField;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Outgoing request whose body is produced on demand by a BodyWriter. RtspChannel wraps each queued
 * request in one.
 */
public final class ContentMessage extends RtspRequest {
  
  // Public members -------------------------------------------------------------------------------
  
  public BodyWriter body = null;
  
  // Constructors ---------------------------------------------------------------------------------
  
  public ContentMessage(RtspMethod head, String version) {
    super(head, version);
  }
  
  public ContentMessage(RtspMethod head, String uri, String version, final Map<HeaderField, String> headers) {
    super(head, uri, version, headers);
  }
  
  public ContentMessage(RtspRequest request, BodyWriter body) {
    super(request.method, request.uri, request.version, request.headers);
    this.body = body;
  }
  
  /**
   * Runs the writer anew on each call. On IOException it returns the bytes written before the
   * failure.
   */
  @Override
  public byte[] getBody() {
    // Check the body writer
    if (body == null) {
      // Return empty byte array
      return new byte[0];
    }
    // Create a new byte array output stream
    ByteArrayOutputStream stream = new ByteArrayOutputStream(16 * 1024);
    try {
      // Write the body contents to the stream output stream
      body.write(stream);
    } catch (IOException e) {
      // Keep the bytes written so far
    }
    // Return the bytes of the output stream
    return stream.toByteArray();
  }
  
}
