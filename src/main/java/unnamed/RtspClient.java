/*
 * Implements an RTSP client. connect parses the URL and attaches a transport to an endpoint, whose
 * events ExecutorDispatcher re-posts onto the executor for ClientEventHandler. Each request method
 * builds a ContentMessage with User-Agent and Keep-Alive headers and sends it. It then files a
 * typed ResponseFuture in pendingRequests, keyed by that request object. The matching response
 * removes that future and completes it, which parses the result, runs listener callbacks and may
 * move a MediaSession between states. Client-level operations other than options and sendRequest
 * require the Init state that connect sets. Sessions that reach Ready join the shared sessions
 * list, and their deadlines drive keep-alive GET_PARAMETER requests on write events.
 */
package unnamed;

import com.quanoria.uv.rtsp.core.HeaderField;

import unnamed.RtspEndpoint.DefaultSessionListener;
import unnamed.RtspEndpoint.SessionListener;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public final class RtspClient {

    /**
     * Unmodifiable copy of the caller's configuration with defaults filled in by withDefaults;
     * read for the logger, the interceptor and the User-Agent value.
     */
    private final Map<String, Object> properties;
    /**
     * Built in the constructor from the resolved scheduler; connect asks it for the transport of
     * the parsed scheme, host and port.
     */
    private final TransportFactory timer;
    /**
     * Set by connect and used as the request URI for every client-level request except describe,
     * which takes its own URL.
     */
    private String url = null;
    private RtspEndpoint connection = null;
    /**
     * Client-wide state: Disconnected until connect, Init after it. It is changed only through
     * changeState, so every change raises listener events.
     */
    private AtomicReference<RtspState> state = null;
    /**
     * Sessions that reached Ready. A copy-on-write list lets the keep-alive loop in
     * ClientEventHandler.onWriteStart iterate while MediaSession.updateState adds or removes
     * entries, without a ConcurrentModificationException.
     */
    private Collection<MediaSession> sessions = null;
    /**
     * Futures awaiting a response, keyed by the request object sent. ClientEventHandler.onResponse
     * removes the entry, so each future is completed at most once.
     */
    private Map<RtspRequest, ResponseFuture<?>> pendingRequests = null;
    /**
     * Indexed by interleaved channel number (0 to 255). It starts with 8 slots and grows in
     * setChannelHandler; packets for empty slots are dropped.
     */
    private DataChannel[] channelHandlers = new DataChannel[8];
    /**
     * Never null: setListener replaces null with a no-op listener, so callbacks are invoked
     * without null checks.
     */
    private ClientEventListener listener = new NullClientEventListener();
    private Logger logger = null;
    private ExecutorService executor = null;
    private ScheduledExecutorService scheduler = null;
    /**
     * True only when the constructor created the executor itself; shutdown stops an executor or
     * scheduler only when its flag is set.
     */
    private boolean ownsExecutor = false;
    private boolean ownsScheduler = false;

    /**
     * Also part of the default User-Agent value built in withDefaults.
     */
    public static final String getVersion() {
        return "0.1.0";
    }

    public RtspClient() {
        this(null);
    }

    public RtspClient(Map<String, Object> properties) {
        this(properties, null, null);
    }

    /**
     * A null executor or scheduler is replaced by a new single-thread one that this client owns
     * and stops in shutdown; supplied ones are left running. With the default executor, all
     * endpoint callbacks run one at a time on its single thread.
     */
    public RtspClient(Map<String, Object> properties, ExecutorService executor, ScheduledExecutorService scheduler) {
        this.properties = RtspClient.withDefaults(properties);
        this.executor = executor == null ? Executors.newSingleThreadExecutor()
                : executor;
        this.scheduler = scheduler == null ? Executors.newSingleThreadScheduledExecutor()
                : scheduler;
        // Ownership is read from the arguments, because the fields are already non-null at this
        // point.
        this.ownsExecutor = executor == null;
        this.ownsScheduler = scheduler == null;
        // Must follow the scheduler assignment, since the factory is given the resolved scheduler
        // rather than the possibly null argument.
        this.timer = new TransportFactoryImpl(this.scheduler);
        this.state = new AtomicReference<RtspState>(RtspState.Disconnected);
        this.sessions = new CopyOnWriteArrayList<MediaSession>();
        this.pendingRequests = new ConcurrentHashMap<RtspRequest, ResponseFuture<?>>(8);
    }

    public void setListener(ClientEventListener listener) {
        this.listener = listener == null ? new NullClientEventListener() : listener;
    }

    public final RtspState getState() {
        return this.state.get();
    }

    public final String getUrl() {
        return this.url;
    }

    /**
     * Stores the URL, parses it with 554 as the default port, and builds a new endpoint whose
     * events pass through ExecutorDispatcher to ClientEventHandler. It then attaches a transport
     * for the parsed scheme, host and port and moves to Init. If any step throws, the exception
     * propagates, url stays updated and the state is not changed.
     */
    public void connect(String url)
            throws Exception {
        if (url == null) {
            throw new IllegalArgumentException("Parameter 'url' is null");
        }

        this.url = url;

        final RtspUrl uri = RtspUrl.parse(url, 554);
        // Read here rather than in the constructor. It is always a Logger, because withDefaults
        // replaces any other value.
        this.logger = (Logger) this.properties.get(ConfigKeys.LOGGER);
        this.connection = createConnection(new ExecutorDispatcher(new ClientEventHandler()));
        this.connection.setTransport(this.timer.create(uri.scheme, uri.host,
                                                        uri.port, new HashMap<String, Object>()));
        // From Disconnected this raises onConnect and then onSessionStateChanged with a null
        // session and the states Disconnected and Init.
        changeState(RtspState.Init);
    }

    /**
     * The new session is not tracked until a SETUP response moves it to Ready; it sends through
     * this client's connection.
     */
    public ClientSession createSession(SessionDescription media) {
        return new MediaSession(media);
    }

    /**
     * Only SdpDescription presentations are supported; they become an application/sdp body. Any
     * other type is rejected after the state check passes and before anything is sent.
     */
    public ResponseFuture<StatusCode> announce(SessionDescription presentation,
            Map<HeaderField, String> headers)
            throws IllegalStateException {
        if (presentation == null) {
            throw new IllegalArgumentException("Parameter 'presentation' is null");
        }

        checkOperationAllowed(RtspMethod.ANNOUNCE);

        final ContentMessage request = newRequest(RtspMethod.ANNOUNCE, headers);

        if (presentation instanceof SdpDescription) {
            request.headers.put(HeaderField.CONTENT_TYPE, "application/sdp");
            request.body = RtspMessages.sdpBody(((SdpDescription) presentation).getInfo());

            return send(request, new AnnounceFuture());
        }

        throw new IllegalArgumentException("Presentation 'presentation' is not supported");
    }

    /**
     * Targets the given url rather than the connected one. The DescribeFuture turns the response
     * body into a SessionDescription.
     */
    public ResponseFuture<SessionDescription> describe(String url, Map<HeaderField, String> headers)
            throws IllegalStateException {
        checkOperationAllowed(RtspMethod.DESCRIBE);

        final ContentMessage request = newRequest(RtspMethod.DESCRIBE, url, headers);

        request.headers.put(HeaderField.ACCEPT, "application/sdp");

        return send(request, new DescribeFuture());
    }

    /**
     * The names go into the body via RtspMessages.linesBody. The future turns the response body
     * into a name-to-value map.
     */
    public ResponseFuture<Map<String, String>> getParameters(String[] parameters,
                                                            Map<HeaderField, String> headers)
                                                            throws IllegalStateException {
        checkOperationAllowed(RtspMethod.GET_PARAMETER);

        final ContentMessage request = newRequest(RtspMethod.GET_PARAMETER, headers);

        request.body = RtspMessages.linesBody(parameters);

        return send(request, new GetParameterFuture());
    }

    /**
     * Unlike the other client-level calls, this skips the state check. It still needs connect to
     * have run first, because send uses the connection it creates.
     */
    public ResponseFuture<String[]> options(Map<HeaderField, String> headers)
            throws IllegalStateException {
        final ContentMessage request = newRequest(RtspMethod.OPTIONS, headers);

        return send(request, new OptionsFuture());
    }

    /**
     * The name must contain a non-whitespace character and the value must be non-null; both checks
     * run before the state check.
     */
    public ResponseFuture<StatusCode> setParameter(String parameter,
                                                   String value,
                                                   Map<HeaderField, String> headers)
                                                   throws IllegalStateException {
        if ((parameter == null) || (parameter.trim().length() == 0)) {
            throw new IllegalArgumentException("Parameter 'parameter' is null or empty");
        }
        if (value == null) {
            throw new IllegalArgumentException("Parameter 'value' is null");
        }

        checkOperationAllowed(RtspMethod.SET_PARAMETER);

        final ContentMessage request = newRequest(RtspMethod.SET_PARAMETER, headers);

        request.body = RtspMessages.headerBody(parameter, value);

        return send(request, new SetParameterFuture());
    }

    /**
     * Builds a new ContentMessage from the request's method, URI, version and headers so the body
     * can be attached. No state check is made and no headers are added. The future returns the raw
     * response but still fails on 3xx to 5xx.
     */
    public ResponseFuture<RtspResponse> sendRequest(RtspRequest request, BodyWriter body)
            throws IllegalStateException {
        if (request == null) {
            throw new IllegalArgumentException("Parameter 'request' is null");
        }

        final ContentMessage newRequest = new ContentMessage(request.method, request.uri,
                request.version, request.headers);

        newRequest.body = body;

        return send(newRequest, new RawRequestFuture());
    }

    /**
     * Accepts channels 0 to 255. The handler gets an InterleavedWriter for its channel so it can
     * send data back. When the array is too small it grows to channel + 16 with the old entries
     * copied; for example, channel 10 on the initial 8-slot array gives 26 slots.
     */
    public void setChannelHandler(int channel, DataChannel handler) {
        if ((channel < 0) || (channel > 0xFF)) {
            throw new IllegalArgumentException("Parameter 'channel' is invalid (" + channel + ")");
        }

        handler.setHandler(new InterleavedWriter(channel));

        final DataChannel[] channels = this.channelHandlers;

        if (channel >= channels.length) {
            final DataChannel[] newChannels = new DataChannel[channel + 16];

            System.arraycopy(channels, 0, newChannels, 0, channels.length);
            newChannels[channel] = handler;

            // The new array is filled before it replaces the field, which onInterleaved reads once
            // per packet.
            this.channelHandlers = newChannels;
        } else {
            channels[channel] = handler;
        }
    }

    /**
     * Does nothing before connect or after an earlier disconnect. Otherwise it closes the endpoint
     * and moves to Disconnected, which raises onSessionStateChanged and then onDisconnect with an
     * empty reason. It is also reached from handleCloseResponse.
     */
    public void disconnect() {
        if (this.connection == null) {
            return;
        }

        this.connection.close();
        this.connection = null;

        changeState(RtspState.Disconnected);
    }

    /**
     * Stops only the executor and scheduler this client created, using shutdown so already queued
     * tasks still run. Both fields are cleared whether or not they were owned.
     */
    public void shutdown() {
        if ((this.ownsExecutor) && (this.executor != null)) {
            this.executor.shutdown();
        }
        if ((this.ownsScheduler) && (this.scheduler != null)) {
            this.scheduler.shutdown();
        }

        this.executor = null;
        this.scheduler = null;
    }

    /**
     * Wraps a fresh RtspChannel in an InterceptingConnection with the configured interceptor and
     * logger, whose types withDefaults guarantees. The connection's events are routed to handler.
     */
    private RtspEndpoint createConnection(SessionListener handler) {
        final RtspChannel channel = new RtspChannel();
        final InterceptingConnection connection = new InterceptingConnection(channel,
                (MessageInterceptor) this.properties.get(ConfigKeys.MESSAGE_INTERCEPTOR),
                (Logger) this.properties.get(ConfigKeys.LOGGER));

        connection.setListener(handler);

        return connection;
    }

    /**
     * Anything other than Init throws, including Disconnected before connect.
     */
    private void checkOperationAllowed(RtspMethod method)
            throws IllegalStateException {
        if (this.state.get() != RtspState.Init) {
            throw new IllegalStateException("Operation '" + method.name
                    + "' is not allowed in the '" + state + "' state");
        }
    }

    /**
     * A change to the current state is ignored. Events fire in a fixed order: onConnect when
     * leaving Disconnected, then onSessionStateChanged with a null session, then onDisconnect when
     * entering Disconnected. For example, connect gives onConnect and then (null, Disconnected,
     * Init); disconnect gives (null, Init, Disconnected) and then onDisconnect("").
     */
    private void changeState(RtspState state) {
        if (this.state.get() == state) {
            return;
        }

        final RtspState oldValue = this.state.get();

        this.state.set(state);

        if (oldValue == RtspState.Disconnected) {
            this.listener.onConnect();
        }

        this.listener.onSessionStateChanged(null, oldValue, state);

        if (state == RtspState.Disconnected) {
            this.listener.onDisconnect("");
        }
    }

    private ContentMessage newRequest(RtspMethod method, Map<HeaderField, String> headers) {
        return newRequest(method, this.url, headers);
    }

    /**
     * Starts from the caller's headers, or an empty ArrayMap for null. It then sets User-Agent
     * from the configuration and Connection to Keep-Alive, so these two are always present.
     */
    private ContentMessage newRequest(RtspMethod method, String url,
            Map<HeaderField, String> headers) {
        final ContentMessage request = new ContentMessage(method, url, "RTSP/1.0",
                headers == null ? new ArrayMap() : new ArrayMap(headers));

        request.headers.put(HeaderField.USER_AGENT, (String) this.properties.get(ConfigKeys.USER_AGENT));
        request.headers.put(HeaderField.CONNECTION, "Keep-Alive");

        return request;
    }

    /**
     * Runs for every completed response. Client-level futures carry no session, so only session
     * requests reset a keep-alive deadline, using the timeout RtspMessages reads from the response
     * headers.
     */
    private void updateSessionTimeout(MediaSession session, RtspResponse response) {
        if (session == null) {
            return;
        }

        session.setTimeout(RtspMessages.getSessionTimeout(response.headers));
    }

    /**
     * A response with a Connection header of close, in any letter case, disconnects the client
     * after the future has parsed it.
     */
    private void handleCloseResponse(RtspResponse response) {
        if ("close".equalsIgnoreCase(response.headers.get(HeaderField.CONNECTION))) {
            disconnect();
        }
    }

    /**
     * Sends first, then registers the future under the same request object that onResponse later
     * looks up. The request's body is passed to the endpoint as a separate argument.
     */
    private <T> ResponseFuture<T> send(ContentMessage request, ResponseFuture<T> future) {
        this.connection.sendRequest(request, request.body);

        this.pendingRequests.put(request, future);

        return future;
    }

    /**
     * Works on a copy, so the caller's map is not changed, and returns it unmodifiable. User-Agent
     * must be exactly a String, the logger a Logger and the interceptor a MessageInterceptor. A
     * missing value, or one of the wrong type, is replaced by the default.
     */
    private static Map<String, Object> withDefaults(Map<String, Object> properties) {
        final Map<String, Object> map = properties == null ? new HashMap<String, Object>()
                : new HashMap<String, Object>(properties);

        putDefault(map, ConfigKeys.USER_AGENT, String.class, "juv-rtsp-client " + getVersion());

        final Object loggerValue = map.get(ConfigKeys.LOGGER);

        if ((loggerValue == null) || !(loggerValue instanceof Logger)) {
            map.put(ConfigKeys.LOGGER, LoggerFactory.create(2, "Logger"));
        }

        final Object messageInterceptorValue = map.get(ConfigKeys.MESSAGE_INTERCEPTOR);

        if ((messageInterceptorValue == null) || !(messageInterceptorValue instanceof MessageInterceptor)) {
            map.put(ConfigKeys.MESSAGE_INTERCEPTOR, new PassThroughInterceptor());
        }

        return Collections.unmodifiableMap(map);
    }

    /**
     * Checks for an exact class match, so an instance of a subclass of type would also be
     * replaced; for String, which is final, this equals an instanceof check.
     */
    private static void putDefault(Map<String, Object> properties, String key, Class type, Object defaultValue) {
        final Object value = properties.get(key);

        if ((value == null) || !value.getClass().equals(type)) {
            properties.put(key, defaultValue);
        }
    }

    /**
     * Re-posts each endpoint event as a task on the client's executor, so ClientEventHandler runs
     * there rather than on the calling thread. The request, response, interleaved and error tasks
     * catch handler exceptions and log them at level 3; the two write tasks do not.
     */
    final class ExecutorDispatcher extends DefaultSessionListener {

        private final SessionListener handler;

        public ExecutorDispatcher(SessionListener handler) {
            this.handler = handler;
        }

        @Override
        public void onWriteStart(final long timestamp) {
            RtspClient.this.executor.execute(new Runnable() {
                public void run() {
                    RtspClient.ExecutorDispatcher.this.handler.onWriteStart(timestamp);
                }
            });
        }

        @Override
        public void onWrite(final long delta, final long timestamp) {
            RtspClient.this.executor.execute(new Runnable() {
                public void run() {
                    RtspClient.ExecutorDispatcher.this.handler.onWrite(delta, timestamp);
                }
            });
        }

        @Override
        public void onRequest(final RtspRequest request) {
            RtspClient.this.executor.execute(new Runnable() {
                public void run() {
                    try {
                        RtspClient.ExecutorDispatcher.this.handler.onRequest(request);
                    } catch (Exception e) {
                        RtspClient.this.logger.log(3, "Server request processing failure", e, new Object[] { request });
                    }
                }
            });
        }

        @Override
        public void onResponse(final RtspRequest request, final RtspResponse response) {
            RtspClient.this.executor.execute(new Runnable() {
                public void run() {
                    try {
                        RtspClient.ExecutorDispatcher.this.handler.onResponse(request, response);
                    } catch (Exception e) {
                        RtspClient.this.logger.log(3, "Server response processing failure", e, new Object[] { request, response });
                    }
                }
            });
        }

        @Override
        public void onInterleaved(final InterleavedPacket data) {
            RtspClient.this.executor.execute(new Runnable() {
                public void run() {
                    try {
                        RtspClient.ExecutorDispatcher.this.handler.onInterleaved(data);
                    } catch (Exception e) {
                        RtspClient.this.logger.log(3, "Server interleaved binary data processing failure", e, new Object[] { data });
                    }
                }
            });
        }

        @Override
        public void onError(final String cause, final Exception e) {
            RtspClient.this.executor.execute(new Runnable() {
                public void run() {
                    try {
                        RtspClient.ExecutorDispatcher.this.handler.onError(cause, e);
                    } catch (Exception ex) {
                        RtspClient.this.logger.log(3, "Server I/O error processing failure", ex, new Object[] { cause });
                    }
                }
            });
        }
    }

    /**
     * Keys for the properties map. withDefaults fills in userAgent, logger and messageInterceptor
     * when they are absent or of the wrong type.
     */
    public static final class ConfigKeys {

        public static final String USER_AGENT = "userAgent";
        public static final String MESSAGE_INTERCEPTOR = "messageInterceptor";
        public static final String LOGGER = "logger";
        public static final String PROXY = "proxy";

        private ConfigKeys() {
        }
    }

    /**
     * Receives interleaved packets for one channel through writeData. setChannelHandler gives it a
     * DataHandler for sending bytes back on the same channel.
     */
    public static abstract interface DataChannel {

        public abstract void setHandler(DataHandler handler);

        public abstract void writeData(InterleavedPacket data);

        public static abstract interface DataHandler {

            public abstract void onData(byte[] data, int offset, int length);
        }
    }

    /**
     * Listener for client events. The response callbacks called from the futures (onSetup, onPlay
     * and the rest) run before the status check, so they also see 3xx to 5xx responses.
     */
    public static abstract interface ClientEventListener {

        public abstract void onConnect();

        public abstract void onSessionStateChanged(ClientSession session, RtspState oldState,
                RtspState newState);

        /**
         * Receives the delta value of each write event, not its timestamp.
         */
        public abstract void onTimestamp(long time);

        public abstract void onConnectionLost(String errorMessage);

        public abstract void onDisconnect(String reason);

        public abstract void onRequest(RtspRequest request, RtspResponse response);

        public abstract void onResponse(RtspRequest request, RtspResponse response);

        public abstract void onDescribe(RtspRequest request, RtspResponse response,
                SessionDescription sessionDescription);

        public abstract void onGetParameter(RtspRequest request, RtspResponse response,
                Map<String, String> parameters);

        public abstract void onOptions(RtspRequest request, RtspResponse response,
                String[] publicMethods);

        public abstract void onPause(RtspRequest request, RtspResponse response);

        public abstract void onPlay(RtspRequest request, RtspResponse response);

        public abstract void onRecord(RtspRequest request, RtspResponse response);

        public abstract void onSetParameter(RtspRequest request, RtspResponse response);

        public abstract void onSetup(RtspRequest request, RtspResponse response);

        public abstract void onTeardown(RtspRequest request, RtspResponse response);

        public abstract void onRequestSend(RtspRequest request) throws RtspClient.RtspException;

        public abstract void onRequestSendWithBody(RtspRequest request,
                SessionDescription sessionDescription)
                throws RtspClient.RtspException;

        public abstract Map<String, String> onGetParameterRequest(RtspRequest request,
                String[] parameters)
                throws RtspClient.RtspException;

        public abstract String[] onOptionsRequest(RtspRequest request)
                throws RtspClient.RtspException;

        public abstract void onSetParameterRequest(RtspRequest request, String name, String value)
                throws RtspClient.RtspException;
    }

    /**
     * Carries a status code; the listener's server-request callbacks declare this exception.
     */
    public static class RtspException extends Exception {

        private static final long serialVersionUID = -4117894276191564732L;
        public final StatusCode response;

        public RtspException(StatusCode response) {
            this.response = response;
        }
    }

    /**
     * On success, returns the attached session to Init, which removes it from the client's session
     * list.
     */
    final class TeardownFuture extends ResponseFuture<StatusCode> {

        public TeardownFuture(RtspClient.MediaSession parent) {
            super(parent);
        }

        protected StatusCode onTeardownResponse(RtspResponse response)
                throws ExecutionException {
            listener.onTeardown(getRequest(), response);
            checkStatus(response);
            updateSession(RtspState.Init, response);
            return response.status;
        }

        @Override
        protected StatusCode parseResponse(RtspResponse response)
                throws ExecutionException {
            return onTeardownResponse(response);
        }
    }

    /**
     * Moves the session to Ready only from Init or Ready, which adds it to the keep-alive list;
     * from Playing or Recording its state is left alone. A 3xx response resets the session to Init
     * inside checkStatus and throws before the switch is reached.
     */
    final class SetupFuture extends ResponseFuture<StatusCode> {

        public SetupFuture(RtspClient.MediaSession parent) {
            super(parent);
        }

        protected StatusCode onSetupResponse(RtspResponse response)
                throws ExecutionException {
            listener.onSetup(getRequest(), response);
            checkStatus(response);
            switch (currentState()) {
                case Init:
                case Ready:
                    updateSession(RtspState.Ready, response);
                    break;
                default:
                    break;
            }
            return response.status;
        }

        @Override
        protected StatusCode parseResponse(RtspResponse response)
                throws ExecutionException {
            return onSetupResponse(response);
        }
    }

    /**
     * Carries no session, even when created by MediaSession.setParameter, so its response changes
     * neither a session's state nor its keep-alive deadline.
     */
    final class SetParameterFuture extends ResponseFuture<StatusCode> {

        public SetParameterFuture() {
        }

        protected StatusCode onSetParameterResponse(RtspResponse response)
                throws ExecutionException {
            listener.onSetParameter(getRequest(), response);
            return checkStatus(response);
        }

        @Override
        protected StatusCode parseResponse(RtspResponse response)
                throws ExecutionException {
            return onSetParameterResponse(response);
        }
    }

    /**
     * On success, moves the session to Recording. List membership does not change, because
     * updateState only adds on Ready and removes on Init.
     */
    final class RecordFuture extends ResponseFuture<StatusCode> {

        public RecordFuture(RtspClient.MediaSession parent) {
            super(parent);
        }

        protected StatusCode onRecordResponse(RtspResponse response)
                throws ExecutionException {
            listener.onRecord(getRequest(), response);
            checkStatus(response);
            updateSession(RtspState.Recording, response);
            return response.status;
        }

        @Override
        protected StatusCode parseResponse(RtspResponse response)
                throws ExecutionException {
            return onRecordResponse(response);
        }
    }

    /**
     * On success, moves the session to Playing; allowed only after play's state check passed.
     */
    final class PlayFuture extends ResponseFuture<StatusCode> {

        public PlayFuture(RtspClient.MediaSession parent) {
            super(parent);
        }

        protected StatusCode onPlayResponse(RtspResponse response)
                throws ExecutionException {
            listener.onPlay(getRequest(), response);
            checkStatus(response);
            updateSession(RtspState.Playing, response);
            return response.status;
        }

        @Override
        protected StatusCode parseResponse(RtspResponse response)
                throws ExecutionException {
            return onPlayResponse(response);
        }
    }

    /**
     * On success, returns the session to Ready, which leaves it in the keep-alive list.
     */
    final class PauseFuture extends ResponseFuture<StatusCode> {

        public PauseFuture(RtspClient.MediaSession parent) {
            super(parent);
        }

        protected StatusCode onPauseResponse(RtspResponse response)
                throws ExecutionException {
            listener.onPause(getRequest(), response);
            checkStatus(response);
            updateSession(RtspState.Ready, response);
            return response.status;
        }

        @Override
        protected StatusCode parseResponse(RtspResponse response)
                throws ExecutionException {
            return onPauseResponse(response);
        }
    }

    /**
     * Reads the methods from the response headers before the status check, so the listener gets
     * them even for error responses. On 3xx to 5xx, get throws instead of returning them.
     */
    final class OptionsFuture extends ResponseFuture<String[]> {

        public OptionsFuture() {
        }

        protected String[] onOptionsResponse(RtspResponse response)
                throws ExecutionException {
            final String[] methods = RtspMessages.getPublicMethods(response.headers);

            listener.onOptions(getRequest(), response, methods);
            checkStatus(response);

            return methods;
        }

        @Override
        protected String[] parseResponse(RtspResponse response)
                throws ExecutionException {
            return onOptionsResponse(response);
        }
    }

    /**
     * Serves client-level GET_PARAMETER without a session, and session requests and keep-alives
     * with one, whose responses refresh the deadline. Only DataRequest responses have a body
     * parsed; any other response gives an empty map.
     */
    final class GetParameterFuture extends ResponseFuture<Map<String, String>> {
        public GetParameterFuture() {
        }

        public GetParameterFuture(RtspClient.MediaSession parent) {
            super(parent);
        }

        protected Map<String, String> onGetParameterResponse(RtspResponse response)
                throws ExecutionException {
            final Map<String, String> parameters = response instanceof DataRequest
                    ? RtspMessages.parseRawHeaders((DataRequest) response) : new HashMap<String, String>(1);

            listener.onGetParameter(getRequest(), response, parameters);
            checkStatus(response);

            return parameters;
        }

        @Override
        protected Map<String, String> parseResponse(RtspResponse response)
                throws ExecutionException {
            return onGetParameterResponse(response);
        }
    }

    /**
     * A response that is not a DataRequest yields a null description, which get returns when the
     * status is acceptable.
     */
    final class DescribeFuture extends ResponseFuture<SessionDescription> {

        public DescribeFuture() {
        }

        protected SessionDescription onDescribeResponse(RtspResponse response)
                throws ExecutionException {
            final SessionDescription sessionDescription = response instanceof DataRequest
                    ? RtspMessages.getSdpFromResponse((DataRequest) response) : null;

            listener.onDescribe(getRequest(), response, sessionDescription);
            checkStatus(response);

            return sessionDescription;
        }

        @Override
        protected SessionDescription parseResponse(RtspResponse response)
                throws ExecutionException {
            return onDescribeResponse(response);
        }
    }

    /**
     * Reports through the generic onResponse callback rather than a dedicated one, and returns the
     * status code.
     */
    final class AnnounceFuture extends ResponseFuture<StatusCode> {

        public AnnounceFuture() {
        }

        protected StatusCode onAnnounceResponse(RtspResponse response)
                throws ExecutionException {
            listener.onResponse(getRequest(), response);
            return checkStatus(response);
        }

        @Override
        protected StatusCode parseResponse(RtspResponse response)
                throws ExecutionException {
            return onAnnounceResponse(response);
        }
    }

    /**
     * Calls no listener callback; returns the response unchanged when its status is not 3xx to
     * 5xx.
     */
    final class RawRequestFuture extends ResponseFuture<RtspResponse> {

        public RawRequestFuture() {
        }

        protected RtspResponse onRawResponse(RtspResponse response)
                throws ExecutionException {
            checkStatus(response);

            return response;
        }

        @Override
        protected RtspResponse parseResponse(RtspResponse response)
                throws ExecutionException {
            return onRawResponse(response);
        }
    }

    /**
     * Runs the client's side of endpoint events on the executor: keep-alive scans, matching
     * responses to futures, routing interleaved data and handling errors. Requests from the server
     * are ignored.
     */
    final class ClientEventHandler extends DefaultSessionListener {
        /**
         * Timestamp of the last keep-alive scan, in the same milliseconds as the session
         * deadlines.
         */
        private long lastKeepAlive = 0L;

        public ClientEventHandler() {
        }

        @Override
        public void onWriteStart(long timestamp) {
            // keep-alive checks run at most every 1.5 seconds
            if (timestamp - this.lastKeepAlive < 1500L) {
                return;
            }

            // The deadline is not advanced here. It moves only when the keep-alive response
            // completes and updateSessionTimeout runs, so a session can be sent another keep-alive
            // on a scan 1.5 s later if no response has arrived.
            for (RtspClient.MediaSession session : sessions) {
                if (!session.isTimedOut(timestamp)) {
                    continue;
                }

                session.sendKeepAlive();
            }

            this.lastKeepAlive = timestamp;
        }

        @Override
        public void onWrite(long delta, long timestamp) {
            listener.onTimestamp(delta);
        }

        @Override
        public void onRequest(RtspRequest request) {
        }

        @Override
        public void onResponse(RtspRequest request, RtspResponse response) {
            // A response paired with no request is logged at level 2 and dropped.
            if (request == null) {
                logger.log(2, "Received response for unknown request", null, new Object[] { request, response });
            } else {
                // Uses remove rather than get, so a duplicate response for the same request finds
                // nothing and is only logged.
                final RtspClient.ResponseFuture future = (RtspClient.ResponseFuture) pendingRequests.remove(request);
                if (future == null) {
                    logger.log(2, "Received response for non-in-progress request", null, new Object[] { request, response });
                } else {
                    future.complete(request, response);
                }
            }
        }

        @Override
        public void onInterleaved(InterleavedPacket data) {
            // Reads the field once, so the bounds check and the lookup use the same array even if
            // setChannelHandler replaces it.
            final RtspClient.DataChannel[] handlers = channelHandlers;

            // Packets for channels with no slot or no handler are dropped silently.
            if ((data.channel < 0) || (data.channel >= handlers.length)) {
                return;
            }

            final RtspClient.DataChannel handler = handlers[data.channel];

            if (handler == null) {
                return;
            }

            handler.writeData(data);
        }

        /**
         * Reports the cause, then marks the client Disconnected, which raises
         * onSessionStateChanged and onDisconnect. The connection field is kept, so a later
         * disconnect still closes it without raising the events again.
         */
        @Override
        public void onError(String cause, Exception e) {
            listener.onConnectionLost(cause);
            changeState(RtspState.Disconnected);
        }
    }

    /**
     * Tracks one server session: the id from its latest state-changing response, a state kept
     * apart from the client's, and a keep-alive deadline. Its requests carry a Session header once
     * an id is known. Its state changes only through futures created with this session.
     */
    final class MediaSession implements ClientSession {

        private final SessionDescription media;
        private String sessionId = null;
        private RtspState sessionState = RtspState.Init;
        /**
         * Absolute deadline in epoch milliseconds; it stays 0 until the first response to a
         * session-bound future sets it.
         */
        private long timeout = 0L;

        public MediaSession(SessionDescription media) {
            this.media = media;
        }

        /**
         * Replaces the stored session id from every state-changing response before updating the
         * state and notifying the listener. Moving to Init untracks the session; moving to Ready
         * adds it once.
         */
        public void updateState(RtspState state, RtspResponse response) {
            this.sessionId = RtspMessages.getSessionId(response.headers);

            RtspState oldState = this.sessionState;

            this.sessionState = state;

            listener.onSessionStateChanged(this, oldState, state);

            switch (state) {
                case Init:
                    sessions.remove(this);
                    break;
                case Ready:
                    if (!sessions.contains(this)) {
                        sessions.add(this);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * The timeout is in seconds: 60 gives a deadline 58,000 ms from now. A value of 2 or less
         * gives a deadline at or before now, so every scan sends a keep-alive.
         */
        public void setTimeout(int timeout) {
            // schedule the keep-alive two seconds before the session timeout
            this.timeout = (System.currentTimeMillis() + ((timeout - 2) * 1000));
        }

        public boolean isTimedOut(long timestamp) {
            return timestamp >= this.timeout;
        }

        /**
         * Sends a bodyless GET_PARAMETER to the session's name URI with the Session header. Its
         * future carries this session, so the response pushes the deadline forward.
         */
        public void sendKeepAlive() {
            ContentMessage request = newRequest(this.media, RtspMethod.GET_PARAMETER, null);

            send(request, new GetParameterFuture(this));
        }

        public SessionDescription getMedia() {
            return this.media;
        }

        public RtspState getState() {
            return this.sessionState;
        }

        public String getSessionId() {
            return this.sessionId;
        }

        public RtspClient.ResponseFuture<Map<String, String>> getParameter(String parameter)
                throws IllegalStateException {
            ContentMessage request = newRequest(this.media, RtspMethod.GET_PARAMETER, null);

            return send(request, new GetParameterFuture(this));
        }

        /**
         * Unlike the client-level setParameter, this makes no state check and uses a future
         * without this session.
         */
        public RtspClient.ResponseFuture<StatusCode> setParameter(String parameter, String value)
                throws IllegalStateException {
            if ((parameter == null) || (parameter.trim().length() == 0)) {
                throw new IllegalArgumentException("Parameter 'parameter' is null or empty");
            }
            if (value == null) {
                throw new IllegalArgumentException("Parameter 'value' is null");
            }

            ContentMessage request = newRequest(this.media, RtspMethod.SET_PARAMETER, null);

            request.body = RtspMessages.headerBody(parameter, value);

            return send(request, new SetParameterFuture());
        }

        /**
         * Requires the client to be in Init; the session's own state is not checked. The request
         * goes to the descriptor's control URI with this session's id if it has one. Ports below
         * 255 use the short Transport form and others the long one, for example 200 short and 5004
         * long.
         */
        public RtspClient.ResponseFuture<StatusCode> setup(MediaDescriptor media, int transmitPort)
                throws IllegalStateException {
            if (media == null) {
                throw new IllegalArgumentException("Parameter 'media' is null");
            }
            if ((transmitPort < 0) || (transmitPort > 65535)) {
                throw new IllegalArgumentException("Parameter 'port' is invalid: " + transmitPort);
            }

            checkOperationAllowed(RtspMethod.SETUP);

            ContentMessage request = newRequest(media, RtspMethod.SETUP, null);

            request.headers.put(HeaderField.TRANSPORT, transmitPort < 255 ? TransportHeaders.shortValue(transmitPort)
                    : TransportHeaders.longValue(transmitPort));

            return send(request, new SetupFuture(this));
        }

        /**
         * Allowed from Ready, Playing or Recording.
         */
        public RtspClient.ResponseFuture<StatusCode> play(Object... parameters)
                throws IllegalStateException {
            checkState(RtspMethod.PLAY, new RtspState[] { RtspState.Ready,
                    RtspState.Playing, RtspState.Recording });

            ContentMessage request = newRequest(this.media, RtspMethod.PLAY, null);

            return send(request, new PlayFuture(this));
        }

        /**
         * Allowed from Ready or Recording.
         */
        public RtspClient.ResponseFuture<StatusCode> record()
                throws IllegalStateException {
            checkState(RtspMethod.RECORD, new RtspState[] { RtspState.Ready,
                    RtspState.Recording });

            ContentMessage request = newRequest(this.media, RtspMethod.RECORD, null);

            return send(request, new RecordFuture(this));
        }

        /**
         * Allowed only while Playing or Recording.
         */
        public RtspClient.ResponseFuture<StatusCode> pause()
                throws IllegalStateException {
            checkState(RtspMethod.PAUSE, new RtspState[] { RtspState.Playing,
                    RtspState.Recording });

            ContentMessage request = newRequest(this.media, RtspMethod.PAUSE, null);

            return send(request, new PauseFuture(this));
        }

        /**
         * Allowed from every session state.
         */
        public RtspClient.ResponseFuture<StatusCode> teardown()
                throws IllegalStateException {
            checkState(RtspMethod.TEARDOWN, new RtspState[] { RtspState.Init,
                    RtspState.Ready, RtspState.Playing, RtspState.Recording });

            ContentMessage request = newRequest(this.media, RtspMethod.TEARDOWN, null);

            return send(request, new TeardownFuture(this));
        }

        /**
         * Compares against the session's own state, not the client's.
         */
        private void checkState(RtspMethod method, RtspState[] validStates)
                throws IllegalStateException {
            if (!(ArrayUtils.contains(validStates, getState())))
                throw new IllegalStateException("Operation '" + method.name
                        + "' is not allowed in the '" + getState() + "' state");
        }

        private ContentMessage newRequest(MediaDescriptor media, RtspMethod method,
                Map<HeaderField, String> headers) {
            ContentMessage request = RtspClient.this.newRequest(method, media.getControl(), headers);

            addSessionHeader(request, media.getSession());

            return request;
        }

        private ContentMessage newRequest(SessionDescription media, RtspMethod method,
                Map<HeaderField, String> headers) {
            ContentMessage request = RtspClient.this.newRequest(method, media.getName(), headers);

            addSessionHeader(request, media);

            return request;
        }

        /**
         * The header value is the id this session stored from responses; it is left out while no
         * response has supplied one.
         */
        private void addSessionHeader(ContentMessage request, SessionDescription media) {
            if (this.sessionId == null) {
                return;
            }

            request.headers.put(HeaderField.SESSION, this.sessionId);
        }
    }

    /**
     * A one-shot Future completed through complete by ClientEventHandler.onResponse. isDone
     * becomes true once response is set; the future cannot be cancelled.
     */
    public abstract class ResponseFuture<T> implements Future<T> {
        /**
         * Monitor that waiting get and awaitResponse calls block on and that complete notifies.
         */
        private final Object lock = new Object();
        private RtspClient.MediaSession session = null;
        private volatile RtspRequest request = null;
        private volatile RtspResponse response = null;
        private ExecutionException failure = null;
        private T result = null;

        public ResponseFuture() {
        }

        public ResponseFuture(RtspClient.MediaSession session) {
            this.session = session;
        }

        /**
         * Returns the raw response even when parsing failed; only get throws the failure.
         */
        public final RtspResponse awaitResponse()
                throws InterruptedException, ExecutionException {
            while (!isDone()) {
                synchronized (this.lock) {
                    this.lock.wait();
                }
            }
            return this.response;
        }

        /**
         * The budget is the timeout in milliseconds plus 1, so a zero timeout still waits up to 1
         * ms. Throws TimeoutException when no response has arrived.
         */
        public final RtspResponse awaitResponse(long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException {
            long start = System.currentTimeMillis();
            long delta = unit.toMillis(timeout) + 1L;

            while ((delta > 0L) && (!isDone())) {
                synchronized (this.lock) {
                    this.lock.wait(delta);
                }

                delta -= System.currentTimeMillis() - start;
            }
            if (this.response == null) {
                throw new TimeoutException();
            }
            return this.response;
        }

        public RtspResponse getResponse() {
            return this.response;
        }

        public final boolean isCancelled() {
            return false;
        }

        public final boolean isDone() {
            return this.response != null;
        }

        public final boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        /**
         * Waits for completion, then rethrows the ExecutionException from parseResponse or returns
         * the parsed result.
         */
        public final T get()
                throws InterruptedException, ExecutionException {
            while (!isDone()) {
                synchronized (this.lock) {
                    this.lock.wait();
                }
            }
            if (this.failure != null) {
                throw this.failure;
            }
            return this.result;
        }

        /**
         * Uses the same budget as the timed awaitResponse; a timeout is reported before any parse
         * failure.
         */
        public final T get(long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException {
            long start = System.currentTimeMillis();
            long delta = unit.toMillis(timeout) + 1L;

            while ((delta > 0L) && (!isDone())) {
                synchronized (this.lock) {
                    this.lock.wait(delta);
                }

                delta -= System.currentTimeMillis() - start;
            }

            if (this.response == null) {
                throw new TimeoutException();
            }
            if (this.failure != null) {
                throw this.failure;
            }
            return this.result;
        }

        protected final RtspRequest getRequest() {
            return this.request;
        }

        /**
         * The steps run in order: store the request and response, refresh the session deadline,
         * parse the response (where listener callbacks and state changes happen), apply a
         * Connection: close disconnect, then wake waiters.
         */
        protected void complete(RtspRequest request, RtspResponse response) {
            this.request = request;
            this.response = response;

            RtspClient.this.updateSessionTimeout(this.session, response);
            try {
                this.result = parseResponse(response);
            } catch (ExecutionException e) {
                this.failure = e;
            }
            RtspClient.this.handleCloseResponse(response);

            synchronized (this.lock) {
                this.lock.notify();
            }
        }

        /**
         * For example, 302 gives 3: it resets an attached session to Init and then throws. 454
         * gives 4 and throws. 200 or any 1xx returns the status.
         */
        protected StatusCode checkStatus(RtspResponse response)
                throws ExecutionException {
            // 3xx resets the session; 3xx, 4xx and 5xx fail the request
            switch (response.status.code / 100) {
                case 3:
                    updateSession(RtspState.Init, response);
                case 4:
                case 5:
                    throw new ExecutionException("Status code is " + response.status, null);
            }

            return response.status;
        }

        /**
         * Futures without a session report Init, so SetupFuture's switch calls updateSession,
         * which then does nothing.
         */
        protected RtspState currentState() {
            return this.session == null ? RtspState.Init : this.session.getState();
        }

        protected void updateSession(RtspState state, RtspResponse response) {
            if (this.session == null) {
                return;
            }

            this.session.updateState(state, response);
        }

        protected abstract T parseResponse(RtspResponse response)
                throws ExecutionException;
    }

    /**
     * Given to a DataChannel by setChannelHandler. Each onData call wraps the byte range in a
     * packet for this channel and sends it on the current connection.
     */
    final class InterleavedWriter implements RtspClient.DataChannel.DataHandler {

        private final int channel;

        public InterleavedWriter(int channel) {
            this.channel = channel;
        }

        public void onData(byte[] data, int offset, int length) {
            RtspClient.this.connection.sendInterleaved(new InterleavedPacket(this.channel,
                    data, offset, length));
        }
    }

    /**
     * Default no-op listener. Its server-request callbacks throw nothing and return an empty
     * parameter map or an empty method array.
     */
    public static class NullClientEventListener implements RtspClient.ClientEventListener {

        public void onConnect() {
        }

        public void onSessionStateChanged(ClientSession session, RtspState oldValue,
                RtspState newValue) {
        }

        public void onTimestamp(long time) {
        }

        public void onConnectionLost(String errorMessage) {
        }

        public void onDisconnect(String reason) {
        }

        public void onRequest(RtspRequest request, RtspResponse response) {
        }

        public void onResponse(RtspRequest request, RtspResponse response) {
        }

        public void onDescribe(RtspRequest request, RtspResponse response,
                SessionDescription sessionDescription) {
        }

        public void onGetParameter(RtspRequest request, RtspResponse response,
                Map<String, String> parameters) {
        }

        public void onOptions(RtspRequest request, RtspResponse response, String[] publicMethods) {
        }

        public void onPause(RtspRequest request, RtspResponse response) {
        }

        public void onPlay(RtspRequest request, RtspResponse response) {
        }

        public void onRecord(RtspRequest request, RtspResponse response) {
        }

        public void onSetParameter(RtspRequest request, RtspResponse response) {
        }

        public void onSetup(RtspRequest request, RtspResponse response) {
        }

        public void onTeardown(RtspRequest request, RtspResponse response) {
        }

        public void onRequestSend(RtspRequest request) throws RtspException {
        }

        public void onRequestSendWithBody(RtspRequest request, SessionDescription sessionDescription)
                throws RtspException {
        }

        public Map<String, String> onGetParameterRequest(RtspRequest request, String[] parameters)
                throws RtspException {
            return new HashMap<String, String>();
        }

        public String[] onOptionsRequest(RtspRequest request) throws RtspException {
            return new String[0];
        }

        public void onSetParameterRequest(RtspRequest request, String parameter, String value)
                throws RtspException {
        }
    }
}
