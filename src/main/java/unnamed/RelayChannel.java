/*
 * Output channel contract: an open check, two byte-range writes, and object sending.
 */
package unnamed;

import java.io.IOException;

public interface RelayChannel {

	boolean isOpen();

	void write(byte[] buf, int pos, int len) throws IOException;

	void writeRaw(byte[] buf, int pos, int len) throws IOException;

	void send(Object msg);
}
