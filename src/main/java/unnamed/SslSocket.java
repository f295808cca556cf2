/*
 * Socket that runs TLS through an SSLEngine, either over its own connection in client mode or over
 * an accepted socket that it wraps in server mode. connect runs the blocking handshake on the
 * plain streams. It then wraps them in a decrypting input and an encrypting output, which share
 * the outer inBuffer and outBuffer with the engine. getInputStream and getOutputStream return null
 * until connect has run; the wrapping constructor calls connect itself.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;

public final class SslSocket extends Socket {

	public static void handshake(InputStream in, OutputStream out, SSLEngine engine) throws IOException {
		engine.beginHandshake();
		
		boolean loop = true;
		byte[] buffer = new byte[32 * 1024];
		// Polls the engine's status, sleeping 10 ms per round, until the status is FINISHED or
		// NOT_HANDSHAKING.
		while (loop) {
			switch (engine.getHandshakeStatus()) {
				case NOT_HANDSHAKING:
				case FINISHED:
					loop = false;
					break;

				case NEED_WRAP:
					// With empty application data, the engine produces only handshake bytes, and
					// these go straight to the peer.
					SSLEngineResult wres = engine.wrap(ByteBuffer.wrap(new byte[0]), ByteBuffer.wrap(buffer));
					out.write(buffer, 0, wres.bytesProduced());
					out.flush();
					break;
					
				case NEED_UNWRAP:
					// Reads only bytes that are already available, so this branch never blocks;
					// when none are available it sleeps and polls again.
					int avail = in.available();
					if (avail > 0) {
						byte[] ibuf = new byte[avail];
						in.read(ibuf);
						
						for (int i = 0; i < ibuf.length;) {
							SSLEngineResult rres = engine.unwrap(
									ByteBuffer.wrap(ibuf, i, ibuf.length - i),
									ByteBuffer.wrap(buffer));
							i += rres.bytesConsumed();
						}
					}
					break;
					
				case NEED_TASK:
					Runnable task = engine.getDelegatedTask();
					if (task != null) {
						task.run();
					}
					break;

				default:
					break;
			}
			
			try {
				Thread.sleep(10);
			} catch (Exception x) {
			}
		}
	}


	/**
	 * Decrypted bytes sit in inBuffer between start and start+count. The local buffer holds only
	 * ciphertext read from the socket.
	 */
	class DecryptingInputStream extends InputStream {
		private final InputStream input;
		private int start = 0;
		private int count = 0;
		private byte[] buffer = new byte[32 * 1024];

		public DecryptingInputStream(InputStream input) {
			this.input = input;
		}
		
		@Override
		public int available() throws IOException {
			// Decryption happens here, not in read. This method reads up to 32 KB of ciphertext
			// and appends the plaintext after the current window, so callers must call available
			// before reading.
			int avail = input.available();
			if (avail > 0) {
				int len = input.read(buffer);
				
				for (int i = 0; i < len;) {
					SSLEngineResult rres = engine.unwrap(
							ByteBuffer.wrap(buffer, i, len - i),
							ByteBuffer.wrap(inBuffer, start + count, inBuffer.length - (start + count)));
					
					i += rres.bytesConsumed();
					count += rres.bytesProduced();
				}
			}
			
			return count;
		}

		@Override
		public int read() throws IOException {
			int bval = ((int) inBuffer[start]) & 0xff;
			
			// Taking the last byte resets the window to the front of inBuffer, which leaves room
			// for the next unwrap.
			if (count == 1) {
				start = 0;
				count = 0;
			} else {
				++start;
				--count;
			}
			
			return bval;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			// Returns 0, not -1, when nothing has been decrypted yet. For example, with count 10
			// and len 4, four bytes are copied, start moves by 4, and 6 remain.
			if (count == 0)
				return 0;
			
			len = Math.min(count, len);
			int rest = count - len;
			System.arraycopy(inBuffer, start, b, off, len);
			if (rest == 0) {
				start = 0;
				count = 0;
			} else {
				start += len;
				count = rest;
			}
			
			return len;
		}
	}

	class EncryptingOutputStream extends OutputStream {
		private final OutputStream output;
		private int start = 0;
		private int length = 0;
		private byte[] buffer = new byte[32 * 1024];

		public EncryptingOutputStream(OutputStream output) {
			this.output = output;
		}
		
		@Override
		public void write(int b) throws IOException {
			// Only buffers plaintext in outBuffer; nothing reaches the peer until flush.
			outBuffer[start + length] = (byte) b;
			++length;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			System.arraycopy(b, off, outBuffer, start + length, len);
			length += len;
		}

		@Override
		public void flush() throws IOException {
			if (length > 0) {
				int i = 0;
				int l = length;
				// Wraps the pending plaintext piece by piece and sends what each call produces
				// before wrapping the next piece.
				ByteBuffer bb = ByteBuffer.wrap(buffer);
				
				while (i < l) {
					SSLEngineResult wres = engine.wrap(ByteBuffer.wrap(outBuffer, i, l - i), bb);
					output.write(buffer, 0, wres.bytesProduced());
					output.flush();
					i += wres.bytesConsumed();
				}
				
				length -= i;
				if (length == 0)
					start = 0;
				else
					start += i;
			}
			
			output.flush();
		}
	}

	private final Socket socket;
	private final SSLEngine engine;
	
	private DecryptingInputStream input = null;
	private EncryptingOutputStream output = null;
	
	private byte[] inBuffer = new byte[256 * 1024];
	private byte[] outBuffer = new byte[256 * 1024];
	
	
	public SslSocket(SSLEngine engine) {
		this.socket = null;
		this.engine = engine;
		this.engine.setUseClientMode(true);
	}
	
	public SslSocket(Socket socket, SSLEngine engine) {
		this.socket = socket;
		this.engine = engine;
		this.engine.setUseClientMode(false);
		try {
			// The server side handshakes at once. A failure is printed rather than thrown, which
			// leaves the streams null.
			this.connect(null);
		} catch (IOException x) {
			x.printStackTrace();
		}
	}

	@Override
	public void connect(SocketAddress endpoint) throws IOException {
		InputStream in = null;
		OutputStream out = null;

		if (socket == null) {
			super.connect(endpoint);
			in = super.getInputStream();
			out = super.getOutputStream();
		} else {
			in = socket.getInputStream();
			out = socket.getOutputStream();
		}
		
		handshake(in, out, engine);
		
		this.input = new DecryptingInputStream(in);
		this.output = new EncryptingOutputStream(out);
	}

	@Override
	public InetAddress getInetAddress() {
		return socket == null ? super.getInetAddress() : socket.getInetAddress();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return input;
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return output;
	}

	@Override
	public synchronized void close() throws IOException {
		super.close();
		if (socket != null) {
			socket.close();
		}
	}
}
