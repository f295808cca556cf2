/*
 * Round-trips sessions through the .rtsp file: a recorded session and an empty one are written
 * with SessionFile.write and read back with readAll. They are compared through a summary string of
 * transactions, tracks, start and user time, URI, server IP and the last statistics.
 * TemporaryFolder gives the test its own directory.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The *.rtsp file: a recorded session written by SessionFile and read back as the import reads it. */
public class SessionFileTest {

    @Rule
    public final TemporaryFolder dir = new TemporaryFolder();

    /** Transactions, tracks, times, relay and the last statistics of a session. */
    private static String summary(final Session session) {
        final StringBuilder b = new StringBuilder();
        for (final RtspTransaction t : session.getTransactions()) {
            // Each transaction is described by direction, method, CSeq, status and duration, so
            // timing has to survive the file as well.
            b.append(t.getDirection()).append(' ').append(t.getMethod().name).append(' ')
                    .append(RtspMessages.getCSeq(t.getRequestHeaders())).append(' ').append(t.getResponseStatus().code)
                    .append(' ').append(t.getDuration()).append(", ");
        }
        for (final MediaTrack track : session.getTracks()) {
            b.append(((MediaPacket2) track.mediaDescription.getSamples()[0]).mimeType).append(' ')
                    .append(track.getControlPath()).append(" ch").append(track.id).append(", ");
        }
        final DataPayload in = session.getLastRequestData();
        final DataPayload out = session.getLastResponseData();
        return b.append(session.getStartTime()).append(' ').append(session.getUserTime()).append(' ')
                .append(session.getUri()).append(' ').append(session.getServerIp()).append(' ')
                .append(session.getRequestData().size()).append(' ').append(in.timestamp).append(' ')
                .append(in.downloadBytes).append(' ').append(in.uploadCount).append(' ').append(out.downloadBytes).toString();
    }

    @Test
    public void recordedSessionComesBackWithItsTransactionsTracksTimesAndStatistics() throws Exception {
        final Session recorded = RtspExchange.recorded();
        final File file = new File(dir.getRoot(), "session.rtsp");
        // The empty Session checks that a session with nothing recorded is written and read back,
        // with a start time of -1.
        SessionFile.write(file, new Session[] { recorded, new Session() });

        final Session[] read = SessionFile.readAll(file);
        assertEquals(2, read.length);
        assertEquals(summary(recorded), summary(read[0]));
        assertEquals("DESCRIBE", read[0].getTransactions().iterator().next().getMethod().name);
        assertEquals(2, read[0].getTracks().getTrackCount());
        // the RTSP messages only: RTP/RTCP packet events are not stored
        assertEquals(10, read[0].getMessages().size());
        // A session read from a file is not live.
        assertFalse(new SessionWrapper(read[0]).isLive());
        assertEquals(-1, read[1].getStartTime());
    }
}
