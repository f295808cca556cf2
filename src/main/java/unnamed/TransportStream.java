/*
 * Adapts pushed byte arrays into a transport: receive wraps each chunk in a ByteSlice and hands it
 * as an input stream to the listener stored by connect. Each getOutputStream call returns a new
 * ByteCounter over one shared outBuffer, and close does nothing.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class TransportStream extends AbstractTransport {
	private ByteSlice inBuffer = null;
	private ByteSlice outBuffer = new ByteSlice(16);
	private Transport.TransportListener handler = null;

	@Override
	public void close() {
	}

	/**
	 * connect() must run first, or handler is null. Delivery happens synchronously on the caller's
	 * thread.
	 */
	public void receive(byte[] parameter, int arg1, int arg2) {
		this.inBuffer = new ByteSlice(parameter, arg1, arg2);
		this.handler.onData(new SliceInputStream(this.inBuffer), arg2);
	}

	@Override
	public void connect(Transport.TransportListener parameter) throws IOException {
		this.handler = parameter;
		this.handler.updateStats();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return new ByteCounter(this.outBuffer);
	}

	public TransportStream() {
		super(null);
	}
}
