package unnamed;

import com.quanoria.uv.rtsp.core.HeaderField;

import java.util.Map;

/**
 * Received response with its body. RtspChannel builds one when an incoming response has nonzero
 * content length.
 */
public final class DataRequest extends RtspResponse {
  
  // Public members -------------------------------------------------------------------------------
  
  public ByteSlice body = null;
  
  // Constructors ---------------------------------------------------------------------------------
  
  public DataRequest(RtspResponse response) {
    super(response.status, response.headers);
  }
  
  public DataRequest(RtspResponse response, ByteSlice body) {
    super(response.status, response.headers);
    this.body = body;
  }
  
  public DataRequest(final StatusCode head, final Map<HeaderField, String> headers) {
    super(head, headers);
  }
  
  /**
   * Returns a fresh copy of the slice on each call, or an empty array without a body.
   */
  @Override
  public byte[] getBody() {
    // Check the body slice
    if (body == null) {
      // Return empty byte array
      return new byte[0];
    }
    // Construct a new byte array
    byte[] result = new byte[body.length];
    // Copy the data to the output array
    System.arraycopy(body.data, body.offset, result, 0, result.length);
    // Return the constructed byte array
    return result;
  }
}
