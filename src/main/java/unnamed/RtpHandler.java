package unnamed;

import java.net.DatagramPacket;

/**
 * Base handler for RTP packets.
 */
public abstract class RtpHandler
        extends AbstractUdpHandler
{
    /**
     * Constant array of protocol supported by the class.
     */
    private static final String[] PROTOCOLS = 
            {RtpConstants.RTP_PROTOCOL};
    
    /**
     * An instance of the class.
     */
    public RtpHandler() {}

    /**
     * Returns array of protocols this handler supports
     * packets processing.
     * 
     * @return array of supported protocols.
     */
    @Override
    public final String[] getProtocols() {
        // The same array instance is returned on every call.
        return RtpHandler.PROTOCOLS;
    }
    
    /**
     * Determines whether packet belongs to the handler
     * or not.
     * 
     * @param packet the packet to check.
     * 
     * @return if the packet is an RTP packet.
     */
    @Override
    public final boolean accepts(DatagramPacket packet) 
    {
        // The two top bits of the first octet hold RTP version 2
        int octet0 = packet.getData()[packet.getOffset()] & 0xFF;
        // 0xC0 keeps the two version bits, which must read binary 10. A first octet of 0x80 or
        // 0x90 is accepted, and 0x40 or 0xC0 is rejected. Only this octet is checked.
        if ((octet0 & 0xC0) != 0x80) {
            return false;
        }
        return true;
    }
}
