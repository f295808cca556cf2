package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * Provides support UDP/IP acceptors set infrastructure.
 * This class keeps a single <code>UdpAcceptor</code> per address
 * and dispatches its packets to the registered handlers.
 */
public final class UdpService 
{
    /**
     * No-operation handler instance.
     *
     * @see #setDefaultHandler(InetSocketAddress, UdpHandler)
     */
    private static final UdpHandler NO_OP_HANDLER = new NoOpHandler();
    
    /* Reference variables */
    private Map<InetSocketAddress,ServiceEntry> acceptors = null;
    /**
     * The constructor sets this through setLogger(null), so it is never null after construction.
     */
    private Logger logger = null;
    
    /**
     * Instance of this class.
     */
    public UdpService() 
    {    
        // Initialize class members
        acceptors = new ConcurrentHashMap<InetSocketAddress,ServiceEntry>();
        
        // Assign default logger
        setLogger(null);
    }
    
    /**
     * Assigns the specified logger to write acceptors messages.
     *
     * @param logger a logger to write the acceptors messages
     *      or <code>null</code> to use default logger
     */
    public void setLogger(Logger logger) {
        // Null selects the default logger. Entries report packet exceptions through this field.
        this.logger = (logger == null) ? LoggerFactory.getLogger() : logger;
    }
    
    /**
     * Returns array of protocol IDs currently associated
     * with the specified address.
     *
     * @param listenAddress the address to get the set of
     *      related protocol identifiers
     *
     * @return array of protocol IDs currently associated
     *      with the specified address
     */
    public String[] getProtocols(InetSocketAddress listenAddress) {

        // Find service entry
        ServiceEntry s = findAcceptor(listenAddress);
        if (s == null) {
            // An unknown address gives an empty array, never null.
            return new String[0];
        }
        return s.getProtocols();
    }
        
    /**
     * Return state of the service.
     *
     * @param listenAddress the address to check state of the service
     *
     * @return <code>true</code> if specified address is associated
     *      with one or more handlers, <code>false</code> - otherwise
     */
    public boolean isBound(InetSocketAddress listenAddress) {
        
        // Find service entry
        ServiceEntry s = findAcceptor(listenAddress);
        if (s == null) {
            // No entry means no handlers.
            return false;
        }
        return s.isBound();
    }
   
    /**
     * Return state of the service.
     *
     * @param listenAddress the address to check state of the service
     *
     * @return <code>true</code> if the specified address is bound
     *      and active (listening for new packets), <code>false</code> - otherwise
     */
    public boolean isActive(InetSocketAddress listenAddress) {
            
        // Find service entry
        ServiceEntry s = findAcceptor(listenAddress);
        if (s == null) {
            // No entry means no socket.
            return false;
        }
        return s.isActive();
    }
    
    /**
     * Creates acceptor to handle incoming packets.
     *
     * @param listenAddress the address to bind to
     * @param bufferSize size of the buffer
     * @param sharedBuffer the buffer shared along with all handlers of the address
     * @param executor the executor to process incoming packets
     * @param config optional start configuration or <code>null</code>
     *
     * @throws UnknownHostException the host is not known
     * @throws IOException some I/O error occurred at binding
     */
    public void bind(InetSocketAddress listenAddress, int bufferSize,
            byte[] sharedBuffer, ExecutorService executor, 
            Map<String,Object> config) throws UnknownHostException, IOException {
        
        // Find service entry
        ServiceEntry s = getOrCreateAcceptor(listenAddress);
        // Creates the entry if needed, so handlers added before or after bind share the same
        // acceptor. Binding an entry that is already bound is ignored.
        s.bind(bufferSize, sharedBuffer, executor, config);
    }
    
    /**
     * Destroys specified acceptor.
     *
     * @param listenAddress the service address to destroy
     */
    public void unbind(InetSocketAddress listenAddress) {
     
        // Find service entry
        ServiceEntry s = findAcceptor(listenAddress);
        if (s == null) {
            return;
        }
        // The entry and its handlers stay registered, so the address can be bound again with the
        // same handlers.
        s.unbind();
    }
    
    /**
     * Adds handler for specified local address.
     *
     * @param listenAddress the local address to use
     * @param h the handler to be set
     */
    public void addHandler(InetSocketAddress listenAddress, UdpHandler h) {
        
        // Find service entry
        ServiceEntry s = getOrCreateAcceptor(listenAddress);
        // An entry is created even when the address is not yet bound, so handlers may be
        // registered before bind.
        s.addHandler(h);
    }
    
    /**
     * Removes specified handler from the list of packet handlers.
     *
     * @param listenAddress the acceptor to update handlers list
     * @param h the handler to be removed
     */
    public void removeHandler(InetSocketAddress listenAddress, UdpHandler h) {
     
        // Find service entry
        ServiceEntry s = findAcceptor(listenAddress);
        if (s == null) {
            return;
        }
        s.removeHandler(h);
    }
    
    /**
     * Sets default handler to be used if no other handler
     * of the address accepts a packet.
     *
     * @param listenAddress the address to set default handler
     * @param h the service handler to receive incoming packets
     */
    public void setDefaultHandler(InetSocketAddress listenAddress, UdpHandler h) {
     
        // Find service entry
        ServiceEntry s = findAcceptor(listenAddress);
        if (s == null) {
            // Unlike addHandler, this creates no entry. Setting a default for an address with no
            // entry is ignored.
            return;
        }
        s.setDefaultHandler(h);
    }
    
    /**
     * Unbinds all the handlers.
     */
    public void unbindAll() {
  
        // Unbind all services
        for (Map.Entry<InetSocketAddress,ServiceEntry> entry : acceptors.entrySet()) {
            // Sockets are closed first, then every entry and its handlers are forgotten.
            entry.getValue().unbind();
        }

        // Clear internal state
        acceptors.clear();
    }
    
    /**
     * Returns service or <code>null</code> if the service 
     * does not exist.
     *
     * @param listenAddress the address to find service by
     */
    private ServiceEntry findAcceptor(InetSocketAddress listenAddress) {
        
        // Retrieve service entry
        return acceptors.get(listenAddress);
    }
    
    /**
     * Returns service by the specified context or creates service
     * if there no such service.
     *
     * @param listenAddress the address to find service by
     */
    private ServiceEntry getOrCreateAcceptor(InetSocketAddress listenAddress) {
        
        // Find existing entry
        ServiceEntry s = findAcceptor(listenAddress);
        if (s != null) {
            return s;
        }
        
        // Create new service entry
        s = new ServiceEntry(listenAddress);
        // Entries are removed only by unbindAll.
        acceptors.put(listenAddress, s);
        return s;
    }
    
    /**
     * Defines UDP IO acceptor and handlers for the specified address.
     *
     * @see UdpAcceptor
     */
    final class ServiceEntry implements UdpAcceptor.DatagramHandler 
    {
        /* External resources */
        private final InetSocketAddress address;
        
        /**
         * Sink that sends packets through the associated
         * <code>UdpAcceptor</code>.
         */
        private final UdpHandler.PacketSink filterListener = new UdpHandler.PacketSink() {
            @Override
            public void receive(DatagramPacket p) throws IOException {
                // Before the acceptor is bound, write returns without sending, so packets
                // forwarded then are dropped.
                acceptor.write(p);
            }   
        };        
        
        /**
         * Executor to dispatch received packets.
         */
        private ExecutorService executor = null;
        
        /* Set by constructor and updated if add handler happen */
        private UdpAcceptor acceptor = null;
        /**
         * Copy-on-write: each change builds a new array under the entry lock and replaces this
         * reference. Readers such as dispatch iterate a complete snapshot without locking.
         */
        private volatile UdpHandler[] handlers = null;
        /**
         * Packets that no handler accepts go here; the no-op default drops them.
         */
        private volatile UdpHandler defaultHandler = NO_OP_HANDLER;
        
        /**
         * Constructs an instance of the class.
         *
         * @param address the address to associate handlers with
         */
        public ServiceEntry(InetSocketAddress address) 
        {
            this.address = address;
            this.acceptor = new UdpAcceptor();
            // Starts empty rather than null, so readers need no null check.
            this.handlers = new UdpHandler[0];
        }

        /**
         * Assigns the specified logger.
         *
         * @param logger a logger to write service logical events
         */
        public void setLogger(Logger logger) {
            acceptor.setLogger(logger);
        }
        
        /**
         * Returns set of protocols the handlers associated
         * with the address may handle.
         *
         * @return a set of protocols the handlers associated
         *      with the address may handle
         */
        public String[] getProtocols() { 
            
            // Get handlers array
            UdpHandler[] h = handlers;
            
            // Check for no handler exists
            if (h.length == 0) {
                return new String[0];
            }
            
            // else, collect supported protocols
            TreeSet<String> union = new TreeSet<String>();
            for (UdpHandler s0 : h) {
                // TreeSet removes duplicates and sorts. Handlers reporting {rtp} and {rtcp, rtp}
                // give [rtcp, rtp].
                for (String s1 : s0.getProtocols()) {
                    union.add(s1);
                }
            }
            return union.toArray(new String[union.size()]);
        }
        
        /**
         * Returns state of the service.
         *
         * @return <code>true</code> if specified address is associated
         *      with one or more handlers, <code>false</code> - otherwise
         */
        public boolean isBound() {
            // True when handlers are registered, whether or not a socket is open; isActive reports
            // the socket.
            return (handlers.length != 0);
        }

        /**
         * Returns state of the service.
         *
         * @return <code>true</code> if the specified address is bound
         *      and active (listening for new packets), <code>false</code> - otherwise
         */
        public boolean isActive() {
            return acceptor.isBound();        
        }
        
        /**
         * Associates the specified handler to process
         * incoming packets.
         *
         * @param h the handler to be associated with the address
         */
        public synchronized void addHandler(UdpHandler h) { 

            // Check whether handler is associated
            if (ArrayUtils.indexOfIdentity(handlers, h) >= 0) {
                // A handler already in the list is not added again, and its sink is not reset.
                return;
            }

            // Assign sink for the handler
            h.setSink(filterListener);

            // Add handler and update list
            UdpHandler[] updated = new UdpHandler[handlers.length + 1];
            // The sink is set before the handler is published, so the handler can forward from its
            // first dispatched packet.
            handlers = ArrayUtils.append(updated, handlers, h);

        }
        
        /**
         * Removes specified handler from the list of associated
         * packet handlers.
         *
         * @param h the handler to be removed
         */
        public synchronized void removeHandler(UdpHandler h) { 

            // Find handler in the list
            final int index = ArrayUtils.indexOfIdentity(handlers, h);
            if (index < 0) {
                // A handler that is not registered keeps its sink.
                return;
            }
            // else, remove handler from the list

            // Reset sink instance
            h.setSink(null);

            // Remove handler from the list
            UdpHandler[] updated = new UdpHandler[handlers.length - 1];
            updated = ArrayUtils.removeAt(updated, handlers, index);
            // The new array is published only once the copy is complete, following the
            // copy-on-write rule above.
            handlers = updated;
        }
        
        /**
         * Sets the specified handler as the default service handler.
         *
         * @param h the handler to receive packets when they
         *      do not match any handler from the list of the
         *      encountered handlers
         */
        public void setDefaultHandler(UdpHandler h) {
            // The field is volatile, so the next dispatch uses the new handler.
            this.defaultHandler = h;
        }
        
        /**
         * Creates acceptor to handle incoming packet and associates
         * the specified handler.
         *
         * @param bufferSize a size of the buffer to retrieve data
         * @param sharedBuffer optional buffer shared between handlers
         * @param executor the executor to process incoming packets
         * @param config optional start configuration or <code>null</code>
         *
         * @throws UnknownHostException the host is not known
         * @throws IOException some I/O error occurred at binding
         */
        public void bind(int bufferSize, byte[] sharedBuffer,
                ExecutorService executor, Map<String,Object> config) 
                        throws UnknownHostException, IOException {
            
            // Check already binded
            if (acceptor.isBound()) {
                // Already bound: the executor, buffer and config passed in this call are ignored.
                return;
            }
            
            // Prepare executor
            this.executor = executor;
            
            // Configure acceptor
            acceptor.setBufferSize(bufferSize);
            // Both must be set before bind starts the reader thread. The reader captures the
            // buffer once at start and reads the size on every packet.
            acceptor.setBuffer(sharedBuffer);
            // This entry is the datagram handler, so packets reach onPacket on the reader thread.
            acceptor.bind(address, this, config);
        }

        /**
         * Destroys specified acceptor.
         */
        public void unbind() { 

            // Check binded
            if (!acceptor.isBound()) {
                // Unbinding an unbound entry does nothing.
                return;
            }

            // Unbind hosted acceptor
            acceptor.unbind();   
        }

        /**
         * Called when new packet received.
         *
         * @param packet a packet received
         */
        public void onPacket(final DatagramPacket packet) {

            // Create task for the executor
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Handlers run on the executor thread, so the reader returns to receive at
                    // once. The packet's bytes stay in the shared reader buffer and can be
                    // overwritten once the reader wraps around to them.
                    dispatch(packet);
                }
            });
        }

        /**
         * Logs the exception thrown while receiving packets.
         *
         * @param e an exception to handle
         */
        @Override
        public void onException(Exception e) {

            // Write warning message to the log
            logger.log(2, "Exception thrown during UDP packet processing", e, address);
        }
        
        /**
         * Dispatches the packet to appropriate handler.
         *
         * @param packet the packet to route
         */
        private void dispatch(DatagramPacket packet) { 

            // Find handler
            for (UdpHandler h : handlers) {
                // Handlers are asked in list order, and the first that accepts takes the packet;
                // later handlers and the default never see it.
                if (h.accepts(packet)) {
                    h.handle(packet);
                    return;
                }
            }
            // else, default handler must be set
            defaultHandler.handle(packet); 
        }
    }

    /**
     * Represents handler to process incoming packets.
     */
    public interface UdpHandler 
    {
        /**
         * Returns an unmodifiable set of protocols this
         * packet handler supports.
         *
         * @return an array of protocols this handler
         *      supports
         */
        public String[] getProtocols();

        /**
         * Determines whether packet belongs to this handler
         * or not.
         *
         * @param packet a packet received
         *
         * @return <code>true</code> if the packet belongs to
         *      this handler, <code>false</code> - otherwise
         */
        public boolean accepts(DatagramPacket packet);

        /**
         * Assigns sink for the packet.
         *
         * @param listener the sink of the packets
         */
        public void setSink(PacketSink listener);

        /**
         * Processes packet received.
         *
         * @param packet a packet received
         */
        public void handle(DatagramPacket packet);

        /**
         * Intended to receive raw packets to be
         * re-sent to another application.
         */
        public static interface PacketSink {

            /**
             * Notifies new UDP/IP packet received.
             *
             * @param packet a packet received
             *
             * @throws IOException forwarding error occurs. It is
             *      forwarding network error or something else
             */
            public void receive(DatagramPacket packet) throws IOException;
        }   
    }

    /**
     * Handles packets ignoring them.
     */
    static final class NoOpHandler implements UdpHandler {

        /**
         * Constructs an instance of the class.
         */
        public NoOpHandler() {}

        /**
         * Constant denotes this handler accepts any protocol.
         *
         * @return a singleton string containing 'any' word
         */
        @Override
        public String[] getProtocols() {
            // The default handler is not in the handler list, so this value appears in
            // getProtocols only if the handler is added as a regular handler.
            return new String[] {"any"};
        }

        /**
         * Constant denotes accepting any packet.
         *
         * @param pkt a packet to check
         *
         * @return always <code>true</code>
         */
        @Override
        public boolean accepts(DatagramPacket pkt) {
            return true;
        }

        /**
         * Assigns stub receiver.
         *
         * @param r the receiver to handle output packets
         */
        @Override
        public void setSink(PacketSink r) {}

        /**
         * Handles the specified packet
         *
         * @param pkt a packet to handle
         */
        @Override
        public void handle(DatagramPacket pkt) {}
    }
}
