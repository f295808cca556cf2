package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Outgoing response with a BodyWriter body. RtspChannel wraps each queued response in one.
 */
public final class ContentRequest extends RtspResponse {
  
  // Public members -------------------------------------------------------------------------------
  
  public BodyWriter body = null;
  
  // Constructors ---------------------------------------------------------------------------------
  
  public ContentRequest(StatusCode head) {
    super(head);
  }
  
  public ContentRequest(RtspResponse response, BodyWriter aBody) {
    super(response.status, response.headers);
    this.body = aBody;
  }
  
  /**
   * Runs the writer on each call. On IOException it keeps the bytes written so far.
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
