package unnamed;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

/**
 * Provides server-connection acceptor infrastructure.
 * This class supports TCP/IP server-socket, so it is
 * provides connection-oriented approach for data exchange.
 * It is able to use {@link SSLContext SSL context} to encrypt
 * the created socket streams.
 *
 * Instances of this class are thread-safe.
 *
 * @see ConnectionHandler
 */
public final class TcpAcceptor {

    /**
     * Defines the thread name prefix being set by this class
     * at asynchronous processing.
     */
    private static final String THREAD_NAME_PREFIX = "tcp-connection-acceptor-";

    /* External resources */
    private final String name;

    /* Reference variables */
    private ServerSocket serverSocket = null;
    private Thread worker = null;
    /**
     * The worker thread reads this field each time it logs, so a logger set after bind applies to
     * later messages.
     */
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
    public static Map<String, Object> applyDefaults(Map<String,Object> options) {

        // Check arguments
        if (options == null) {
            // Null gives a fresh map that holds only the defaults.
            options = new HashMap<String,Object>();
        } else {
            // Works on a copy, so the caller's map is never changed; bind uses the returned copy.
            options = new HashMap<String,Object>(options);
        }

        // Apply default values
        setDefault(options, TcpOptions.BACKLOG_KEY, Integer.class, 64);
        // These act only as fallbacks: a value already present with exactly the given type is
        // kept.
        setDefault(options, TcpOptions.RCVBUF_KEY, Integer.class, 8192);
        setDefault(options, TcpOptions.REUSE_ADDRESS_KEY, Boolean.class, false);
        // In milliseconds. Accept gives up after 30 s with no connection; the worker logs that as
        // a warning and waits again.
        setDefault(options, TcpOptions.SO_TIMEOUT_KEY, Integer.class, 30000);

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
    private static void setDefault(Map<String,Object> options, String key,
            Class type, Object value) {
        // The type check is on the exact class. A value of another type, such as a Long 64L under
        // BACKLOG_KEY, is replaced by the default rather than cast later.
        Object saved = options.get(key);
        if (saved == null || !saved.getClass().equals(type)) {
            options.put(key, value);
        }
    }

    /**
     * Constructs the acceptor.
     */
    public TcpAcceptor() {
        // This name becomes part of the worker thread name.
        this("TCP/IP Server");
    }

    /**
     * Constructs the acceptor with the specified identifier of
     * this class' instances.
     *
     * @param name an identifier of this class' instances
     */
    public TcpAcceptor(String name) {
        this.name = name;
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
     * {@code null} if the socket wasn't bound at this time
     */
    public InetAddress getLocalAddress() {
        return (serverSocket == null) ? null : serverSocket.getInetAddress();
    }

    /**
     * Returns {@code true} if the socket was bound.
     *
     * @return {@code true} if the socket was bound
     */
    public boolean isBound() {
        return (serverSocket != null);
    }

    /**
     * Binds this acceptor.
     *
     * @param address the hostname to bind to
     * @param port the port number to listen
     * @param handler a handler to process incoming connections
     * @param config a set of options defining server-config behavior
     *
     * @throws UnknownHostException the host is not known.
     * @throws IOException some IO errors occur
     * @throws IllegalArgumentException if {@code handler} is {@code null}
     */
    @SuppressWarnings("resource")
    public void bind(String address, int port, ConnectionHandler handler,
            Map<String,Object> config) throws UnknownHostException, IOException {
        // getByName resolves the host now, before any socket exists. An unknown name fails with
        // UnknownHostException and nothing is bound, and a null name resolves to the loopback
        // address.
        this.bind(new InetSocketAddress(InetAddress.getByName(address), port),
                handler, config);
    }

    /**
     * Binds this acceptor.
     *
     * This method assigns specified handler as the acceptor handler.
     * The handler is notified whenever a new TCP/IP connection is opened.
     * Handler cannot be changed if the acceptor is opened.
     *
     * @param address the address to bind to
     * @param handler a handler to process incoming connections
     * @param config a set of options defining server-config behavior
     *
     * @throws UnknownHostException the host is not known.
     * @throws IOException some IO errors occur
     * @throws IllegalArgumentException if {@code handler} is {@code null}
     */
    @SuppressWarnings("resource")
    public synchronized void bind(InetSocketAddress address,
            ConnectionHandler handler, Map<String,Object> config)
                    throws UnknownHostException, IOException {

        // Check state
        if (isBound()) {
            // A second bind is ignored, and its address, handler and config are not applied.
            return;
        }

        // Define backlog
        int backlog = 64;

        // Create socket
        ServerSocket serverSocket = new ServerSocket();
        // A null or empty config keeps the platform socket defaults and a backlog of 64. Any other
        // map, even one holding only the SSL context, gets every default from applyDefaults.
        if (config != null && !config.isEmpty()) {

            // Update configuration
            config = applyDefaults(config);

            // Take backlog
            backlog = (Integer) config.get(TcpOptions.BACKLOG_KEY);

            // Configure TCP/IP server socket
            serverSocket.setReceiveBufferSize((Integer) config.get(TcpOptions.RCVBUF_KEY));
            // Options are set here, before the bind below, because the ServerSocket contract
            // leaves address reuse undefined if it is enabled after binding.
            serverSocket.setReuseAddress((Boolean) config.get(TcpOptions.REUSE_ADDRESS_KEY));
            // Bounds how long each accept in the worker may block.
            serverSocket.setSoTimeout((Integer) config.get(TcpOptions.SO_TIMEOUT_KEY));
        }

        // Bind server socket
        try {
            // The field is assigned only after this succeeds. A failed bind leaves the acceptor
            // unbound, and bind may be called again.
            serverSocket.bind(address, backlog);
        } catch (BindException e) {

            // Create error
            throw new BindException("Failed to open TCP server-socket at "
                    + address.getHostName() + ":"
                    + address.getPort()
                    + " (" + e.getMessage() + "). "
                    + "It was open by other application before."
                    + " Please check...");
        }

        // Save socket
        this.serverSocket = serverSocket;

        // Run thread
        worker = new Thread(new TcpAcceptorWorker(serverSocket,
                getSslContext(config), handler),
                threadName(name, serverSocket));
        worker.start();
    }

    /**
     * Closes this acceptor.
     *
     * Calling this method is ignored if the acceptor was not bound.
     */
    public synchronized void unbind() {

        // Check state
        if (this.serverSocket == null) {
            // Unbinding an acceptor that was never bound does nothing.
            return;
        }

        // Close socket
        try {
            // Closing unblocks the worker's accept. Accept logs the resulting exception as a
            // warning, then the loop sees the closed socket and the thread ends.
            this.serverSocket.close();
        } catch (Exception cause) {

            // Register warning
            logger.log(2, "Server socket close failure", cause, this.getLocalAddress());
        }
        // The port is released only when the worker has left its accept, so a bind may follow.
        try {
            worker.join();
        } catch (InterruptedException cause) {
            Thread.currentThread().interrupt();
        }
        this.serverSocket = null;
    }

    /**
     * Returns name of the server-socket thread.
     *
     * @param localName the logical name of the server
     * @param socket the socket to get parameters
     *
     * @return name of the server-socket thread
     */
    private String threadName(String localName, ServerSocket socket) {

        try {

            // Create name
            StringBuilder buffer = new StringBuilder(128);
            buffer.append(THREAD_NAME_PREFIX);
            buffer.append(localName);
            buffer.append('-');
            buffer.append(socket.getInetAddress().getHostAddress());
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
     * Returns SSL-context being in the options or {@code null}.
     *
     * @param options a set of options to look at
     * @return SSL-context being in the options or {@code null}
     */
    private SSLContext getSslContext(Map<String,Object> options) {

        // Check arguments
        if (options == null) {
            // No config means plain, unencrypted sockets.
            return null;
        }

        // Return SSL-context (if presented)
        return (SSLContext) options.get(TcpOptions.SSL_CONTEXT_KEY);
    }

    /**
     * Processes new connections asynchronously.
     *
     * It is <i>asynchronous</i> because method
     * {@linkplain #run()} can block its thread by
     * {@link ServerSocket#accept()} method.
     */
    final class TcpAcceptorWorker implements Runnable {

        /**
         * Server socket to process incoming connections.
         */
        private final ServerSocket serverSocket;

        /**
         * SSL context to construct encrypted socket streams.
         */
        private final SSLContext sslContext;

        /**
         * Application handler intended to process incoming connections.
         */
        private final ConnectionHandler handler;

        /**
         * An instance of the class.
         *
         * @param socket the server-socket to get connections
         * @param sslContext the optional SSL-context
         * @param handler the application handler to process connections
         *
         * @throws IllegalArgumentException if {@code socket} is {@code null}
         * @throws IllegalArgumentException if {@code handler} is {@code null}
         */
        public TcpAcceptorWorker(ServerSocket socket,
                SSLContext sslContext, ConnectionHandler handler) {

            // Check socket
            if (socket == null) {
                // Checked here so the accept loop never has to test for null.
                throw new IllegalArgumentException("Parameter 'socket' is null");
            }

            // Check handler
            if (handler == null) {
                // This is where the IllegalArgumentException that bind documents for a null
                // handler is thrown.
                throw new IllegalArgumentException("Parameter 'handler' is null");
            }

            // Save server socket
            this.serverSocket = socket;

            // Remember SSL-context
            this.sslContext = sslContext;

            // Save handler
            this.handler = handler;
        }

        /**
         * Each connection gets its own SSLEngine from the shared context.
         */
        @Override
        public void run() {
            // An exception from the handler, or from building the SSL wrapper, leaves the loop and
            // ends this thread after one log entry. Only accept failures are retried, which is why
            // handlers should not throw.
            try {

                // Proceed while socket opened
                while (!this.serverSocket.isClosed()) {

                    // Accept new connection
                    Socket socket = this.accept();

                    // If accept failed...
                    if (socket == null) {
                        // A failed or timed-out accept is retried until the socket is closed.
                        continue;
                    }

                    // Check SSL-context
                    if (this.sslContext == null) {

                        // Process clear socket
                        handler.onConnection(socket);
                    } else {

                        // Process encrypted socket
                        handler.onConnection
                            (new SslSocket(socket, sslContext.createSSLEngine()));
                    }
                }
            } catch (Exception cause) {

                // Log failure
                logger.log(3, "ServerSocket acceptor failure", cause, getLocalAddress());
            }
        }

        /**
         * Accepts new connection from remote host.
         *
         * @return new connection or {@code null} if connection
         *      accept failed or timed out
         */
        private Socket accept() {
            // Every accept failure, including a timeout and the one caused by unbind closing the
            // socket, is logged and turned into null.
            try {

                // Accept connection
                return serverSocket.accept();
            } catch (Exception cause) {

                // Register exception as warning
                logger.log(2, "Socket accept failure", cause, getLocalAddress());
            }

            // Connection wasn't accepted
            return null;
        }
    }

    /**
    * Defines callback interface for external handler to
     * process new TCP/IP connections.
     */
    public interface ConnectionHandler {

       /**
        * Called when new connection is established.
        *
        * Consider implementation of this method doesn't throw
        * any unchecked exceptions.
        *
        * @param socket an opened IO socket to communicate with
        *      the remote peer
        */
        public void onConnection(Socket socket);
    }

    /**
     * External TCP/IP related parameters, supported
     * by this class.
     */
    public static final class TcpOptions {

        /**
         * The key identifies the option of backlog size.
         *
         * @see ServerSocket#bind(java.net.SocketAddress, int)
         */
        public static final String BACKLOG_KEY = "BACKLOG";

        /**
         * The key identifies the option of receive buffer size.
         *
         * @see ServerSocket#getReceiveBufferSize()
         * @see ServerSocket#setReceiveBufferSize(int)
         */
        public static final String RCVBUF_KEY = "SO_RCVBUF";

        /**
         * The key identifies the option of address reuse.
         *
         * @see ServerSocket#getReuseAddress()
         * @see ServerSocket#setReuseAddress(boolean)
         */
        public static final String REUSE_ADDRESS_KEY = "SO_REUSEADDR";

        /**
         * The key identifies the option of socket timeout.
         *
         * @see ServerSocket#getSoTimeout()
         * @see ServerSocket#setSoTimeout(int)
         */
        public static final String SO_TIMEOUT_KEY = "SO_TIMEOUT";

        /**
         * The key identifies the SSL context used when
         * constructing secured streams.
         *
         * @see SSLContext
         */
        public static final String SSL_CONTEXT_KEY = "SSLContext";

        /**
         * Prevents external instantiation of the class.
         */
        private TcpOptions() {}

    }

}
