/*
 * Replays the scripted exchange into an RtspSession recorder and checks the Session that the
 * SessionWrapper ends up holding. record feeds the writes whole or cut into chunks. summary
 * flattens transactions, tracks with per-side RTP and RTCP counts, and TCP totals into one string,
 * and expected builds that string for the unaltered exchange. Other tests insert a reply with an
 * unknown CSeq, and drive an RtspChannel through a stub transport to check the body length and a
 * failing body writer. Errors the recorder reports go into errors, shared by the record calls of
 * one test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The recorder chain: RtspSession, TransportStream, RtspChannel, SessionWrapper, Session. */
public class RtspSessionTest {

    /**
     * JUnit makes a new test object for each test method, so each test starts with an empty list.
     */
    private final List<Exception> errors = new ArrayList<>();

    /** Records the writes as RtspResearcher's SessionEntry does, chunk bytes at a time (0: whole). */
    private SessionWrapper record(final List<RtspExchange.Write> writes, final int chunk) throws IOException {
        final SessionWrapper wrapper = new SessionWrapper();
        final RtspSession recorder = new RtspSession();
        recorder.setErrorListener((message, cause) -> errors.add(cause));
        recorder.setSink(wrapper, true);
        for (final RtspExchange.Write w : writes) {
            // Chunk 0 sends each write whole. Otherwise the write is cut into slices of chunk
            // bytes with a shorter last slice, so a 20-byte frame with chunk 7 goes in as 7, 7 and
            // 6 bytes.
            final int step = chunk == 0 ? w.bytes.length : chunk;
            for (int off = 0; off < w.bytes.length; off += step) {
                final int len = Math.min(step, w.bytes.length - off);
                if (w.fromClient) {
                    recorder.writeClient(w.bytes, off, len);
                } else {
                    recorder.writeServer(w.bytes, off, len);
                }
            }
        }
        recorder.finish("closed by test");
        assertFalse(recorder.isOpen());
        return wrapper;
    }

    /** Methods and statuses of the transactions, tracks with RTP/RTCP counts per side, byte statistics. */
    static String summary(final SessionWrapper wrapper) {
        final Session session = wrapper.getSession();
        final StringBuilder b = new StringBuilder();
        for (final RtspTransaction t : session.getTransactions()) {
            b.append(t.getMethod().name).append(' ').append(t.getResponseStatus().code).append(", ");
        }
        for (final MediaTrack track : session.getTracks()) {
            b.append(((MediaPacket2) track.mediaDescription.getSamples()[0]).mimeType).append(' ')
                    .append(track.getControlPath()).append(" ch").append(track.id);
            for (final MediaTrack.DirectionStats s : Arrays.asList(track.serverStats, track.clientStats)) {
                // The first figure is all events less the RTCP ones, and the second is the RTCP
                // ones, server side first. Track 0's server side has three RTP packets and one
                // sender report, which gives 3/1.
                b.append(' ').append(s.events.size() - s.rtcpEvents.size()).append('/').append(s.rtcpEvents.size());
            }
            b.append(", ");
        }
        final DataPayload tcp = session.getLastRequestData();
        // The two counts stay 5 and 5 for every chunk size, so they do not follow the write calls.
        // The byte totals are compared with each side's summed write lengths.
        return b.append(tcp.downloadCount).append(' ').append(tcp.uploadCount).append(' ')
                .append(tcp.downloadBytes).append(' ').append(tcp.uploadBytes).toString();
    }

    private static long bytes(final boolean fromClient) {
        long n = 0;
        for (final RtspExchange.Write w : RtspExchange.writes()) {
            n += w.fromClient == fromClient ? w.bytes.length : 0;
        }
        return n;
    }

    /** The summary of RtspExchange's whole conversation. */
    static String expected() {
        return "DESCRIBE 200, SETUP 200, SETUP 200, PLAY 200, TEARDOWN 200, "
                + "H264 /trackID=0 ch0 3/1 0/1, PCMU /trackID=1 ch2 1/0 0/0, 5 5 " + bytes(false) + " " + bytes(true);
    }

    @Test
    public void exchangeGivesTransactionsTracksPacketCountsAndStatsWhateverTheReadSizes() throws Exception {
        final SessionWrapper wrapper = record(RtspExchange.writes(), 0);
        final String expected = expected();
        assertEquals(expected, summary(wrapper));
        final Session session = wrapper.getSession();
        // The 16 messages are five requests, five replies and six interleaved frames.
        assertEquals(16, session.getMessages().size());
        assertFalse(wrapper.isLive());
        assertEquals("closed by test", session.getUserData());
        // Reads that end mid-header, mid-body (the SDP's Content-Length spans reads) and mid-frame.
        for (final int chunk : new int[] { 3, 7, 50 }) {
            assertEquals("chunk " + chunk, expected, summary(record(RtspExchange.writes(), chunk)));
        }
        assertEquals(0, errors.size());
    }

    @Test
    public void replyWithUnknownCSeqIsRecordedAndTheRestOfTheReadIsParsed() throws Exception {
        final List<RtspExchange.Write> writes = RtspExchange.writes();
        final RtspExchange.Write describeReply = writes.get(1);
        // The CSeq 99 reply is put in front of the DESCRIBE reply in the same write. It adds one
        // message and one error, yet the five transactions and both tracks still come out, so the
        // SDP after it was parsed.
        writes.set(1, RtspExchange.server(RtspExchange.reply(99, "", ""), describeReply.bytes));
        final SessionWrapper wrapper = record(writes, 0);
        assertEquals(17, wrapper.getSession().getMessages().size());
        assertEquals(5, wrapper.getSession().getTransactions().size());
        assertEquals(2, wrapper.getSession().getTracks().getTrackCount());
        assertEquals(1, errors.size());
    }

    @Test(timeout = 10000)
    public void bodyLargerThanTheWriteBufferIsMeasuredAndAFailingBodyIsReported() throws Exception {
        final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        final Transport.TransportListener[] handler = new Transport.TransportListener[1];
        // The SDP body is far longer than the 8-byte array given to the channel.
        final RtspChannel channel = new RtspChannel(new byte[1024], new byte[8]);
        final List<String> failures = new ArrayList<>();
        channel.setListener(new RtspEndpoint.DefaultSessionListener() {
            @Override
            public void onError(final String cause, final Exception e) {
                failures.add(cause);
            }
        });
        channel.setTransport(new AbstractTransport() {
            public void connect(final TransportListener listener) {
                // handler[0] is set only here, so the onData calls below rely on the channel
                // having connected the transport by then.
                handler[0] = listener;
                listener.updateStats();
            }

            public OutputStream getOutputStream() {
                return sent;
            }

            public void close() {
            }
        });
        final byte[] body = RtspExchange.ascii(RtspExchange.SDP);
        channel.sendRequest(new RtspRequest(RtspMethod.ANNOUNCE, RtspExchange.BASE), out -> out.write(body));
        handler[0].onData(null, 0);
        final String text = sent.toString("US-ASCII");
        // Content-Length must equal the number of bytes the body writer produced, and the body
        // must follow the headers.
        assertTrue(text, text.contains("Content-Length: " + body.length + "\r\n"));
        assertTrue(text.endsWith(RtspExchange.SDP));
        // The buffer is cleared so the failing request below is judged on its own output.
        sent.reset();
        final int[] tries = new int[1];
        channel.sendRequest(new RtspRequest(RtspMethod.ANNOUNCE, RtspExchange.BASE), out -> {
            tries[0]++;
            throw new IOException("disk gone");
        });
        handler[0].onData(null, 0);
        // A throwing writer is called once and reported once with this message. It leaves nothing
        // in sent, not even the request headers.
        assertEquals(Arrays.asList("Failed to write bytes to the transport output stream"), failures);
        assertEquals(1, tries[0]);
        assertEquals(0, sent.size());
    }
}
