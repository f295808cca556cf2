package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a message body or a file's content on demand.
 */
public interface BodyWriter {

    void write(OutputStream out) throws IOException;
}
