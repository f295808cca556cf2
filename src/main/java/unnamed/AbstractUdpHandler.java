package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;

/**
 * Base class for the protocol-specific handlers.
 */
public abstract class AbstractUdpHandler 
        implements UdpService.UdpHandler
{
    /**
     * Packet receiver to re-route incoming packets.
     */
    private PacketSink sink = null;
    
    /**
     * Instance of this class.
     */
    public AbstractUdpHandler() {}
    
    /**
     * Assigns packet handler.
     * 
     * @param sink packet handler.
     */
    @Override
    public final void setSink(PacketSink sink) {
        // UdpService sets this when the handler is added and resets it to null when the handler is
        // removed.
        this.sink = sink;
    }
    
    /**
     * Sends the specified packet to associated sink.
     *
     * @param packet the packet to send
     * 
     * @throws IOException it is not possible to route.
     */
    public final void forward(DatagramPacket packet) throws IOException 
    {   
        // Valid only while the handler is registered; the sink is null before add and after
        // remove.
        this.sink.receive(packet);
    }
}
