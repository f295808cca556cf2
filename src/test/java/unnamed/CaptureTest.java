/*
 * Starts a live capture through ReflectiveSniffer on the loopback device and checks its whole run.
 * It checks the start, stop and restart log lines, and that only UDP datagrams matched by the
 * filter reach the recorder. An RTSP exchange replayed over a real TCP connection must come out as
 * one recorded session closed with "Connection closed", and nothing must arrive once the sniffer
 * is stopped.
 */
package unnamed;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pcap4j.core.Pcaps;

/** Live capture on the loopback device, as RtspResearcher creates and starts the TCP/IP sniffer. Needs root. */
public class CaptureTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Sends the text as one datagram from one socket to the other's bound address and port.
     */
    private static void send(final DatagramSocket from, final DatagramSocket to, final String text) throws Exception {
        final byte[] b = text.getBytes(ISO_8859_1);
        from.send(new DatagramPacket(b, b.length, to.getLocalSocketAddress()));
    }

    @Test(timeout = 30000)
    public void loopbackCaptureDeliversFilteredUdpAndRecordsTheRtspExchangeUntilStop() throws Exception {
        // The test is skipped, not failed, when capture is unavailable or the pcap library cannot
        // be loaded.
        Assume.assumeTrue("capture needs root", PcapLibrary.isAvailable());
        try {
            Pcaps.libVersion();
        } catch (final Throwable e) {
            Assume.assumeNoException("libpcap is not installed", e);
        }
        final RelayTest.Recorder r = new RelayTest.Recorder();
        final BlockingQueue<String> log = new LinkedBlockingQueue<>();
        // The capture driver is loaded by class name; every UDP packet, relay and session it
        // reports goes to r.
        final ReflectiveSniffer sniffer = new ReflectiveSniffer(
                "com.quanoria.app.uv.researcher.protocol.model.support.BridJNetworkPacketAnalyzer", r);
        // Only level and message are kept, so the time that follows "at" in each log line does not
        // enter the comparison.
        sniffer.setLogger((level, message, cause, params) -> log.add(level + " " + message));
        assertTrue(sniffer.getDevices().stream().anyMatch(d -> d.name.equals("lo") && d.address.equals("127.0.0.1")));

        final InetAddress lo = InetAddress.getByName("127.0.0.1");
        final List<RtspExchange.Write> writes = RtspExchange.writes();
        try (DatagramSocket a = new DatagramSocket(0, lo); DatagramSocket b = new DatagramSocket(0, lo);
                ServerSocket server = new ServerSocket(0, 1, lo)) {
            final WorkspaceConfig workspace = new WorkspaceFileConfig(folder.getRoot(), "workspace");
            workspace.setDevices(new NetworkDevice2[] { new NetworkDevice2("127.0.0.1", "lo", "lo") });
            // Datagrams count only when sent to a's port, and TCP only to the RTSP server's port;
            // anything sent to b lies outside the filter.
            workspace.setFilter("udp port " + a.getLocalPort() + " or tcp port " + server.getLocalPort());
            assertTrue(sniffer.start(workspace));
            // A changed configuration restarts the sniffer: stop, then start at once.
            assertTrue(sniffer.stop());
            assertTrue(sniffer.start(workspace));
            for (final String event : new String[] { "started", "stopped", "started" }) {
                assertEquals("1 TCP/IP Packet Analyzer (Sniffer) " + event + " at", log.poll(5, TimeUnit.SECONDS));
            }

            // b sends to itself, to a port the filter excludes, so the first datagram r receives
            // must be the one sent to a, shown as source, destination and text.
            send(b, b, "not in the filter");
            send(b, a, "in the filter");
            assertEquals("127.0.0.1:" + b.getLocalPort() + " 127.0.0.1:" + a.getLocalPort() + " in the filter",
                    r.udp.poll(5, TimeUnit.SECONDS));

            // Plays the server side of the recorded exchange while the main thread plays the
            // client side; any exception is kept in r.errors for the final check.
            final Thread rtspServer = new Thread(() -> {
                try (Socket s = server.accept()) {
                    RelayTest.play(s, writes, false, new ByteArrayOutputStream());
                } catch (final Exception e) {
                    r.errors.add(e);
                }
            });
            rtspServer.start();
            try (Socket client = new Socket(lo, server.getLocalPort())) {
                RelayTest.play(client, writes, true, new ByteArrayOutputStream());
            }
            rtspServer.join();
            // Waits until the capture has seen the connection close; the test timeout bounds this
            // loop.
            while (r.sources.isEmpty() || r.sources.get(0).isOpen()) {
                Thread.sleep(10);
            }
            assertEquals(1, r.sessions.size());
            // The recorded relay's remote end is the server port, so the sniffer told client from
            // server correctly.
            assertEquals(server.getLocalPort(), r.relays.get(0).remote.getPort());
            assertEquals(RtspSessionTest.expected(), RtspSessionTest.summary(r.sessions.get(0)));
            assertEquals("Connection closed", r.sessions.get(0).getSession().getUserData());

            assertTrue(sniffer.stop());
            assertEquals("1 TCP/IP Packet Analyzer (Sniffer) stopped at", log.poll(5, TimeUnit.SECONDS));
            send(b, a, "after stop");
            // Half a second with no datagram shows the capture stopped delivering.
            assertNull(r.udp.poll(500, TimeUnit.MILLISECONDS));
            assertTrue(r.errors.isEmpty());
        }
    }
}
