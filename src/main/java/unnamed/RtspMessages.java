/*
 * Reads and writes RTSP text messages and interleaved binary frames. Incoming bytes are split into
 * lines by HeaderParser.scanLines and fed to a MessageParser, which turns the start line and
 * headers into an RtspRequest or RtspResponse. Static helpers pull typed values such as CSeq,
 * Session id and timeout, and Content-Length out of a header map, using defaults when a header is
 * absent or malformed. The write path emits a start line, headers in map order, a blank line, an
 * optional BodyWriter body, and then flushes. Interleaved frames use a 4-byte header: marker,
 * channel, and a big-endian 16-bit length.
 */
package unnamed;

import com.quanoria.uv.rtsp.core.HeaderField;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.SdpAttributes.SdpSessionInfo;

public final class RtspMessages {
  /**
   * Delimiter used to separate a header name from its value.
   */
  public static final byte[] HEADER_SEPARATOR = new byte[] { ':', ' ' };
  /**
   * protocol name and version.
   */
  public static final byte[] VERSION_BYTES = RtspConstants.VERSION.getBytes();

  /**
   * A missing or non-numeric Content-Length yields 0, so callers treat the message as having no
   * body.
   */
  public static int getContentLength(Map<HeaderField, String> headers) {
    return parseIntOrDefault(headers.get(HeaderField.CONTENT_LENGTH), 0);
  }

  /**
   * Expects the Public header to be present. "OPTIONS, DESCRIBE,PLAY" becomes {"OPTIONS",
   * "DESCRIBE", "PLAY"} after trimming each piece.
   */
  public static String[] getPublicMethods(Map<HeaderField, String> headers) {
    String[] methods = headers.get(HeaderField.PUBLIC).split(",");
    for (int i = 0; i < methods.length; i++) {
      methods[i] = methods[i].trim();
    }
    return methods;
  }

  /**
   * Returns -1 when CSeq is absent or not a number, a value that no valid sequence number takes.
   */
  public static int getCSeq(Map<HeaderField, String> headers) {
    return parseIntOrDefault(headers.get(HeaderField.CSEQ), -1);
  }

  /**
   * Example: "12345678;timeout=30" gives "12345678". A value without ';' is returned as is,
   * without trimming.
   */
  public static String getSessionId(Map<HeaderField, String> headers) {
    String session = headers.get(HeaderField.SESSION);
    if (session == null || session.length() == 0) {
      return null;
    }
    int sep = session.indexOf(';');
    if (sep < 0) {
      return session;
    }
    return session.substring(0, sep).trim();
  }

  public static int getSessionTimeout(Map<HeaderField, String> headers) {
    String session = headers.get(HeaderField.SESSION);
    if (session == null || session.length() == 0) {
      return RtspConstants.DEFAULT_TIMEOUT;
    }
    // Everything after "timeout=" must parse as an integer. "abc;timeout=30" gives 30, while
    // "abc;timeout=30;x" fails to parse and falls back to DEFAULT_TIMEOUT.
    int sep = session.indexOf("timeout=");
    if (sep < 0) {
      return RtspConstants.DEFAULT_TIMEOUT;
    }
    try {
      return Integer.parseInt(session.substring(sep + "timeout=".length()));
    } catch (Exception e) {
      return RtspConstants.DEFAULT_TIMEOUT;
    }
  }

  public static void readMessages(ByteSlice buffer, MessageParser parser) {
    HeaderParser.scanLines(buffer, parser);
  }

  /**
   * Only an application/sdp body is accepted, and only the first session found is used.
   * Content-Base is passed along; it may be null.
   */
  public static SessionDescription getSdpFromRequest(RtspRequest req) {
    if (RtspConstants.SDP_CONTENT_TYPE.equals(req.headers.get(HeaderField.CONTENT_TYPE))) {
      SdpSessionInfo[] infos = SdpCodec.parse(new ByteSlice(req.getBody()));
      return new SdpDescription(req.headers.get(HeaderField.CONTENT_BASE), infos[0]);
    }
    throw new IllegalArgumentException("Unsupported 'Content-Type': " + req.headers.get(HeaderField.CONTENT_TYPE));
  }

  public static SessionDescription getSdpFromResponse(RtspResponse resp) {
    if (RtspConstants.SDP_CONTENT_TYPE.equals(resp.headers.get(HeaderField.CONTENT_TYPE))) {
      // When the response is a DataRequest, its stored body slice is parsed directly rather than a
      // copy from getBody.
      SdpSessionInfo[] sessionInfo = SdpCodec.parse(resp instanceof DataRequest ?
        ((DataRequest) resp).body : new ByteSlice(resp.getBody()));
      return new SdpDescription(resp.headers.get(HeaderField.CONTENT_BASE), sessionInfo[0]);
    }
    throw new IllegalArgumentException("Unsupported 'Content-Type': " +
      resp.headers.get(HeaderField.CONTENT_TYPE));
  }

  /**
   * Splits each line at its first ':' and trims both sides. The LinkedHashMap keeps header order,
   * and a repeated name keeps only its last value.
   */
  public static Map<String, String> parseRawHeaders(DataRequest req) {
    final Map<String, String> map = new LinkedHashMap<>();
    HeaderParser.scanLines(req.body, new HeaderParser.LineVisitor() {
      @Override
      public boolean visit(byte[] buf, int offset, int length) {
        int end = offset + length;
        int sep = HeaderParser.indexOf(':', buf, offset, end);
        map.put(
          new String(buf, offset, sep - offset).trim(),
          new String(buf, sep + 1, end - (sep + 1)).trim());
        return true;
      }
    });
    return map;
  }

  public static BodyWriter sdpBody(SdpSessionInfo type) {
    return SdpCodec.asWritable(type);
  }

  /**
   * Writes a single "header: value" line followed by CRLF, using the platform default charset.
   */
  public static BodyWriter headerBody(final String header, final String value) {
    return new BodyWriter() {
      @Override
      public void write(OutputStream stream) throws IOException {
        stream.write(header.getBytes());
        stream.write(HEADER_SEPARATOR);
        stream.write(value.getBytes());
        stream.write(Ascii.CRLF);
      }
    };
  }

  /**
   * A null varargs array writes nothing. Otherwise each string is written followed by CRLF, in
   * order.
   */
  public static BodyWriter linesBody(final String... lines) {
    return new BodyWriter() {
      @Override
      public void write(OutputStream stream) throws IOException {
        if (lines == null) {
          return;
        }
        for (String line : lines) {
          stream.write(line.getBytes());
          stream.write(Ascii.CRLF);
        }
      }
    };
  }

  /**
   * Example: ("a", "b", "c") gives "a, b, c"; no arguments give "".
   */
  public static String joinValues(String... values) {
    if (values.length == 0) {
      return "";
    }
    StringBuilder builder = new StringBuilder();
    builder.append(values[0]);
    for (int i = 1; i < values.length; i++) {
      builder.append(", ").append(values[i]);
    }
    return builder.toString();
  }

  public static String joinMethods(RtspMethod... methods) {
    if (methods.length == 0) {
      return "";
    }
    StringBuilder builder = new StringBuilder();
    builder.append(methods[0].name);
    for (int i = 1; i < methods.length; i++) {
      builder.append(", ").append(methods[i].name);
    }
    return builder.toString();
  }

  /**
   * The start line is method name, URI and protocol version, separated by single spaces.
   */
  public static void writeRequest(OutputStream dst, ContentMessage request) throws IOException {
    writeMessage(dst,
      request.method.nameBytes,
      request.uri.getBytes(),
      VERSION_BYTES,
      request.headers,
      request.body);
  }

  /**
   * Reuses writeMessage with a status line: version, numeric code, then reason phrase.
   */
  public static void writeResponse(OutputStream dst, ContentRequest response) throws IOException {
    writeMessage(dst,
      VERSION_BYTES,
      response.status.codeBytes,
      response.status.reasonBytes,
      response.headers,
      response.body);
  }

  /**
   * The offset points at the marker byte, which is not checked. Bytes 1 to 3 give the channel and
   * a big-endian length; for example, 24 00 01 F4 gives channel 0 and length 500. The returned
   * packet shares buf and is not a copy. A header or payload that would run past the end throws
   * IndexOutOfBoundsException.
   */
  public static InterleavedPacket readInterleavedFrame(byte[] buf, int offset) {
    if (offset < 0 || offset > buf.length - 4) {
      throw new IndexOutOfBoundsException("Interleaved frame header out of bounds: offset=" + offset);
    }
    int streamId = buf[offset + 1] & 0xFF;
    int length = ((buf[offset + 2] & 0xFF) << 8) + (buf[offset + 3] & 0xFF);
    if (length > buf.length - (offset + 4)) {
      throw new IndexOutOfBoundsException("Interleaved frame length exceeds buffer: " + length);
    }
    return new InterleavedPacket(streamId, buf, offset + 4, length);
  }

  /**
   * Reads the same length field as readInterleavedFrame without any bounds check, so the caller
   * must ensure offset + 4 <= buf.length.
   */
  public static int readInterleavedLength(byte[] buf, int offset) {
    return ((buf[offset + 2] & 0xFF) << 8) + (buf[offset + 3] & 0xFF);
  }

  /**
   * buf must have interleaved.length + 4 bytes free from offset. The return value is the total
   * bytes written, including the 4-byte header.
   */
  public static int writeInterleavedFrame(byte[] buf, int offset, InterleavedPacket interleaved) {
    buf[offset] = RtspConstants.INTERLEAVED_FRAME_MARKER; // 8 bits
    buf[offset + 1] = (byte) interleaved.channel;         // 8 bits
    buf[offset + 2] = (byte) (interleaved.length >> 8);   // 16 bits
    buf[offset + 3] = (byte) (interleaved.length & 0xFF); // 16 bits
    System.arraycopy(interleaved.data, interleaved.offset, buf, offset + 4, interleaved.length);
    return interleaved.length + 4;
  }

  public static int writeInterleavedFrameTo(OutputStream stream, InterleavedPacket interleaved) throws IOException {
    stream.write(RtspConstants.INTERLEAVED_FRAME_MARKER); // 8 bits
    stream.write(interleaved.channel);          // 8 bits
    // OutputStream.write(int) keeps only the low 8 bits, so this writes the high byte of the
    // length and the next line writes the low byte.
    stream.write(interleaved.length >> 8);    // 16 bits
    stream.write(interleaved.length & 0xFF); // 16 bits
    stream.write(interleaved.data, interleaved.offset, interleaved.length);
    return interleaved.length + 4;
  }

  /**
   * Integer.parseInt throws on null as well as on non-numeric text, so a missing header also
   * yields the default.
   */
  private static int parseIntOrDefault(String integer, int defaultValue) {
    try {
      return Integer.parseInt(integer);
    } catch (Exception e) {
      return defaultValue;
    }
  }

  /**
   * The blank CRLF after the headers ends the header block, and the body follows straight after
   * it. The stream is flushed even when there is no body.
   */
  private static void writeMessage(OutputStream dst, byte[] name, byte[] uri, byte[] version,
      Map<HeaderField, String> headers, BodyWriter body) throws IOException {
    dst.write(name);
    dst.write(' ');
    dst.write(uri);
    dst.write(' ');
    dst.write(version);
    dst.write(Ascii.CRLF);
    for (Map.Entry<HeaderField, String> entry : headers.entrySet()) {
      dst.write(entry.getKey().bytes);
      dst.write(HEADER_SEPARATOR);
      dst.write(entry.getValue().getBytes());
      dst.write(Ascii.CRLF);
    }
    dst.write(Ascii.CRLF);
    if (body != null) {
      body.write(dst);
    }
    dst.flush();
  }

  private RtspMessages() {
  }

  /**
   * Collects one message line by line: the first non-empty line gives three tokens, later lines
   * become headers, and an empty line completes it. There is no reset, so each message needs a new
   * parser.
   */
  public static final class MessageParser implements HeaderParser.LineVisitor {
    private boolean complete = false;
    private ByteSlice firstToken = null;
    private ByteSlice secondToken = null;
    private ByteSlice thirdToken = null;
    private Map<HeaderField, String> headers = new ArrayMap<>();
    private boolean responseSeen = false;

    public MessageParser() {
    }

    /**
     * Returns null until the blank line has been seen. The method is chosen from the first byte,
     * then from the token length for P and S, or from the third byte for R. Example: "RECORD" has
     * 'C', "REDIRECT" has 'D', and "RTSP/1.0" has 'S', which makes it a response.
     */
    public Object toMessage() {
      if (!complete) {
        return null;
      }
      switch (firstToken.data[firstToken.offset]) {
      case 'A':
        return buildRequest(RtspMethod.ANNOUNCE, headers);
      case 'D':
        return buildRequest(RtspMethod.DESCRIBE, headers);
      case 'G':
        return buildRequest(RtspMethod.GET_PARAMETER, headers);
      case 'O':
        return buildRequest(RtspMethod.OPTIONS, headers);
      case 'P':
        // Only the length is checked here. "PUT" (length 3) is first taken as PLAY, but
        // buildRequest sees that the name differs and creates a new method "PUT".
        return firstToken.length == 5 ?
          buildRequest(RtspMethod.PAUSE, headers) :
          buildRequest(RtspMethod.PLAY, headers);
      case 'R':
        switch (firstToken.data[firstToken.offset + 2]) {
        case 'C':
          return buildRequest(RtspMethod.RECORD, headers);
        case 'D':
          return buildRequest(RtspMethod.REDIRECT, headers);
        case 'S':
          responseSeen = true;
          // The code comes from the second token, or 0 if it is not a number, and the reason from
          // the rest of the line.
          return new RtspResponse(
            new StatusCode(
              RtspMessages.parseIntOrDefault(toText(secondToken), 0),
              toText(thirdToken)),
            headers);
        }
      case 'S':
        if (firstToken.length == 5) {
          return buildRequest(RtspMethod.SETUP, headers);
        } else {
          return buildRequest(RtspMethod.SET_PARAMETER, headers);
        }
      case 'T':
        return buildRequest(RtspMethod.TEARDOWN, headers);
      }
      return buildRequest(null, headers);
    }

    public int getContentLength() {
      return RtspMessages.getContentLength(headers);
    }

    public boolean isResponse() {
      return responseSeen;
    }

    private String toText(ByteSlice slice) {
      return new String(slice.data, slice.offset, slice.length);
    }

    /**
     * Returns false only at the blank line that ends the header block; every other line returns
     * true.
     */
    @Override
    public boolean visit(byte[] buf, int offset, int length) {
      if (length == 0) {
        // An empty line before the start line (a keep-alive CRLF, or the LF of a CR LF split
        // across reads) is skipped.
        if (firstToken == null) {
          return true;
        }
        complete = true;
        return false;
      }
      if (firstToken == null) {
        // The line is split at its first two spaces only, so in "RTSP/1.0 404 Not Found" the third
        // token is "Not Found".
        int end1 = offset + length;
        int sep1 = HeaderParser.indexOf(' ', buf, offset, end1);
        int sep2 = HeaderParser.indexOf(' ', buf, sep1 + 1, end1);
        firstToken = new ByteSlice(buf, offset, sep1 - offset);
        secondToken = new ByteSlice(buf, sep1 + 1, sep2 - (sep1 + 1));
        thirdToken = new ByteSlice(buf, sep2 + 1, end1 - (sep2 + 1));
      } else {
        int end = offset + length;
        int sep = HeaderParser.indexOf(':', buf, offset, offset + length);
        // A line is stored only when the colon position is positive; otherwise it is dropped
        // without notice.
        if (sep > 0) {
          HeaderField field = HeaderFieldIndex.getInstance().lookup(
            buf, offset, sep - offset);
          if (field == null) {
            // A name that is not a known constant gets its own HeaderField, so unknown headers are
            // kept rather than lost.
            field = new HeaderField(new String(buf, offset, sep - offset));
          }
          // Spaces after the colon are skipped, and the value is then trimmed at both ends.
          while (sep + 1 < end && buf[sep + 1] == ' ') {
            sep++;
          }
          String value = new String(buf, sep + 1, end - (sep + 1)).trim();
          headers.put(field, value);
        }
      }
      return true;
    }

    /**
     * The start line's word picks the method; one that is not the named method, such as GET or an
     * extension method, gets a method of its own, so the parser never stalls on it.
     */
    private RtspRequest buildRequest(RtspMethod method, Map<HeaderField, String> headers) {
      String name = toText(firstToken);
      return new RtspRequest(
        method != null && method.name.equals(name) ? method : new RtspMethod(name),
        new String(secondToken.data, secondToken.offset, secondToken.length),
        RtspConstants.VERSION,
        headers);
    }
  }
}
