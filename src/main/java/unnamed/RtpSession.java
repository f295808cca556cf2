package unnamed;

import java.io.IOException;

/**
 * RTP session to manage incoming and outgoing
 * RTP streams.
 */
public interface RtpSession
{
    /**
     * Assigns listener to receive frames from network.
     *
     * @param listener a parent frame listener.
     */
    public void setListener(RtpListener listener);
    
    /**
     * Launches the session using the specified streams to
     * receive and send frames.
     * 
     * @param listener the stream to receive packets from. 
     * @param sink the outgoing stream to send packets
     *      to remote peer.
     *      
     * @throws IOException an I/O error occurs.
     */
    public void run(RtpStream listener, RtpStream sink) 
            throws IOException;
    
    /**
     * Returns traffic monitor of the receiving side. 
     * 
     * @return receiving traffic monitor.
     */
    public TrafficMonitor getInputSession();
    
    /**
     * Returns state of the receiving side.
     * 
     * @return state of the receiving side.
     */
    public DataPayload getInputState();
    
    /**
     * Returns traffic monitor of the transmitting side. 
     * 
     * @return transmitting traffic monitor.
     */
    public TrafficMonitor getOutputSession();
    
    /**
     * Returns state of the transmitting side.
     * 
     * @return state of the transmitting side.
     */
    public DataPayload getOutputState();
    
    /**
     * Drops session and terminates all in/out sessions.
     */
    public void close();
    
    /**
     * Advances session clock by the specified value.
     * 
     * @param offset value to advance session clock.
     */
    public void advanceTime(long offset);
    
    /**
     * Defines top-level session wrapper to receive
     * and process incoming RTP packets.
     */
    public interface ListeningSession
            extends BaseSession
    {
        /**
         * Returns frame source's information.
         * 
         * @return frame source information.
         */
        public SourceDescriptionPacket getFrameSource();
    }
    
    /**
     * Defines session to send RTP packets.
     */
    public interface SendingSession
            extends BaseSession
    {
        /**
         * Returns the endpoint of the sending session.
         * 
         * @return the endpoint of the sending session.
         */
        public RtpStream getPacketSink();
        
        /**
         * Sends the specified packet.
         * 
         * @param packet a packet to send.
         * 
         * @throws Exception sending failed.
         */
        public void send(RtpPacket packet)
                throws Exception;
    }
    
    /**
     * Defines common session properties.
     */
    public interface BaseSession
            extends TimeListener, PacketVisitor
    {
        /**
         * Returns SSRC value session uses. 
         * 
         * @return SSRC value session uses.
         */
        public int getSsrc();
        
        /**
         * Returns sequence number of the packet.
         * 
         * @return currently known sequence number.
         */
        public int getSequence();
        
        /**
         * Returns state of the session.
         * 
         * @return state of the session.
         */
        public DataPayload getState();
        
        /**
         * Returns current session timestamp.
         * 
         * @return current session timestamp.
         */
        public long getTimestamp();
        
        /**
         * Assigns printable session identifier.
         * 
         * @param sessionId printable session identifier.
         */
        public void setName(String sessionId);
    }
    
    /**
     * Defines the interface to synchronize
     * session and system time.
     */
    public interface TimeListener
    {
        /**
         * Notifies the listener about time change.
         * 
         * @param realTime updated session time to change.
         */
        public void onTime(long realTime);
    }
    
    /**
     * Represents RTP-specific frame listener to notify
     * about meaningful media data of all session streams.
     */
    public interface RtpListener
    {
        /**
         * Notifies about frame has been received.
         * 
         * @param session the session the frame belongs to.
         * @param frame frame received.
         */
        public void onFrame(final ListeningSession session, final MediaData frame);
        
        /**
         * Notifies about a sender report packet.
         * 
         * @param session the session the packet belongs to.
         * @param endpoint the received packet.
         */
        public void onPacketEvent(final BaseSession session, final SenderReportPacket endpoint);
        
        /**
         * Notifies session currently dropped.
         * 
         * @param session session currently dropped.
         * @param close closing packet. 
         */
        public void onControlEvent(final BaseSession session, final ByePacket close);
    }

    /**
     * Represents RTP-specific frame listener with
     * no-operation methods.
     */
    public static class NoOpRtpListener
            implements RtpListener
    {
        /**
         * An instance of the class.
         */
        public NoOpRtpListener() {}

        /**
         * Frames are dropped. The class is not final, so a subclass can override only the
         * callbacks it needs.
         */
        @Override
        public void onFrame(final ListeningSession session, final MediaData frame) {}

        /**
         * Sender reports are ignored.
         */
        @Override
        public void onPacketEvent(final BaseSession session, final SenderReportPacket endpoint) {}

        /**
         * Bye packets are ignored.
         */
        @Override
        public void onControlEvent(final BaseSession session, final ByePacket close) {}
    }
}
