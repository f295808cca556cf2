package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.Map;

/**
 * Represents data stream of the RTP session.
 */
public interface RtpStream
{
    /**
     * Returns the printable stream name. 
     * 
     * @return the printable stream name.
     */
    public String getName();
    
    /**
     * Returns traffic monitor of the stream.
     * 
     * @return traffic monitor of the stream. 
     */
    public TrafficMonitor getTrafficMonitor();

    /**
     * Returns session identifier. 
     * 
     * @return session identifier. 
     */
    public long getSsrc();
    
    /**
     * Returns timestamp value defined by the stream. 
     * 
     * @return timestamp value defined by the stream. 
     */
    public long getTimestamp();
    
    /**
     * Returns a set of options to support
     * stream functionality.
     * 
     * @return a set of options to support
     *      stream functionality.
     */
    public Map<String,Object> getOptions();
    
    /**
     * Sets the specified packet listener to receive streamed media packets.
     * 
     * @param listener the packet listener to received packets.
     * 
     * @throws IOException an I/O error occurs.
     */
    public void setListener(PacketListener listener)
            throws IOException;
    
    /**
     * Sends the specified packet.
     * 
     * @param packet the sending packet.
     * 
     * @throws IOException an I/O error occurs.
     */
    public void push(DatagramPacket packet)
            throws IOException;
    
    /**
     * Flushes the stream.
     */
    public void flush();
    
    /**
     * Represents packet listener to notify about received packets.
     */
    public interface PacketListener
    {
        /**
         * Invoked when new data packet is received.
         * 
         * @param packet the packet received.
         */
        public void onPacket(DatagramPacket packet);
    }
    
    /**
     * Represents packet listener without operation methods binding.
     */
    public static class NoOpPacketListener
            implements PacketListener
    {
        
        /**
         * An instance of the class.
         */
        public NoOpPacketListener() {}
        
        /**
         * Every packet is discarded.
         */
        @Override
        public void onPacket(DatagramPacket packet) {}
    }
    
    /**
     * RTP-stream options.
     */
    public static final class RtpSessionKeys
    {
        /**
         * Option key of the receive buffer.
         */
        public static final String RCVBUF_KEY = "rcvBuf";
        
        /**
         * Prevent external instantiation of the class.
         */
        private RtpSessionKeys() {}
    }
}
