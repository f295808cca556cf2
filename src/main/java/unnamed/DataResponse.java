package unnamed;

import com.quanoria.uv.rtsp.core.HeaderField;

import java.util.Map;

/**
 * Received request whose body arrived with it. RtspChannel builds one when an incoming request has
 * nonzero content length.
 */
public final class DataResponse extends RtspRequest {
  
  // Public members -------------------------------------------------------------------------------
  
  public ByteSlice body = null;
  
  // Constructors ---------------------------------------------------------------------------------
  
  public DataResponse(RtspRequest request) {
    super(request.method, request.uri, request.version, request.headers);
  }
  
  public DataResponse(RtspRequest request, ByteSlice body) {
    super(request.method, request.uri, request.version, request.headers);
    this.body = body;
  }
  
  public DataResponse(RtspMethod method, String version) {
    super(method, version);
  }
  
  public DataResponse(RtspMethod method, String uri, String version, final Map<HeaderField, String> headers) {
    super(method, uri, version, headers);
  }
  
  /**
   * Returns a fresh copy of the slice on every call, or an empty array when there is no body.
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
