package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Default implementation of the traffic monitor.
 * 
 * Instances of this class are not thread-safe. 
 */
public class DefaultTrafficMonitor
        implements TrafficMonitor
{
    /**
     * Default no-operation traffic monitor listener.
     */
    private static final Listener NO_OP_LISTENER =
            new DefaultTrafficMonitor.NoOpListener();
    
    /* Reference variables. */
    private final Meter inbound;
    private final Meter outbound;
    /**
     * Never null: setListener maps null to the no-op listener, so meters call it without checking.
     */
    private Listener listener = NO_OP_LISTENER;
    
    /**
     * An instance of the class.
     */
    public DefaultTrafficMonitor() {
        // 128 * 1024 = 131072 bytes between notifications in each direction.
        this(128*1024, 128*1024);
    }
    
    /**
     * An instance of the class.
     * 
     * @param inboundInterval the initial read threshold.
     * @param outboundInterval the initial write threshold.
     */
    public DefaultTrafficMonitor(int inboundInterval, int outboundInterval) {
        this.inbound = new Meter(true, inboundInterval);
        // Meters are inner instances, so they notify whichever listener this monitor holds at the
        // time.
        this.outbound = new Meter(false, outboundInterval);
    }

    /**
     * Copy constructor.
     * 
     * @param other the other monitor to copy variables.
     */
    public DefaultTrafficMonitor(DefaultTrafficMonitor other) {
        this.inbound = other.inbound;
        // The meters are shared, not copied, so both monitors see the same counts. Being inner
        // instances of other, they notify other's listener, not this one's.
        this.outbound = other.outbound;
    }
    
    /**
     * Assigns the listener to update throughput. 
     * 
     * @param listener a listener to get updates.
     */
    @Override
    public void setListener(Listener listener) {
        this.listener = (listener == null) ?
                NO_OP_LISTENER : listener;
    }
    
    /**
     * Assigns the number of bytes between listener notifications.
     * 
     * @param isInbound direction.
     * @param bytes a size between updates. 
     */
    @Override
    public void setInterval(boolean isInbound, long bytes) {
        
        // Select counter
        Meter counter = isInbound ? inbound : outbound;
        
        // Assign value
        counter.interval = bytes;
    }
    
    /**
     * Returns total bytes read so far. 
     * 
     * @return total bytes read so far. 
     */
    @Override
    public final long getReadBytes() {
        // Total inbound traffic, fed by recordInboundTraffic.
        return inbound.writtenBytes;
    }
    
    /**
     * Returns total bytes written so far. 
     * 
     * @return total bytes written so far. 
     */
    @Override
    public final long getWrittenBytes() {
        // Total outbound traffic, fed by recordOutboundTraffic.
        return outbound.writtenBytes;
    }
    
    /**
     * Returns current read rate. 
     * 
     * @return current read rate. 
     */
    @Override
    public long getReadThroughput() {
        // Cumulative bytes passed to recordRead; no time base is kept.
        return inbound.readBytes;
    }
    
    /**
     * Returns current written rate. 
     * 
     * @return current written rate.
     */
    @Override
    public long getWriteThroughput() {
        // Cumulative bytes passed to recordWritten.
        return outbound.readBytes;
    }
    
    /**
     * Invoked when there are some bytes read. 
     * 
     * @param n the number of bytes read.
     */
    public void recordRead(long n) {
        // Reported through onReadThroughput with isInbound true.
        inbound.addRead(n);
    }
    
    /**
     * Invoked when there are some bytes written. 
     * 
     * @param n the number of bytes written.
     */
    public void recordWritten(long n) {
        // Goes to the outbound meter's read counter, so it is reported through onReadThroughput
        // with isInbound false.
        outbound.addRead(n);   
    }
    
    /**
     * Records received traffic.
     * 
     * @param n a number of bytes received.
     */
    public void recordInboundTraffic(long n) {
        // Reported through onWriteThroughput with isInbound true.
        inbound.addWritten(n);
    }
    
    /**
     * Records transmitted traffic.
     * 
     * @param n a number of bytes transmitted.
     */
    public void recordOutboundTraffic(long n) {
        // Reported through onWriteThroughput with isInbound false.
        outbound.addWritten(n);
    }
    
    /**
     * Removes listener and enables no-operation counter.
     */
    public void reset() {
        // Counters and thresholds are kept; only notifications stop.
        setListener(null);
    }
    
    /**
     * Represents direction data transfer monitor.
     */
    final class Meter
    {
        /* Reference variables. */
        private final boolean inbound;
        /**
         * Changed through setInterval. The pending thresholds keep their value, so a new interval
         * applies only when the next threshold is passed.
         */
        private long interval;
        private long readBytes;
        private long writtenBytes;
        private long nextReadThreshold;
        private long nextWriteThreshold;
        
        /**
         * An instance of the class.
         * 
         * @param b whether the meter counts inbound traffic
         * @param i the number of bytes between notifications
         */
        public Meter(boolean b, long i) {
            // The first notification comes once i bytes are counted.
            this.inbound = b;
            this.interval = i;
            this.nextReadThreshold = i;
            this.nextWriteThreshold = i;
        }
        
        /**
         * Adds written bytes and notifies the listener when
         * the threshold is reached.
         * 
         * @param n a number of bytes
         */
        public void addWritten(long n) {
            
            // Change written
            this.writtenBytes += n;
            // The threshold advances by one interval per call, however many intervals n covers.
            // Example: with interval 100 and threshold 100, addWritten(350) notifies once and
            // moves the threshold to 200, and the next call of any size notifies again. An
            // interval of 0 notifies on every call.
            if (this.writtenBytes < nextWriteThreshold) {
                return;
            }
            
            // Advance threshold
            nextWriteThreshold += interval;
            
            // Notify listener
            listener.onWriteThroughput(inbound, writtenBytes);
        }

        /**
         * Adds read bytes and notifies the listener when
         * the threshold is reached.
         * 
         * @param n a number of bytes
         */
        public void addRead(long n) {
            
            // Change read
            this.readBytes += n;
            // Same stepping rule as addWritten.
            if (this.readBytes < nextReadThreshold) {
                return;
            }
            
            // Advance threshold
            nextReadThreshold += interval;
            
            // Notify listener
            listener.onReadThroughput(inbound, readBytes);
        }
    }
    
    /**
     * The class wraps passed writer and traces all written
     * bytes.
     */
    public final class OutputCounter 
            extends OutputStream
    {
        private final OutputStream stream;
        
        /**
         * An instance of the class.
         * 
         * @param o the output stream to add counter.
         */
        public OutputCounter(OutputStream o) {
            this.stream = o;
        }

        @Override
        public void write(int i) throws IOException {
            stream.write(i);
            // Counted only after the write returns, so a failed write is not counted.
            recordOutboundTraffic(1);
        }

        @Override
        public void write(byte[] sb, int offset, int length) throws IOException {
            stream.write(sb, offset, length);
            // Counts the requested length.
            recordOutboundTraffic(length);
        }

        @Override
        public void flush() throws IOException {
            stream.flush();
        }

        @Override
        public void close() throws IOException {
            stream.close();
        }
    }
    
    /**
     * The class wraps passed reader and traces all read
     * bytes.
     */
    public final class InputCounter
            extends InputStream 
    {
        private final InputStream stream;
        
        /**
         * An instance of the class.
         * 
         * @param o the input stream to add counter.
         */
        public InputCounter(InputStream o) {
            this.stream = o;
        }

        @Override
        public int available() throws IOException {
            return stream.available();
        }

        @Override
        public int read() throws IOException {
            int b = stream.read();
            if (b != -1) {
                // End of stream (-1) is not counted.
                recordInboundTraffic(1);
            }
            return b;
        }

        @Override
        public int read(byte[] sb, int offset, int length) throws IOException {
            int n = stream.read(sb, offset, length);
            // Results of 0 and -1 are not counted.
            if (n > 0) {
                recordInboundTraffic(n);
            }
            return n;
        }

        @Override
        public long skip(long to) throws IOException {
            long n = stream.skip(to);
            // Skipped bytes count as inbound traffic, although no data was read.
            recordInboundTraffic(n);
            return n;
        }

        @Override
        public void close() throws IOException {
            stream.close();
        }
    }
    
    /**
     * The class wraps passed writer and traces all written
     * bytes.
     */
    public final class SessionOutputCounter
            extends OutputStream
    {
        private final OutputStream stream;
        
        /**
         * An instance of the class.
         * 
         * @param o the output stream to add counter.
         */
        public SessionOutputCounter(OutputStream o) {
            this.stream = o;
        }

        @Override
        public void write(int i) throws IOException {
            stream.write(i);
            // Counted twice: in the outbound read counter and in the outbound traffic total.
            recordWritten(1);
            recordOutboundTraffic(1);
        }

        @Override
        public void write(byte[] sb, int offset, int length) throws IOException {
            stream.write(sb, offset, length);
            recordWritten(length);
            recordOutboundTraffic(length);
        }

        @Override
        public void flush() throws IOException {
            stream.flush();
        }

        @Override
        public void close() throws IOException {
            stream.close();
        }
    }
    
    /**
     * The class wraps passed reader and traces all read
     * bytes.
     */
    public final class SessionInputCounter 
            extends InputStream 
    {
        private final InputStream stream;
        
        /**
         * An instance of the class.
         * 
         * @param o the input stream to add counter.
         */
        public SessionInputCounter(InputStream o) {
            this.stream = o;
        }

        @Override
        public int available() throws IOException {
            return stream.available();
        }

        @Override
        public int read() throws IOException {
            int b = stream.read();
            if (b != -1) {
                // Counted in both inbound counters.
                recordRead(1);
                recordInboundTraffic(1);
            }
            return b;
        }

        @Override
        public int read(byte[] sb, int offset, int length) throws IOException {
            int n = stream.read(sb, offset, length);
            if (n > 0) {
                // Counted in both inbound counters, only when bytes were read.
                recordRead(n);
                recordInboundTraffic(n);
            }
            return n;
        }

        @Override
        public long skip(long to) throws IOException {
            long n = stream.skip(to);
            // Skipped bytes count in both inbound counters.
            recordRead(n);
            recordInboundTraffic(n);
            return n;
        }

        @Override
        public void close() throws IOException {
            stream.close();
        }
    }
    
    /**
     * No-operation traffic monitor listener.
     */
    static class NoOpListener
            implements Listener
    {

        /**
         * Instance of the class.
         */
        public NoOpListener() {}
        
        @Override
        public void onReadThroughput(boolean isInbound, long rate) {}

        @Override
        public void onWriteThroughput(boolean isInbound, long rate) {}   
    }
}
