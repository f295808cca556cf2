/*
 * Tests RtspMessages, HeaderParser and the SDP model on text as it arrives from a connection. read
 * splits a buffer into interleaved frames and RTSP messages, stopping at the first item that is
 * not complete. The tests check parsed methods, URIs, headers, bodies, session ids and timeouts,
 * and the media model taken from a DESCRIBE reply. They also cover the SDP's round trip through
 * SdpCodec and the handling of blank lines, unknown methods and unfinished headers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quanoria.uv.rtsp.core.HeaderField;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import unnamed.SdpAttributes.SdpSessionInfo;

public class RtspMessagesTest {

    static final String BASE = "rtsp://127.0.0.1:8554/test/";

    /**
     * Track 0's control is relative and track 1's is absolute, so the test can check both against
     * Content-Base.
     */
    static final String SDP = "v=0\r\n"
            + "o=- 1437333599 1 IN IP4 127.0.0.1\r\n"
            + "s=Session streamed by test\r\n"
            + "t=0 0\r\n"
            + "a=tool:GStreamer\r\n"
            + "a=range:npt=0-30.5\r\n"
            + "m=video 0 RTP/AVP 96\r\n"
            + "c=IN IP4 0.0.0.0\r\n"
            + "a=rtpmap:96 H264/90000\r\n"
            + "a=fmtp:96 packetization-mode=1;sprop-parameter-sets=Z0LgH9oCgPRA,aM48gA==\r\n"
            + "a=control:stream=0\r\n"
            + "m=audio 0 RTP/AVP 97\r\n"
            + "a=rtpmap:97 mpeg4-generic/44100/2\r\n"
            + "a=fmtp:97 streamtype=5;mode=AAC-hbr;config=1210\r\n"
            + "a=control:" + BASE + "stream=1\r\n";

    /** Parses buf[0, count) as RtspChannel.readData does; stops at an item that is not all there. */
    static List<Object> read(final byte[] buf, final int count) {
        final List<Object> items = new ArrayList<>();
        int offset = 0;
        while (offset < count) {
            if (buf[offset] == '$') {
                // A frame takes 4 header bytes plus the length readInterleavedLength reads. If
                // that runs past count, the loop stops and leaves the frame for a later read.
                final int length = 4 + RtspMessages.readInterleavedLength(buf, offset);
                if (offset + length > count) {
                    break;
                }
                items.add(RtspMessages.readInterleavedFrame(buf, offset));
                offset += length;
                continue;
            }
            final RtspMessages.MessageParser parser = new RtspMessages.MessageParser();
            // scanLines returns where the headers end, and toMessage gives null while the closing
            // blank line is missing, which also ends the loop.
            final int headerEnd = HeaderParser.scanLines(buf, offset, count - offset, parser);
            final Object message = parser.toMessage();
            final int contentLength = parser.getContentLength();
            // A body not yet fully in the buffer stops the loop too: reading the reply below with
            // count 10 short yields nothing.
            if (message == null || headerEnd + contentLength > count) {
                break;
            }
            final ByteSlice body = new ByteSlice(Arrays.copyOfRange(buf, headerEnd, headerEnd + contentLength));
            // A message with no body is added as parsed. A response with a body is wrapped in
            // DataRequest and a request with a body in DataResponse, each holding a copy of the
            // body bytes.
            items.add(contentLength == 0 ? message : parser.isResponse()
                    ? new DataRequest((RtspResponse) message, body) : new DataResponse((RtspRequest) message, body));
            offset = headerEnd + contentLength;
        }
        return items;
    }

    static List<Object> read(final String text) {
        final byte[] buf = text.getBytes(StandardCharsets.US_ASCII);
        return read(buf, buf.length);
    }

    @Test
    public void describeAndItsSdpReplyGiveMethodHeadersBodyAndModel() throws Exception {
        final String describe = "DESCRIBE " + BASE + " RTSP/1.0\r\nCSeq: 2\r\nAccept: application/sdp\r\n\r\n";
        final RtspRequest request = (RtspRequest) read(describe).get(0);
        assertSame(RtspMethod.DESCRIBE, request.method);
        assertEquals(BASE, request.uri);
        assertEquals(2, RtspMessages.getCSeq(request.headers));
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Writing the request back without a body must give exactly the bytes that were read,
        // header order and spelling included.
        RtspMessages.writeRequest(written, new ContentMessage(request, null));
        assertEquals(describe, written.toString("US-ASCII"));

        // The body arrives in two reads: the first one ends inside it.
        final byte[] reply = ("RTSP/1.0 200 OK\r\nCSeq: 2\r\nContent-Type: application/sdp\r\nContent-Base: " + BASE
                + "\r\ncontent-length: " + SDP.length() + "\r\n\r\n" + SDP).getBytes(StandardCharsets.US_ASCII);
        assertTrue(read(reply, reply.length - 10).isEmpty());
        final DataRequest response = (DataRequest) read(reply, reply.length).get(0);
        assertEquals(200, response.status.code);
        // toString holds the start line and headers but not the blank line or the body. The header
        // read as content-length comes out as Content-Length.
        assertEquals("RTSP/1.0 200 OK\r\nCSeq: 2\r\nContent-Type: application/sdp\r\nContent-Base: " + BASE
                + "\r\nContent-Length: " + SDP.length() + "\r\n", response.toString());
        assertEquals(SDP, new String(response.getBody(), StandardCharsets.US_ASCII));

        final SdpDescription sdp = (SdpDescription) RtspMessages.getSdpFromResponse(response);
        assertEquals(2, sdp.getMediaCount());
        final MediaDescriptor video = sdp.getMedia(0), audio = sdp.getMedia(1);
        assertEquals("video", video.getMediaType());
        // stream=0 is resolved against Content-Base into BASE plus stream=0, while stream=1 was
        // already absolute. With the null base below, the relative value stays as it is.
        assertEquals(BASE + "stream=0", video.getControl());
        assertEquals(BASE + "stream=1", audio.getControl());
        assertEquals("stream=0", new SdpDescription(null, sdp.getInfo()).getMedia(0).getControl());
        final MediaPacket2 h264 = (MediaPacket2) video.getSamples()[0];
        final MediaPacket2 aac = (MediaPacket2) audio.getSamples()[0];
        // The H264 sample gives payload name H264 and clock rate 90000 in flags2, 0x42 as the
        // second byte of its data, and a dts of 30500. That dts matches the a=range end of 30.5
        // taken in milliseconds.
        assertEquals("H264/90000 0x42 30500", h264.mimeType + "/" + h264.flags2 + " 0x" + Integer.toHexString(h264.data[1]) + " " + h264.dts);
        // For the AAC track, flags2 holds the 44100 clock rate; the channel count 2 after it is
        // not part of this check.
        assertEquals("mpeg4-generic/44100", aac.mimeType + "/" + aac.flags2);

        // Written back, the SDP keeps its t= line and session a= lines and means the same.
        final SdpSessionInfo info = sdp.getInfo();
        final String text = SdpCodec.toText(info);
        assertTrue(text, text.contains("\r\nt=0 0\r\n") && text.contains("\r\na=tool:GStreamer\r\n"));
        // Parsing the written text again must give an SdpSessionInfo equal to the original, so
        // nothing is lost in the round trip.
        assertEquals(info, SdpCodec.parse(new ByteSlice(text.getBytes(StandardCharsets.US_ASCII)))[0]);
        // The single t=0 0 line gives one time range.
        assertEquals(1, info.timeRanges.size());
    }

    @Test
    public void setupPlayTeardownWithAnInterleavedFrameBetween() {
        // The seven items are two SETUP exchanges with an interleaved frame between them ($,
        // channel 1, length bytes 0 and 3, then abc), a PLAY and a TEARDOWN. The second exchange
        // uses UDP client and server ports instead of interleaving.
        final List<Object> items = read(
                "SETUP " + BASE + "stream=0 RTSP/1.0\r\nCSeq: 3\r\nTransport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n\r\n"
                + "RTSP/1.0 200 OK\r\nCSeq: 3\r\nTransport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n"
                + "Session: 12345678;timeout=60\r\n\r\n"
                + "$\1\0\3abc"
                + "SETUP " + BASE + "stream=1 RTSP/1.0\r\nCSeq: 4\r\nSession: 12345678\r\n"
                + "Transport: RTP/AVP;unicast;client_port=5000-5001\r\n\r\n"
                + "RTSP/1.0 200 OK\r\nCSeq: 4\r\nSession: 12345678\r\n"
                + "Transport: RTP/AVP;unicast;client_port=5000-5001;source=127.0.0.1;server_port=6000-6001\r\n\r\n"
                + "PLAY " + BASE + " RTSP/1.0\r\nCSeq: 5\r\nSession: 12345678\r\nRange: npt=0-\r\n\r\n"
                + "TEARDOWN " + BASE + " RTSP/1.0\r\nCSeq: 6\r\nSession: 12345678\r\n\r\n");
        assertEquals(7, items.size());

        final RtspRequest setup = (RtspRequest) items.get(0);
        assertSame(RtspMethod.SETUP, setup.method);
        assertEquals(BASE + "stream=0", setup.uri);
        final RtspResponse reply = (RtspResponse) items.get(1);
        assertEquals("RTP/AVP/TCP;unicast;interleaved=0-1", reply.headers.get(HeaderField.TRANSPORT));
        assertEquals("12345678", RtspMessages.getSessionId(reply.headers));
        // The Session header 12345678;timeout=60 is split into the id and the timeout 60.
        assertEquals(60, RtspMessages.getSessionTimeout(reply.headers));

        final InterleavedPacket frame = (InterleavedPacket) items.get(2);
        assertEquals("1 abc", frame.channel + " " + new String(frame.data, frame.offset, frame.length, StandardCharsets.US_ASCII));

        assertEquals(4, RtspMessages.getCSeq(((RtspRequest) items.get(3)).headers));
        assertEquals("RTP/AVP;unicast;client_port=5000-5001;source=127.0.0.1;server_port=6000-6001",
                ((RtspResponse) items.get(4)).headers.get(HeaderField.TRANSPORT));
        final RtspRequest play = (RtspRequest) items.get(5);
        assertSame(RtspMethod.PLAY, play.method);
        assertEquals("12345678", RtspMessages.getSessionId(play.headers));
        assertSame(RtspMethod.TEARDOWN, ((RtspRequest) items.get(6)).method);
    }

    @Test
    public void blankLinesAreSkippedAndUnknownMethodsKeepTheirName() {
        // A keep-alive CRLF, or the LF of a CR LF split across reads, before the start line.
        final RtspRequest options = (RtspRequest) read("\r\n\nOPTIONS * RTSP/1.0\r\nCSeq: 1\r\n\r\n").get(0);
        assertSame(RtspMethod.OPTIONS, options.method);
        assertEquals(1, RtspMessages.getCSeq(options.headers));

        // Unknown methods become requests of their own, so the message after them is still read.
        final List<Object> items = read("FLUSH " + BASE + " RTSP/1.0\r\nCSeq: 7\r\n\r\n"
                + "GET / HTTP/1.0\r\n\r\nPAUSE " + BASE + " RTSP/1.0\r\nCSeq: 8\r\n\r\n");
        assertEquals("FLUSH", ((RtspRequest) items.get(0)).method.name);
        // The HTTP line is read as a request with method name GET, and the PAUSE after it still
        // maps to its constant.
        assertEquals("GET", ((RtspRequest) items.get(1)).method.name);
        assertSame(RtspMethod.PAUSE, ((RtspRequest) items.get(2)).method);

        // Headers without their closing blank line are not a message yet.
        final RtspMessages.MessageParser parser = new RtspMessages.MessageParser();
        HeaderParser.scanLines(new ByteSlice("PLAY * RTSP/1.0\r\nCSeq: 5\r\n".getBytes(StandardCharsets.US_ASCII)), parser);
        // Without the blank line the parser yields no message, the same condition read uses to
        // wait for more bytes.
        assertNull(parser.toMessage());
    }
}
