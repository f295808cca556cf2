/*
 * Scripts one RTSP session over a single TCP connection as a list of Writes, each tagged with its
 * sender, and can replay it into an RtspSession recorder to get the finished Session. writes()
 * builds the messages with request, reply, frame and rtp, on top of hex, ascii and join.
 * recorded() feeds the list in order through writeClient and writeServer, then calls finish.
 * Requests and replies pair up by CSeq 1 to 5, and the client sends the Session header from the
 * second SETUP on.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The bytes of one RTSP conversation over TCP, in the order a relay sees them: DESCRIBE with an
 * SDP of two tracks, SETUP of each on interleaved channels 0-1 and 2-3, PLAY, RTP and RTCP
 * frames, TEARDOWN. Each write holds what one side sent before the other answered.
 */
final class RtspExchange {

    /**
     * The SETUP URIs are this base plus trackID=n, the same values the SDP's relative control
     * lines give against Content-Base.
     */
    static final String BASE = "rtsp://127.0.0.1:8554/test/";

    static final String SDP = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=test\r\nt=0 0\r\n"
            + "m=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\na=control:trackID=0\r\n"
            + "m=audio 0 RTP/AVP 97\r\na=rtpmap:97 PCMU/8000\r\na=control:trackID=1\r\n";

    /** What one side sent in one go. */
    static final class Write {
        final boolean fromClient;
        final byte[] bytes;

        Write(final boolean fromClient, final byte[] bytes) {
            this.fromClient = fromClient;
            this.bytes = bytes;
        }
    }

    /** The exchange recorded as a relay records it (server 127.0.0.1:8554), finished: its Session. */
    static Session recorded() throws java.io.IOException {
        final SessionWrapper wrapper = new SessionWrapper();
        // The second relay port equals the server port in BASE.
        wrapper.getAttributes().put(SessionWrapper.RELAY_TYPE, new RelayPair(18554, 8554));
        final RtspSession recorder = new RtspSession();
        recorder.setSink(wrapper, true);
        for (final Write w : writes()) {
            if (w.fromClient) {
                recorder.writeClient(w.bytes, 0, w.bytes.length);
            } else {
                recorder.writeServer(w.bytes, 0, w.bytes.length);
            }
        }
        // The reason given here comes back as the Session's user data, as RtspSessionTest checks.
        recorder.finish("closed by test");
        return wrapper.getSession();
    }

    static List<Write> writes() {
        final List<Write> w = new ArrayList<>();
        final String session = "Session: 12345678\r\n";
        w.add(client(request("DESCRIBE", BASE, 1, "Accept: application/sdp\r\n")));
        // Content-Length uses the character count, which equals the byte count because the SDP is
        // ASCII.
        w.add(server(reply(1, "Content-Type: application/sdp\r\nContent-Base: " + BASE + "\r\n"
                + "Content-Length: " + SDP.length() + "\r\n", SDP)));
        for (int track = 0; track < 2; track++) {
            // Track 0 uses channels 0-1 and track 1 uses 2-3. The RTCP frames below go on channel
            // 1, the second of track 0's pair.
            final String transport = "Transport: RTP/AVP/TCP;unicast;interleaved=" + 2 * track + "-" + (2 * track + 1) + "\r\n";
            w.add(client(request("SETUP", BASE + "trackID=" + track, 2 + track, transport + (track > 0 ? session : ""))));
            w.add(server(reply(2 + track, transport + session, "")));
        }
        w.add(client(request("PLAY", BASE, 4, session)));
        // The PLAY reply shares its write with RTP packet 1 on channel 0, packet 1 on channel 2
        // and packet 2 on channel 0, then a 28-byte sender report on channel 1.
        w.add(server(reply(4, session + "RTP-Info: url=" + BASE + "trackID=0\r\n", ""), frame(0, rtp(1)),
                frame(2, rtp(1)), frame(0, rtp(2)), frame(1, hex("80C80006 00000001 00000000 00000000 00000000 00000002 00000010"))));
        // The client's 8-byte receiver report on channel 1 comes before its TEARDOWN in the same
        // write.
        w.add(client(frame(1, hex("80C90001 00000002")), request("TEARDOWN", BASE, 5, session)));
        w.add(server(frame(0, rtp(3)), reply(5, session, "")));
        return w;
    }

    static Write client(final byte[]... parts) {
        return new Write(true, join(parts));
    }

    static Write server(final byte[]... parts) {
        return new Write(false, join(parts));
    }

    static byte[] request(final String method, final String uri, final int cseq, final String headers) {
        return ascii(method + " " + uri + " RTSP/1.0\r\nCSeq: " + cseq + "\r\n" + headers + "\r\n");
    }

    static byte[] reply(final int cseq, final String headers, final String body) {
        return ascii("RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\n" + headers + "\r\n" + body);
    }

    /** An RTP packet of payload type 96 with sequence number and timestamp seq. */
    static byte[] rtp(final int seq) {
        // Each field gets only one hex digit of seq, so seq must stay within 0-9 for every word to
        // keep eight digits. For example, rtp(3) is 80600003 00000003 00000001 AABBCCDD, 16 bytes
        // with SSRC 1.
        return hex("8060000" + seq + " 0000000" + seq + " 00000001 AABBCCDD");
    }

    static byte[] frame(final int channel, final byte[] data) {
        // The frame is a '$', the channel and the length in two big-endian bytes, so a 16-byte rtp
        // packet becomes a 20-byte frame.
        return join(new byte[] { '$', (byte) channel, (byte) (data.length >> 8), (byte) data.length }, data);
    }

    static byte[] hex(final String s) {
        final String h = s.replace(" ", "");
        // Each byte takes two digits once spaces are removed; an odd last digit is dropped by the
        // integer division.
        final byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static byte[] ascii(final String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    static byte[] join(final byte[]... parts) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (final byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    private RtspExchange() {
    }
}
