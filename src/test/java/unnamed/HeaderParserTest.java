/*
 * Checks HeaderParser on an RTSP reply whose lines end in CRLF or a bare LF, scanned from two
 * bytes in, and checks its separator search over a half-open range.
 */
package unnamed;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HeaderParserTest {

    @Test
    public void scanLinesStopsAfterTheBlankLineThatEndsTheHeaders() {
        final byte[] message = "xxRTSP/1.0 200 OK\r\nCSeq: 2\nSession: 7\r\n\r\nv=0\r\n".getBytes(StandardCharsets.US_ASCII);
        final List<String> lines = new ArrayList<>();
        // The callback gets each line without its ending and returns false on the empty one, which
        // ends the scan; the result then points just past that blank line, at the body.
        final int bodyStart = HeaderParser.scanLines(message, 2, message.length - 2, (data, offset, length) -> {
            lines.add(new String(data, offset, length, StandardCharsets.US_ASCII));
            return length > 0;
        });
        assertEquals(List.of("RTSP/1.0 200 OK", "CSeq: 2", "Session: 7", ""), lines);
        assertEquals('v', message[bodyStart]);

        // The end index is exclusive: a separator past it is not found.
        final int colon = HeaderParser.indexOf(':', message, 2, message.length);
        assertEquals("CSeq", new String(message, colon - 4, 4, StandardCharsets.US_ASCII));
        assertEquals(-1, HeaderParser.indexOf(':', message, 2, colon));
    }
}
