/*
 * Represents an RTSP status as a numeric code and reason phrase, with constants for the standard
 * codes. Both values are also encoded to bytes once so the status line can be written without
 * converting again. Equality and hash code use only the numeric code, so a status parsed from the
 * wire with any reason text matches the constant with the same number. writeResponse writes
 * codeBytes and reasonBytes directly.
 */
package unnamed;

public final class StatusCode {
  /**
   * Constants are grouped by class: 1xx informational, 2xx success, 3xx redirection, 4xx client
   * error, and 5xx server error. The 45x and 46x codes are RTSP-specific additions to the 4xx
   * range.
   */
  public static final StatusCode CONTINUE = new StatusCode(100, "Continue");
  public static final StatusCode OK = new StatusCode(200, "OK");
  public static final StatusCode CREATED = new StatusCode(201, "Created");
  public static final StatusCode LOW_ON_STORAGE_SPACE =
    new StatusCode(250, "Low on Storage Space ");
  public static final StatusCode MULTIPLE_CHOICES = new StatusCode(300, "Multiple Choices");
  public static final StatusCode MOVED_PERMANENTLY = new StatusCode(301, "Moved Permanently");
  public static final StatusCode MOVED_TEMPORARILY = new StatusCode(302, "Moved Temporarily");
  public static final StatusCode SEE_OTHER = new StatusCode(303, "See Other");
  public static final StatusCode NOT_MODIFIED = new StatusCode(304, "Not Modified");
  public static final StatusCode USE_PROXY = new StatusCode(305, "Use Proxy");
  public static final StatusCode BAD_REQUEST = new StatusCode(400, "Bad Request");
  public static final StatusCode UNAUTHORIZED = new StatusCode(401, "Unauthorized");
  public static final StatusCode PAYMENT_REQUIRED = new StatusCode(402, "Payment Required");
  public static final StatusCode FORBIDDEN = new StatusCode(403, "Forbidden");
  public static final StatusCode NOT_FOUND = new StatusCode(404, "Not Found");
  public static final StatusCode METHOD_NOT_ALLOWED = new StatusCode(405, "Method Not Allowed ");
  public static final StatusCode NOT_ACCEPTABLE = new StatusCode(406, "Not Acceptable");
  public static final StatusCode PROXY_AUTHENTICATION_REQUIRED =
    new StatusCode(407, "Proxy Authentication Required");
  public static final StatusCode REQUEST_TIMEOUT = new StatusCode(408, "Request Time-out ");
  public static final StatusCode GONE = new StatusCode(410, "Gone");
  public static final StatusCode LENGTH_REQUIRED = new StatusCode(411, "Length Required ");
  public static final StatusCode PRECONDITION_FAILED = new StatusCode(412, "Precondition Failed ");
  public static final StatusCode REQUEST_ENTITY_TOO_LARGE =
    new StatusCode(413, "Request Entity Too Large");
  public static final StatusCode REQUEST_URI_TOO_LARGE = new StatusCode(414, "Request-URI Too Large");
  public static final StatusCode UNSUPPORTED_MEDIA_TYPE = new StatusCode(415, "Unsupported Media Type");
  public static final StatusCode PARAMETER_NOT_UNDERSTOOD =
    new StatusCode(451, "Parameter Not Understood");
  public static final StatusCode CONFERENCE_NOT_FOUND = new StatusCode(452, "Conference Not Found");
  public static final StatusCode NOT_ENOUGH_BANDWIDTH = new StatusCode(453, "Not Enough Bandwidth");
  public static final StatusCode SESSION_NOT_FOUND = new StatusCode(454, "Session Not Found");
  public static final StatusCode METHOD_NOT_VALID_IN_STATE =
    new StatusCode(455, "Method Not Valid in This State");
  public static final StatusCode HEADER_FIELD_NOT_VALID =
    new StatusCode(456, "Header Field Not Valid for Resource");
  public static final StatusCode INVALID_RANGE = new StatusCode(457, "Invalid Range");
  public static final StatusCode PARAMETER_IS_READ_ONLY =
    new StatusCode(458, "Parameter Is Read-Only");
  public static final StatusCode AGGREGATE_OPERATION_NOT_ALLOWED =
    new StatusCode(459, "Aggregate operation not allowed");
  public static final StatusCode ONLY_AGGREGATE_OPERATION_ALLOWED =
    new StatusCode(460, "Only aggregate operation allowed");
  public static final StatusCode UNSUPPORTED_TRANSPORT =
    new StatusCode(461, "Unsupported transport");
  public static final StatusCode DESTINATION_UNREACHABLE =
    new StatusCode(462, "Destination unreachable");
  public static final StatusCode INTERNAL_SERVER_ERROR =
    new StatusCode(500, "Internal Server Error");
  public static final StatusCode NOT_IMPLEMENTED = new StatusCode(501, "Not Implemented");
  public static final StatusCode BAD_GATEWAY = new StatusCode(502, "Bad Gateway");
  public static final StatusCode SERVICE_UNAVAILABLE = new StatusCode(503, "Service Unavailable");
  public static final StatusCode GATEWAY_TIMEOUT = new StatusCode(504, "Gateway Time-out");
  public static final StatusCode RTSP_VERSION_NOT_SUPPORTED =
    new StatusCode(505, "RTSP Version not supported");
  public static final StatusCode OPTION_NOT_SUPPORTED =
    new StatusCode(551, "Option not supported");
  public final int code;
  public final String reason;
  /**
   * The decimal digits of the code; for example, 404 gives the bytes of "404".
   */
  public final byte[] codeBytes;
  /**
   * The reason phrase in the platform default charset, written exactly as stored, including any
   * trailing space.
   */
  public final byte[] reasonBytes;

  /**
   * There is no range check, so the parser may create codes such as 0, which it uses when the
   * status token is not a number.
   */
  public StatusCode(int code, String reason) {
    this.code = code;
    this.reason = reason;
    this.codeBytes = ("" + code).getBytes();
    this.reasonBytes = reason.getBytes();
  }

  @Override
  public int hashCode() {
    // Returning the code keeps hashCode consistent with equals, which also uses only the code.
    return code;
  }

  /**
   * new StatusCode(200, "Fine") equals OK, because the reason text is ignored.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null)
      return false;
    if (obj == this)
      return true;
    if (!(obj instanceof StatusCode))
      return false;
    StatusCode status = (StatusCode) obj;
    return code == status.code;
  }

  @Override
  public String toString() {
    // Example: OK renders as "StatusCode [200, OK]".
    return "StatusCode [" + code + ", " + reason + "]";
  }
}
