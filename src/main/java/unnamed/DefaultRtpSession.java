package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;

/**
 * RTP session that listens on the input stream. Datagrams whose second octet is 200 to 204 are
 * RTCP and go through {@link RtpCodec#parseRtcpCompound}: sender reports reach
 * {@link RtpSession.RtpListener#onPacketEvent}, BYE packets
 * {@link RtpSession.RtpListener#onControlEvent}. The others are RTP and go through the
 * depacketizer to {@link RtpSession.RtpListener#onFrame}. Nothing is sent.
 */
public final class DefaultRtpSession
        implements RtpSession
{
    /* Settings, made before run. */
    private ExecutorService executor = null;
    private RtpListener listener = new RtpSession.NoOpRtpListener();
    private RtpDepacketizer depacketizer = null;
    
    /* State. */
    private final DefaultTrafficMonitor inputMonitor = new DefaultTrafficMonitor();
    private final DefaultTrafficMonitor outputMonitor = new DefaultTrafficMonitor();
    private final Receiver receiver = new Receiver();
    private RtpStream input = null;
    private RtpStream output = null;
    
    /**
     * An instance of the class.
     */
    public DefaultRtpSession() {}
    
    /**
     * Assigns the executor to process received packets; with null they are processed on the
     * stream's thread.
     * 
     * @param executor an executor or null.
     */
    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }
    
    @Override
    public void setListener(RtpListener listener) {
        this.listener = listener;
    }
    
    /**
     * Assigns the depacketizer that turns RTP packets into frames.
     * 
     * @param depacketizer the depacketizer.
     */
    public void setDepacketizer(RtpDepacketizer depacketizer) {
        this.depacketizer = depacketizer;
    }
    
    @Override
    public void run(RtpStream listener, RtpStream sink)
            throws IOException
    {
        this.input = listener;
        this.output = sink;
        this.receiver.time = System.currentTimeMillis();
        listener.setListener(new RtpStream.PacketListener() {
            @Override
            public void onPacket(DatagramPacket packet) {
                // The stream may reuse its buffer, and the parsed packet keeps a view of it.
                final byte[] data = Arrays.copyOfRange(packet.getData(), packet.getOffset(),
                        packet.getOffset() + packet.getLength());
                if (executor == null) {
                    receive(data);
                } else {
                    executor.execute(() -> receive(data));
                }
            }
        });
    }
    
    /**
     * Splits received datagrams into RTCP and RTP.
     * 
     * @param data one datagram.
     */
    synchronized void receive(byte[] data)
    {
        this.inputMonitor.recordInboundTraffic(data.length);
        this.receiver.count++;
        int type = data.length > 1 ? data[1] & 0xFF : 0;
        if (type >= 200 && type <= 204) {
            RtpCodec.parseRtcpCompound(data, 0, data.length, this.receiver);
            return;
        }
        RtpPacket packet = RtpCodec.parseRtpPacket(data, 0, data.length);
        if (this.receiver.count == 1 || this.receiver.ssrc != packet.getSsrc()) {
            this.receiver.initialTimestamp = packet.getTimestamp();
        }
        this.receiver.ssrc = packet.getSsrc();
        this.receiver.sequence = packet.getSequenceNumber();
        this.receiver.timestamp = packet.getTimestamp();
        this.depacketizer.depacketize(this.receiver.time, this.depacketizer.getClockRate(),
                this.receiver.initialTimestamp, packet, frame -> this.listener.onFrame(this.receiver, frame));
    }
    
    @Override
    public TrafficMonitor getInputSession() {
        return inputMonitor;
    }
    
    @Override
    public DataPayload getInputState() {
        return new DataPayload(System.currentTimeMillis(), inputMonitor.getReadThroughput(),
                inputMonitor.getWriteThroughput(), receiver.count, 0L,
                inputMonitor.getReadBytes(), inputMonitor.getWrittenBytes());
    }
    
    @Override
    public TrafficMonitor getOutputSession() {
        return outputMonitor;
    }
    
    @Override
    public DataPayload getOutputState() {
        return new DataPayload(System.currentTimeMillis(), outputMonitor.getReadThroughput(),
                outputMonitor.getWriteThroughput(), 0L, 0L,
                outputMonitor.getReadBytes(), outputMonitor.getWrittenBytes());
    }
    
    @Override
    public void close()
    {
        RtpStream stream = this.input;
        this.input = null;
        if (stream == null) {
            return;
        }
        try {
            stream.setListener(new RtpStream.NoOpPacketListener());
        } catch (IOException e) {
            // the stream is given up anyway
        }
        this.output.flush();
    }
    
    @Override
    public synchronized void advanceTime(long offset) {
        this.receiver.time += offset;
    }
    
    /**
     * The receiving side: the state of the last source heard.
     */
    final class Receiver
            implements RtpSession.ListeningSession
    {
        /* Session clock in ms, handed to the depacketizer as the start time. */
        long time = 0L;
        long count = 0L;
        long ssrc = 0L;
        int sequence = 0;
        long timestamp = 0L;
        long initialTimestamp = 0L;
        String name = null;
        SourceDescriptionPacket source = null;
        
        @Override
        public SourceDescriptionPacket getFrameSource() {
            return source;
        }
        
        @Override
        public int getSsrc() {
            return (int) ssrc;
        }
        
        @Override
        public int getSequence() {
            return sequence;
        }
        
        @Override
        public DataPayload getState() {
            return getInputState();
        }
        
        @Override
        public long getTimestamp() {
            return timestamp;
        }
        
        @Override
        public void setName(String sessionId) {
            this.name = sessionId;
        }
        
        @Override
        public void onTime(long realTime) {
            this.time = realTime;
        }
        
        @Override
        public void onPacket(SenderReportPacket packet) {
            listener.onPacketEvent(this, packet);
        }
        
        @Override
        public void onPacket(ReceiverReport packet) {}
        
        @Override
        public void onPacket(SourceDescriptionPacket packet) {
            this.source = packet;
        }
        
        @Override
        public void onPacket(ByePacket packet) {
            listener.onControlEvent(this, packet);
        }
        
        @Override
        public void onPacket(ApplicationPacket packet) {}
        
        @Override
        public void onSkip(long before, int after) {}
    }
}
