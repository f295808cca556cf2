package unnamed;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

/**
 * Defines RTP receiver to manage incoming frames.
 */
public final class RtpReceiver
{
    /* RTP related reference variables. */
    private RtpDepacketizer depacketizer;
    private RtpStream inputSession = null;
    private RtpStream outputSession = null;
    private RtpSession session = null;
    private FrameListener listener = null;
    /**
     * Passed to the session at start; null unless setExecutor was called.
     */
    private ExecutorService executor = null;
    
    /**
     * An instance of the class.
     * 
     * @param inputSession the stream to receive packets from
     * @param outputSession the stream to send packets to
     */
    public RtpReceiver(RtpStream inputSession, RtpStream outputSession) 
    {
        // Assign data.
        this.inputSession = inputSession;
        this.outputSession = outputSession;
    }

    /**
     * Assigns executor to process network data. 
     * 
     * @param executor executor to process data. 
     */
    public void setExecutor(ExecutorService executor) {
        // Read only when start creates the session, so a later change does not reach a running
        // session.
        this.executor = executor;
    }
    
    /**
     * Assigns depacketizer which supports data format. 
     * 
     * @param depacketizer RTP data formats converter. 
     */
    public void setDepacketizer(RtpDepacketizer depacketizer) {
        // Must be set before start, which throws IllegalStateException otherwise.
        this.depacketizer = depacketizer;
    }
    
    /**
     * Assigns listener to handle incoming frames. 
     * 
     * @param listener handler of incoming frames. 
     */
    public void setListener(FrameListener listener) {
        // Read on every frame, so it can be changed at any time, but it must be non-null once
        // frames arrive.
        this.listener = listener;
    }
    
    /**
     * Starts receiving frames.
     * 
     * @throws IOException an I/O error occurs.
     */
    public synchronized void start()
            throws IOException
    {                 
        // Check state.
        if (this.depacketizer == null) {
            throw new IllegalStateException("RTP depacketizer is not set");
        }
        
        // Check state.
        if (session != null) {
            // Already started: a second start does nothing.
            return;
        }
        
        // Create session.
        this.session = createSession(executor);
        
        // Start session.
        this.session.run(inputSession, outputSession);
    }
    
    /**
     * Stops receiving.
     */
    public synchronized void stop() {
        
        // Check state.
        if (session == null) {
            // Stopping when not started does nothing; after stop, start builds a new session.
            return;
        }
        
        // Drop session.
        this.session.close();
        
        // Reset state.
        this.session = null;
    }
    
    /**
     * Advances the session time. 
     * 
     * @param realTime the time value passed to the session.
     */
    public void advanceTime(final long realTime) {
        // Valid only between start and stop, since the session is null outside them.
        session.advanceTime(realTime);
    }
    
    /**
     * Creates and configures RTP frames exchange
     * instance.
     * 
     * @param executor an executor to process received packets.
     * 
     * @return configured RTP exchange. 
     */
    private RtpSession createSession(final ExecutorService executor) {
        
        // Create frames exchange for the dialog.
        DefaultRtpSession session = new DefaultRtpSession();
        
        session.setExecutor(executor);
    
        // Configure frames exchange events
        session.setListener(new SessionListener());
        
        // Configure RTP depacketizer
        session.setDepacketizer(depacketizer);

        // Return configured transport.
        return session;
    }
        
    /**
     * Forwards received frames to the frame listener.
     */
    final class SessionListener
            implements RtpSession.RtpListener {

        /**
         * An instance of the class.
         */
        public SessionListener() {}

        /**
         * Notifies about new frame received.
         *
         * @param frame received frame.
         */
        @Override
        public void onFrame(final RtpSession.ListeningSession session, final MediaData frame) {
            // Only the frame is forwarded; the session it came from is not passed on.
            listener.onFrame(frame);
        }

        /**
         * Sender reports are not passed on.
         */
        @Override
        public void onPacketEvent(final RtpSession.BaseSession session, final SenderReportPacket endpoint) {}

        /**
         * Bye packets are not passed on.
         */
        @Override
        public void onControlEvent(final RtpSession.BaseSession session, final ByePacket close) {}
    }
    
    /**
     * Defines frames receiver callback.
     */
    public interface FrameListener
    {
        /**
         * Handles received frame.
         * 
         * @param frame a frame received.
         */
        public void onFrame(MediaData frame);
    }
    
    /**
     * Frame listener dummy.
     */
    public static class NoOpListener
            implements FrameListener {
        
        /**
         * An instance of the class.
         */
        public NoOpListener() {}

        /**
         * Frames are discarded.
         */
        @Override
        public void onFrame(MediaData frame) {}
    }
}
