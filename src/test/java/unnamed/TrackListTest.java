package unnamed;

import static org.junit.Assert.*;
import static unnamed.EndpointType.CLIENT;
import static unnamed.EndpointType.SERVER;

import java.nio.ByteBuffer;

import org.junit.Test;

public class TrackListTest {

    static final String BASE = "rtsp://127.0.0.1:8554/test/";
    static final int IP = IpAddressUtils.ipToInt("127.0.0.1");

    /** Hands the parsed messages on as RtspSession's channel listeners do. */
    static SessionWrapper feed(final String text) {
        final SessionWrapper w = new SessionWrapper();
        for (final Object o : RtspMessagesTest.read(text)) {
            w.addMessage(o instanceof RtspResponse ? SessionEvent.newResponse(SERVER, (RtspResponse) o)
                    : SessionEvent.newRequest(CLIENT, (RtspRequest) o));
        }
        return w;
    }

    static String describe(final String base, final String sdp) {
        return "DESCRIBE " + BASE + " RTSP/1.0\r\nCSeq: 1\r\n\r\nRTSP/1.0 200 OK\r\nCSeq: 1\r\nContent-Type: application/sdp\r\n"
                + base + "Content-Length: " + sdp.length() + "\r\n\r\n" + sdp;
    }

    static String setup(final int cseq, final String uri, final String transport) {
        return "SETUP " + uri + " RTSP/1.0\r\nCSeq: " + cseq + "\r\n\r\nRTSP/1.0 200 OK\r\nCSeq: " + cseq
                + "\r\nTransport: " + transport + "\r\n\r\n";
    }

    /** An interleaved frame, as RtspSession.ChannelListener.onInterleavedPacket hands it on. */
    static SessionEvent frame(final SessionWrapper w, final EndpointType from, final int channel, final byte[] b) {
        return w.demuxPacket(0, from == SERVER ? channel : channel + 256, 0, channel, b, 0, b.length);
    }

    static byte[] rtp(final int seq, final int ts) {
        return ByteBuffer.allocate(14).putShort((short) 0x8060).putShort((short) seq).putInt(ts).putInt(7).array();
    }

    static final byte[] SR = ByteBuffer.allocate(28).putInt(0x80C80006).putInt(7).array();
    static final byte[] RR = ByteBuffer.allocate(8).putInt(0x80C90001).putInt(8).array();

    /** RTP(RTCP) of each side, as the track table shows them. */
    static String counts(final MediaTrack t) {
        return (t.serverStats.events.size() - t.serverStats.rtcpEvents.size()) + "(" + t.serverStats.rtcpEvents.size()
                + ") / " + (t.clientStats.events.size() - t.clientStats.rtcpEvents.size()) + "(" + t.clientStats.rtcpEvents.size() + ")";
    }

    @Test
    public void setupRepliesMakeTracksThatTakeTheirPacketsByChannelOrAddress() {
        final SessionWrapper w = feed(describe("Content-Base: " + BASE + "\r\n", "v=0\r\ns=t\r\nt=0 0\r\n"
                + "m=video 0 RTP/AVP 96\r\na=rtpmap:96 H265/90000\r\na=control:stream=0\r\n"
                + "m=audio 0 RTP/AVP 14\r\na=control:" + BASE + "stream=1\r\n"
                + "m=audio 0 RTP/AVP 9 96\r\na=rtpmap:96 opus/48000/2\r\n") // no a=control: the Content-Base
                + setup(2, BASE + "stream=0", "RTP/AVP/TCP;unicast;interleaved=0-1")
                // the host spelled otherwise, and no source=: the server is the host of the URI
                + setup(3, "rtsp://localhost:8554/test/stream=1", "RTP/AVP;unicast;client_port=5000-5001;server_port=6000-6001")
                + setup(4, BASE, "RTP/AVP/TCP;unicast;interleaved=2-3"));
        final TrackList tracks = w.getSession().getTracks();
        assertEquals(3, tracks.getTrackCount());
        final MediaTrack video = tracks.getTrack(0), mpa = tracks.getTrack(1), g722 = tracks.getTrack(2);
        assertEquals("/stream=0 Unknown", video.getControlPath() + " " + video.getCodec());
        assertEquals("/stream=1 " + IP + ":6000", mpa.getControlPath() + " " + mpa.port + ":" + mpa.id);

        SessionEvent e = frame(w, SERVER, 0, rtp(1, 0));
        assertSame(video, ((RtpTrackPacket) e.payload).track);
        assertEquals(SessionEvent.EventType.RTP_PACKET, e.type);
        assertEquals(SERVER, e.endpoint);
        frame(w, SERVER, 1, SR);
        e = frame(w, CLIENT, 1, RR);
        assertTrue(((RtcpTrackPackets) e.payload).packets.get(0) instanceof ReceiverReport);
        assertEquals("1(1) / 0(1)", counts(video));

        // UDP: the server's RTP to the client, the client's RR to the server's RTCP port
        assertSame(mpa, ((RtpTrackPacket) w.demuxPacket(IP, 6000, IP, 5000, rtp(1, 0), 0, 14).payload).track);
        assertEquals(CLIENT, w.demuxPacket(IP, 5001, IP, 6001, RR, 0, 8).endpoint);
        assertEquals("1(0) / 0(1)", counts(mpa));

        // format 9 is G.722 at 8 kHz, not the opus of 96: 8000 ticks are a second
        frame(w, SERVER, 2, rtp(1, 0));
        frame(w, SERVER, 2, rtp(2, 8000));
        assertEquals(1000, g722.serverStats.getDuration());

        // packets of no track are refused
        assertNull(frame(w, SERVER, 4, rtp(1, 0)));
        assertNull(w.demuxPacket(IP, 7000, IP, 5000, rtp(1, 0), 0, 14));

        // the view walks a track's events while capture threads add to them
        for (final SessionEvent x : video.totalStats.events) {
            if (video.totalStats.events.size() < 6) frame(w, SERVER, 0, rtp(2, 0));
        }
        assertEquals("4(1) / 0(1)", counts(video));
    }

    @Test
    public void setupWithoutItsSdpOrContentBaseStillMakesATrack() {
        // capture started after the DESCRIBE; source= is the last parameter
        MediaTrack t = feed(setup(5, "rtsp://127.0.0.1/cam/trackID=3",
                "RTP/AVP;unicast;client_port=5000-5001;server_port=6000-6001;source=127.0.0.1")).getSession().getTracks().getTrack(0);
        assertEquals("/trackID=3 Unknown " + IP + ":6000", t.getControlPath() + " " + t.getCodec() + " " + t.port + ":" + t.id);

        // no Content-Base: a relative control still finds its media; one without any control is passed over
        t = feed(describe("", "v=0\r\ns=t\r\nt=0 0\r\nm=audio 0 RTP/AVP 0\r\na=control:trackID=1\r\nm=video 0 RTP/AVP 26\r\n")
                + setup(2, "rtsp://127.0.0.1/cam/trackID=1", "RTP/AVP/TCP;interleaved=0-1")).getSession().getTracks().getTrack(0);
        assertEquals("trackID=1 PCM mu-law", t.getControlPath() + " " + t.getCodec());
    }
}
