package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides UDP/IP datagram acceptor infrastructure.
 * This class supports UDP/IP connectionless approach
 * and is thread-safe.
 */
public final class UdpAcceptor 
{
    /**
     * Defines the thread name prefix being set by this class
     * at asynchronous processing.
     */
    private static final String THREAD_NAME_PREFIX = "udp-datagram-acceptor-";
    
    /* External resources */
    private final String name;

    /* Reference variables */
    private int bufferSize = 2048;
    /**
     * Must be set through setBuffer to an array of at least bufferSize bytes before bind; the
     * reader builds every packet over it.
     */
    private byte[] buffer = null;
    private DatagramSocket socket = null;
    /**
     * Volatile because the reader thread reads it after unbind sets it.
     */
    private volatile boolean closing = false;
    private Logger logger = LoggerFactory.getLogger();
    
    /**
     * Returns modified version of the specified options,
     * ensuring that the mandatory options are contained.
     *
     * If the specified argument is {@code null}, the method creates
     * the default options initialized by the default values and
     * returns the map.
     *
     * @param options a set of service-specific options
     *
     * @return the updated map
     */
    public static Map<String, Object> applyDefaults(Map<String, Object> options) {

        // Create instance copy or new instance
        if (options == null) {
            options = new HashMap<String, Object>();
        } else {
            // A copy, so the caller's map is never changed.
            options = new HashMap<String, Object>(options);
        }

        // Apply default values
        setDefault(options, UdpOptions.BROADCAST_KEY, Boolean.class, true);
        setDefault(options, UdpOptions.RCVBUF_KEY, Integer.class, 8192);
        setDefault(options, UdpOptions.REUSE_ADDRESS_KEY, Boolean.class, false);
        setDefault(options, UdpOptions.SNDBUF_KEY, Integer.class, 8192);
        // 0 means receive blocks without a time limit.
        setDefault(options, UdpOptions.SO_TIMEOUT_KEY, Integer.class, 0);
        setDefault(options, UdpOptions.TRAFFIC_CLASS_KEY, Integer.class, 0);

        // Return collection
        return options;
    }

    /**
     * Sets the specified default value in the specified map.
     *
     * @param options a set of server-session options
     * @param key the key of the default value
     * @param type the type of the default value
     * @param value the default value
     */
    private static void setDefault(Map<String, Object> options, String key,
            Class type, Object value) {

        // Get current value
        Object saved = options.get(key);

        // Set default value
        if (saved == null || !saved.getClass().equals(type)) {
            // Exact class match: an Integer where a Boolean is expected, for example, is replaced
            // by the default.
            options.put(key, value);
        }
    }
    
    /**
     * Constructs the acceptor.
     */
    public UdpAcceptor() {
        this("UDP Server");
    }
    
    
    /**
     * Constructs the acceptor with the specified identifier of
     * this class' instances.
     *
     * @param name an identifier of this class' instances
     */
    public UdpAcceptor(String name) {
        this.name = name;
    }
    
    /**
     * Assigns size of the buffer to receive incoming datagrams.
     *
     * @param bufferSize the size of the buffer
     */
    public void setBufferSize(int bufferSize) {
        // The reader reads this on every packet, so a change applies from the next receive. It
        // must stay no larger than the buffer length.
        this.bufferSize = bufferSize;
    }
    
    /**
     * Assigns the buffer to be used to read incoming datagrams.
     *
     * Note, that using this buffer, you must synchronize modifications
     * of the buffer, its contents and received datagrams.
     *
     * @param buffer a buffer to be used to read incoming datagrams
     */
    public void setBuffer(byte[] buffer) {
        // The reader captures this once when it starts, so a buffer set after bind is not used by
        // the running reader.
        this.buffer = buffer;
    }
    
    /**
     * Assigns the logger for this class.
     *
     * @param logger a logger for this class
     */
    public void setLogger(Logger logger) {
        this.logger = logger;
    }
    
    /**
     * Returns the address the server-socket was bound to.
     *
     * @return the address the server-socket was bound to or
     *      <code>null</code> if the socket wasn't bound at
     *      this time
     */
    public InetAddress getLocalAddress() {
        return (socket == null) ? null : socket.getLocalAddress();
    }
    
    /**
     * Returns <code>true</code> if the socket was bound.
     *
     * @return <code>true</code> if the socket was bound
     */
    public boolean isBound() {
        return (socket != null);
    }
    
    /**
     * Binds this acceptor.
     *
     * @param address the hostname to bind to
     * @param port the port number to listen
     * @param handler a handler to process incoming datagrams
     * @param config a set of options to configure socket
     *
     * @throws UnknownHostException the host is not known.
     * @throws IOException some IO errors occur
     */
    @SuppressWarnings("resource")
    public void bind(String address, int port, DatagramHandler handler, 
            Map<String,Object> config) throws UnknownHostException, IOException {
        // Resolves the host before binding; an UnknownHostException leaves nothing bound.
        this.bind(new InetSocketAddress(InetAddress.getByName(address), port),
                handler, config);
    }    
        
    /**
     * Binds this acceptor.
     *
     * @param address the address to bind to
     * @param handler a handler to process incoming datagrams
     * @param config a set of options to configure socket 
     *
     * @throws UnknownHostException the host is not known.
     * @throws IOException some IO errors occur
     */
    public synchronized void bind(InetSocketAddress address, 
            DatagramHandler handler, Map<String,Object> config)
                    throws UnknownHostException, IOException {
        
        // Check state
        if (isBound()) {
            // A second bind is ignored, along with its handler and config.
            return;
        }
            
        // Create socket
        DatagramSocket socket = new DatagramSocket(address);
        // A null or empty config keeps the platform defaults; any other map is completed by
        // applyDefaults before use.
        if (config != null && !config.isEmpty()) {
            
            // Update configuration
            config = applyDefaults(config);
            
            // Configure UDP/IP socket
            socket.setBroadcast((Boolean) config.get(UdpOptions.BROADCAST_KEY));
            socket.setReceiveBufferSize((Integer) config.get(UdpOptions.RCVBUF_KEY));
            socket.setReuseAddress((Boolean) config.get(UdpOptions.REUSE_ADDRESS_KEY));
            socket.setSendBufferSize((Integer) config.get(UdpOptions.SNDBUF_KEY));
            socket.setSoTimeout((Integer) config.get(UdpOptions.SO_TIMEOUT_KEY));
            socket.setTrafficClass((Integer) config.get(UdpOptions.TRAFFIC_CLASS_KEY));
        }
        
        // Save socket
        this.socket = socket;
            
        // Run thread
        new Thread(new Reader(socket, handler),
                threadName(name, this.socket)).start();
    }
    
    /**
     * Sends the specified datagram packet to remote host
     * using this acceptor.
     *
     * @param pkt the packet to be sent
     *
     * @throws IOException the packet sending failed
     */
    public void write(DatagramPacket pkt) throws IOException {
        
        // Check socket is not null
        if (socket == null) {
            // Writing before bind sends nothing and raises no error.
            return;
        }
        
        // Send packet
        socket.send(pkt);
    }
    
    /**
     * Closes this acceptor and frees all associated resources.
     */
    public synchronized void unbind() {
        
        // Check state
        if (this.socket == null) {
            // Ignored if the acceptor was never bound.
            return;
        }
        
        // Mark closing to suppress receive failures
        this.closing = true;
        
        // Close and free socket
        try {
        
            // Close socket
            this.socket.close();
        } catch (Exception cause) {
        
            // Register warning
            logger.log(2, "Server socket close failure", cause, this.getLocalAddress());
        }
    }
    
    /**
     * Returns name of the server-socket thread.
     *
     * @param localName the logical name of the server
     * @param socket the socket to get parameters
     *
     * @return name of the server-socket thread
     */
    private String threadName(String localName, DatagramSocket socket) 
    { 
        // Falls back to the prefix plus the name if the local address cannot be read.
        try {
        
            // Create name
            StringBuilder buffer = new StringBuilder(128);
            buffer.append(THREAD_NAME_PREFIX);
            buffer.append(localName);
            buffer.append('-');
            buffer.append(socket.getLocalAddress().getHostAddress());
            buffer.append(':');
            buffer.append(socket.getLocalPort());
            
            // Return name of the thread
            return buffer.toString();
        } catch (Exception cause) {
            
            // Return default name
            return THREAD_NAME_PREFIX + localName;
        }
    }
    
    /**
     * Represents datagram socket {@link DatagramSocket#receive(DatagramPacket)}
     * reader.
     */
    final class Reader implements Runnable
    {
        private final DatagramSocket socket;
        private final DatagramHandler handler;
        
        /**
         * Constructs the reader.
         *
         * @param socket the socket to read datagrams from
         * @param handler the handler to process datagrams
         */
        public Reader(DatagramSocket socket, DatagramHandler handler) {
            
            // Check argument
            if (socket == null) {
                // Checked here so the read loop never has to test for null.
                throw new IllegalArgumentException("Parameter 'serverSocket' is null");
            }
            
            // Check argument
            if (handler == null) {
                throw new IllegalArgumentException("Parameter 'handler' is null");
            }
        
            // Assign data
            this.socket = socket;
            this.handler = handler;
        }
        
        @Override
        public void run() {
                
            // Read data while the socket is open
            int offset = 0;
            // Read once: the reader keeps this array for its whole life.
            byte[] buffer = UdpAcceptor.this.buffer;
            while (!socket.isClosed())
            {
                // Each packet is received into a bufferSize window starting at offset, so offset +
                // bufferSize must not exceed the buffer length.
                DatagramPacket packet = new DatagramPacket(
                        buffer, offset, bufferSize);
                
                try {
                    
                    // Wait for any data
                    socket.receive(packet);
                    
                    // Update offset
                    offset += packet.getLength();
                
                    // Reset buffer
                    if (offset + bufferSize > buffer.length) {
                        // Wraps when a full window no longer fits. Example: with an 8192-byte
                        // buffer and bufferSize 2048, after a packet ends at 6200, 6200 + 2048 =
                        // 8248 > 8192, so the next packet is read at 0, over the oldest data.
                        offset = 0;
                    }
                
                    // Process new packet
                    handler.onPacket(packet);
                } catch (Exception e) {
                 
                    // Report failures unless closing
                    if (!closing) {
                        // Errors after unbind come from the socket close and are not reported.
                        // Other errors, including ones thrown by onPacket, are reported and the
                        // loop goes on; a failed receive leaves the offset unchanged.
                        handler.onException(e);
                    }
                }
            }
        }
    }
    
    /**
     * UDP datagram packets handler.
     */
    public interface DatagramHandler
    { 
        /**
         * Called when new datagram packet available.
         * If handler blocks the processing of data the
         * {@link DatagramSocket} unable to receive new
         * data until handler completed.
         *
         * Consider the handler is NOT called in the app thread, but
         * asynchronously in the separate thread.
         *
         * Exceptions thrown by this method are reported through
         * {@link #onException(Exception)} method.
         *
         * @param packet a datagram packet to process.
         */
        public void onPacket(DatagramPacket packet);

        /**
         * Called when unexpected exception occurred.
         *
         * @param e an exception to handle
         */
        public void onException(Exception e);
    }
    
    /**
     * External UDP/IP server parameters, supported
     * by this class.
     */
    public static final class UdpOptions 
    {
        public static final String BROADCAST_KEY = "SO_BROADCAST";
        
        /**
         * Same key string as the TCP receive-buffer option.
         */
        public static final String RCVBUF_KEY = "SO_RCVBUF";
        
        public static final String REUSE_ADDRESS_KEY = "SO_REUSEADDR";
        
        public static final String SNDBUF_KEY = "SO_SNDBUF";
        
        /**
         * In milliseconds; 0 means no limit.
         */
        public static final String SO_TIMEOUT_KEY = "SO_TIMEOUT";
        
        public static final String TRAFFIC_CLASS_KEY = "TRAFFIC_CLASS";
        
        /**
         * Prevent external instantiation of the class.
         */
        private UdpOptions() {}
    }
    
}
