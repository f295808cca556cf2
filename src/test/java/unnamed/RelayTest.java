/*
 * Runs the TCP relay and the capture-file replay against a Recorder listener and checks what
 * reaches each side and what is recorded. Relay tests put a loopback ServerSocket behind a
 * RelayPair and play RtspExchange through it in lockstep with play(). Replay tests build capture
 * files in memory from frame() and pcap() and hand them to DefaultSniffer.replayFile.
 * RtspSessionTest.summary turns a recorded session into one line that is compared whole.
 */
package unnamed;

import static java.nio.ByteOrder.BIG_ENDIAN;
import static java.nio.ByteOrder.LITTLE_ENDIAN;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The TCP/IP relay (CaptureSniffer) and the *.pcap player (DefaultSniffer). */
public class RelayTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /** Takes the place of RtspResearcher's listeners: sessions record into SessionWrappers, UDP goes to their tracks. */
    static final class Recorder implements Sniffer.Listener {
        /**
         * Concurrent collections, because listener calls can come from the relay's threads while
         * the test reads; errors is a queue so that a test can take() and wait for one.
         */
        final List<RelayPair> relays = new CopyOnWriteArrayList<>();
        final List<RtspSession> sources = new CopyOnWriteArrayList<>();
        final List<SessionWrapper> sessions = new CopyOnWriteArrayList<>();
        final BlockingQueue<Exception> errors = new LinkedBlockingQueue<>();
        final BlockingQueue<String> udp = new LinkedBlockingQueue<>();

        public void onMessage(final RelayPair relay, final RtspSession source, final Object... args) {
            final SessionWrapper w = new SessionWrapper();
            // Each new session gets its own SessionWrapper as sink, kept in arrival order
            // alongside its relay and source.
            source.setSink(w, true);
            relays.add(relay);
            sources.add(source);
            sessions.add(w);
        }

        public void onError(final RelayPair relay, final Exception error) {
            errors.add(error);
        }

        public void onUdpPacket(final int src, final int srcPort, final int dst, final int dstPort, final byte[] data, final int offset, final int length) {
            // Each datagram is logged as "src:port dst:port payload", whether or not a session
            // claims it.
            udp.add(NetBytes.formatIpv4(src) + ":" + srcPort + " " + NetBytes.formatIpv4(dst) + ":" + dstPort + " " + new String(data, offset, length, ISO_8859_1));
            // Offered to the sessions in turn until one demuxPacket returns non-null.
            for (final SessionWrapper w : sessions) {
                if (w.demuxPacket(src, srcPort, dst, dstPort, data, offset, length) != null) {
                    break;
                }
            }
        }
    }

    private static int freePort() throws IOException {
        // Closed before returning, so the port is free for the relay or a server to bind.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    /** Plays one side of the exchange: sends its writes, reads the other side's into got. */
    static void play(final Socket s, final List<RtspExchange.Write> writes, final boolean client,
            final ByteArrayOutputStream got) throws IOException {
        // A side blocks in readNBytes for the full length of each peer message before sending its
        // next one, so lost or extra bytes through the relay stall or shift the exchange.
        for (final RtspExchange.Write w : writes) {
            if (w.fromClient == client) {
                s.getOutputStream().write(w.bytes);
            } else {
                got.write(s.getInputStream().readNBytes(w.bytes.length));
            }
        }
    }

    /**
     * One side's writes joined in order: exactly what the other side must receive through the
     * relay.
     */
    private static byte[] sent(final List<RtspExchange.Write> writes, final boolean client) {
        final ByteArrayOutputStream b = new ByteArrayOutputStream();
        writes.stream().filter(w -> w.fromClient == client).forEach(w -> b.write(w.bytes, 0, w.bytes.length));
        return b.toByteArray();
    }

    @Test(timeout = 20000)
    public void relayPassesTheExchangeUnchangedAndRecordsItAsOneSession() throws Exception {
        final List<RtspExchange.Write> writes = RtspExchange.writes();
        final ByteArrayOutputStream atServer = new ByteArrayOutputStream();
        final ByteArrayOutputStream atClient = new ByteArrayOutputStream();
        final Recorder r = new Recorder();
        final RelayDescriptor relay = new CaptureSniffer(r).getCapture();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            final Thread rtspServer = new Thread(() -> {
                try (Socket s = server.accept()) {
                    play(s, writes, false, atServer);
                } catch (final IOException e) {
                    r.errors.add(e);
                }
            });
            rtspServer.start();
            final RelayPair pair = new RelayPair(freePort(), server.getLocalPort());
            assertTrue(relay.start(new RelayPair[] { pair }));
            try (Socket client = new Socket("127.0.0.1", pair.local.getPort())) {
                play(client, writes, true, atClient);
            }
            rtspServer.join();
            assertArrayEquals(sent(writes, true), atServer.toByteArray());
            assertArrayEquals(sent(writes, false), atClient.toByteArray());
            // Closing both sockets ends the session, and its source closes some time later;
            // waiting for that lets the recorded session be complete before the summary.
            while (r.sources.get(0).isOpen()) {
                Thread.sleep(10);
            }
            // One relay is reported, the same pair, with the server's port as its remote end.
            assertEquals(Arrays.asList(pair), r.relays);
            assertEquals(server.getLocalPort(), r.relays.get(0).remote.getPort());
            assertEquals(RtspSessionTest.expected(), RtspSessionTest.summary(r.sessions.get(0)));
            assertTrue(r.errors.isEmpty());
        } finally {
            relay.stop();
        }
    }

    @Test(timeout = 20000)
    public void refusedRemoteIsReportedAndTheRelayListensAgainAfterStopAndStart() throws Exception {
        final Recorder r = new Recorder();
        final RelayDescriptor relay = new CaptureSniffer(r).getCapture();
        // Nothing listens on the remote port, so the relay's connection to it is refused.
        final RelayPair pair = new RelayPair(freePort(), freePort());
        // Two rounds check that stop closes the listener and start opens it again on the same
        // port.
        for (int round = 0; round < 2; round++) {
            assertTrue(relay.start(new RelayPair[] { pair }));
            assertEquals(OpenState.OPEN, relay.stateOf(pair));
            try (Socket client = new Socket("127.0.0.1", pair.local.getPort())) {
                // When the remote refuses, the relay closes the client, which reads end of stream.
                assertEquals(-1, client.getInputStream().read());
            }
            // take() waits for the error; the refusal arrives wrapped, with ConnectException as
            // cause.
            assertTrue(r.errors.take().getCause() instanceof ConnectException);
            assertTrue(relay.stop());
            assertEquals(OpenState.CLOSED, relay.stateOf(pair));
        }
        // Pairs with the same local port but another remote port do not count as the same relays.
        assertFalse(ArrayEquality.sameRelays(new RelayPair[] { pair }, new RelayPair[] { new RelayPair(pair.local.getPort(), 1) }));
        // A refused connection records no session.
        assertTrue(r.sessions.isEmpty());
    }

    @Test(timeout = 20000)
    public void bytesReadAfterTheSessionIsClosedAreNeitherRecordedNorPassedOnAndBothSidesAreClosed() throws Exception {
        final List<RtspExchange.Write> writes = RtspExchange.writes();
        final Recorder r = new Recorder();
        final RelayDescriptor relay = new CaptureSniffer(r).getCapture();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            final RelayPair pair = new RelayPair(freePort(), server.getLocalPort());
            assertTrue(relay.start(new RelayPair[] { pair }));
            try (Socket client = new Socket("127.0.0.1", pair.local.getPort()); Socket s = server.accept()) {
                final ByteArrayOutputStream got = new ByteArrayOutputStream();
                // The client sends the first request; the server side then reads it and replies,
                // and the client reads that reply.
                client.getOutputStream().write(writes.get(0).bytes);
                play(s, writes.subList(0, 2), false, got);
                play(client, writes.subList(1, 2), true, got);
                // As Stop in the session panel, or the evaluation limit, closes it.
                r.sources.get(0).finish("Session is stopped by user");
                // Written after the session is closed: the relay neither records nor forwards it
                // and closes both connections, so each side reads end of stream.
                client.getOutputStream().write(RtspExchange.request("TEARDOWN", RtspExchange.BASE, 2, ""));
                assertEquals(-1, s.getInputStream().read());
                assertEquals(-1, client.getInputStream().read());
            }
            // Only DESCRIBE and its reply are recorded; the trailing numbers are the reply's and
            // the request's byte counts, so the TEARDOWN added nothing.
            assertEquals("DESCRIBE 200, 1 1 " + writes.get(1).bytes.length + " " + writes.get(0).bytes.length,
                    RtspSessionTest.summary(r.sessions.get(0)));
        } finally {
            relay.stop();
        }
    }

    /** An Ethernet frame of 127.0.0.1 to itself: TCP with seq and flags, or UDP. */
    static byte[] frame(final boolean udp, final int srcPort, final int dstPort, final int seq, final int flags, final byte[] payload) {
        // Transport header length: UDP 8 bytes, TCP 20 with no options.
        final int l4 = udp ? 8 : 20;
        // 14 bytes of Ethernet and 20 of IPv4 come before the transport header; starting at
        // position 12 leaves both MAC addresses zero.
        final ByteBuffer b = ByteBuffer.allocate(34 + l4 + payload.length).position(12);
        // EtherType 0x0800 is IPv4; 0x45 is version 4 with a five-word header, then the total
        // length; TTL 64 with protocol 17 for UDP or 6 for TCP; checksums stay zero. For UDP with
        // a 12-byte payload the IP length is 40 and the frame 54 bytes.
        b.putShort((short) 0x0800).putInt(0x45000000 | (20 + l4 + payload.length)).putInt(0).putShort((short) (udp ? 0x4011 : 0x4006))
                .putShort((short) 0).putInt(0x7F000001).putInt(0x7F000001).putShort((short) srcPort).putShort((short) dstPort);
        if (udp) {
            b.putShort((short) (8 + payload.length)).putShort((short) 0);
        } else {
            // Ack 0, data offset 0x50 for a 20-byte header, the flags, window 0xFFFF with a zero
            // checksum, then a zero urgent pointer.
            b.putInt(seq).putInt(0).put((byte) 0x50).put((byte) flags).putInt(0xFFFF0000).putShort((short) 0);
        }
        return b.put(payload).array();
    }

    static byte[] pcap(final List<byte[]> frames, final ByteOrder order, final int linkType) {
        final ByteBuffer b = ByteBuffer.allocate(1 << 16).order(order);
        // The classic 24-byte pcap global header: magic, versions 2 and 4 (the int constant
        // depends on byte order so both shorts come out right), zero zone and sigfigs, snap length
        // 65535 and the link type, where 1 is Ethernet.
        b.putInt(0xA1B2C3D4).putInt(order == BIG_ENDIAN ? 0x20004 : 0x40002).putLong(0).putInt(65535).putInt(linkType);
        for (final byte[] f : frames) {
            // Each record: a timestamp of 1 s and 0 microseconds, captured and original length
            // both the frame's, then the frame.
            b.putInt(1).putInt(0).putInt(f.length).putInt(f.length).put(f);
        }
        // Only the bytes written are kept; the 64 KiB buffer caps the whole file.
        return Arrays.copyOf(b.array(), b.position());
    }

    private File file(final byte[] content) throws IOException {
        final File f = folder.newFile();
        Files.write(f.toPath(), content);
        return f;
    }

    @Test
    public void pcapOfEitherByteOrderReplaysIntoOneSessionWithItsUdpPackets() throws Exception {
        final String udp = "Transport: RTP/AVP;unicast;client_port=5000-5001;server_port=6000-6001\r\nSession: 1\r\n";
        final List<RtspExchange.Write> writes = new ArrayList<>(RtspExchange.writes().subList(0, 2));
        writes.add(RtspExchange.client(RtspExchange.request("SETUP", RtspExchange.BASE + "trackID=0", 2, udp)));
        writes.add(RtspExchange.server(RtspExchange.reply(2, udp, "")));
        writes.add(RtspExchange.client(RtspExchange.request("PLAY", RtspExchange.BASE, 3, "Session: 1\r\n")));
        writes.add(RtspExchange.server(RtspExchange.reply(3, "Session: 1\r\n", "")));
        writes.add(RtspExchange.client(RtspExchange.request("TEARDOWN", RtspExchange.BASE, 4, "Session: 1\r\n")));
        writes.add(RtspExchange.server(RtspExchange.reply(4, "Session: 1\r\n", "")));
        // SYN and SYN-ACK, the exchange with the PLAY request sent twice, the server's RTP, the
        // client's RTCP and a datagram of no track in the middle; no FIN.
        final List<byte[]> frames = new ArrayList<>(Arrays.asList(frame(false, 40000, 8554, 999, 0x02, new byte[0]),
                frame(false, 8554, 40000, 4999, 0x12, new byte[0])));
        // Next sequence numbers: one past each SYN's 999 and 4999, since a SYN takes one number;
        // each segment then advances its side by its payload length.
        final int[] seq = { 1000, 5000 };
        for (final RtspExchange.Write w : writes) {
            final int side = w.fromClient ? 0 : 1;
            frames.add(w.fromClient ? frame(false, 40000, 8554, seq[0], 0x18, w.bytes) : frame(false, 8554, 40000, seq[1], 0x18, w.bytes));
            seq[side] += w.bytes.length;
        }
        // Repeats the PLAY segment, frame 6, with the same sequence number, as a retransmission.
        frames.add(7, frames.get(6));
        // The four datagrams go right after the repeat and before the PLAY reply: RTP from server
        // port 6000 to client port 5000 and RTCP from 5001 to 6001, matching the SETUP Transport
        // line, and one on port 5353 outside any track.
        frames.addAll(8, Arrays.asList(frame(true, 6000, 5000, 0, 0, RtspExchange.rtp(1)), frame(true, 6000, 5000, 0, 0, RtspExchange.rtp(2)),
                frame(true, 5001, 6001, 0, 0, RtspExchange.hex("80C90001 00000002")), frame(true, 5353, 5353, 0, 0, new byte[4])));
        // Little endian as tcpdump writes on x86; big endian without the SYNs, as a capture started late.
        for (final ByteOrder order : new ByteOrder[] { LITTLE_ENDIAN, BIG_ENDIAN }) {
            final Recorder r = new Recorder();
            // The big endian file starts at frame 2, leaving out SYN and SYN-ACK.
            new DefaultSniffer(r).replayFile(file(pcap(frames.subList(order == LITTLE_ENDIAN ? 0 : 2, frames.size()), order, 1)));
            // The replay names the relay after the connection: the client at port 40000 as local,
            // the server at 8554 as remote.
            assertEquals(Arrays.asList("/127.0.0.1:40000 /127.0.0.1:8554"), Arrays.asList(r.relays.get(0).local + " " + r.relays.get(0).remote));
            assertEquals(1, r.sessions.size());
            // All four datagrams reach onUdpPacket, the one on port 5353 included.
            assertEquals(4, r.udp.size());
            assertFalse(r.sources.get(0).isOpen());
            // The end of the file closes the session, still open since no FIN was captured, with
            // this reason.
            assertEquals("End of *.pcap file", r.sessions.get(0).getSession().getUserData());
            assertEquals("DESCRIBE 200, SETUP 200, PLAY 200, TEARDOWN 200, H264 /trackID=0 ch6000 2/0 0/1, 4 4 "
                    + sent(writes, false).length + " " + sent(writes, true).length, RtspSessionTest.summary(r.sessions.get(0)));
        }
    }

    @Test
    public void pcapngOtherLinkTypesAndTruncatedFilesAreRefused() throws Exception {
        final byte[] good = pcap(Arrays.asList(frame(true, 6000, 5000, 0, 0, RtspExchange.rtp(1))), BIG_ENDIAN, 1);
        // A pcapng header padded to 28 bytes, a pcap with link type 113 and no records, then the
        // good file short of its last 3 bytes, cut 6 bytes into the record header, and cut inside
        // the 24-byte global header.
        final byte[][] files = { Arrays.copyOf(RtspExchange.hex("0A0D0D0A 0000001C 1A2B3C4D"), 28), pcap(new ArrayList<>(), LITTLE_ENDIAN, 113),
            Arrays.copyOf(good, good.length - 3), Arrays.copyOf(good, 30), Arrays.copyOf(good, 10) };
        final String[] reasons = { "pcapng", "Link type 113", "truncated", "truncated", "truncated" };
        for (int i = 0; i < files.length; i++) {
            final Recorder r = new Recorder();
            try {
                new DefaultSniffer(r).replayFile(file(files[i]));
                fail(reasons[i]);
            } catch (final IOException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(reasons[i]));
            }
            // A refused file delivers no datagram, even the one whose only frame was cut short.
            assertEquals(0, r.udp.size());
        }
    }
}
