package unnamed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Read/write files with transactions and sessions.
 */
public class SessionFile {
	public static final byte[] MAGIC = new byte[] { 's', 'm', 'x', '.', 'r', 't', 's', 'p' };

	/**
	 * Writes a session to the file.
	 */
	public static void write(final File file, final Session session) throws Exception {
		write(file, session, (ClassResolver) null);
	}

	/**
	 * Writes a session to the file.
	 */
	public static void write(final File file, final Session session, final ClassResolver creator) throws Exception {
		write(file, new Session[] { session }, creator);
	}

	/**
	 * Writes sessions to the file.
	 */
	public static void write(final File file, final Session sessions[]) throws Exception {
		write(file, sessions, (ClassResolver) null);
	}

	/**
	 * Writes sessions to the file.
	 */
	public static void write(final File file, final Session sessions[], final ClassResolver creator) throws Exception {
		FileUtil.writeContent(file, new BodyWriter() {
			@Override
			public void write(OutputStream output) throws IOException {
				output.write(MAGIC);
				ObjectStreams.write(output, sessions, creator);
			}
		});
	}

	/**
	 * Reads a session from the file.
	 */
	public static Session read(File file) throws Exception {
		return read(file, (ClassResolver) null);
	}

	/**
	 * Reads sessions from the file.
	 */
	public static Session[] readAll(File file) throws Exception {
		return readAll(file, null);
	}

	/**
	 * Reads a session from the file.
	 */
	public static Session read(File file, ClassResolver objectCreator) throws Exception {
		return readAll(file, objectCreator)[0];
	}

	/**
	 * Reads sessions from the file.
	 */
	public static Session[] readAll(File file, ClassResolver objectCreator) throws Exception {
		InputStream in = null;

		try {
			in = new BufferedInputStream(new FileInputStream(file), 64 * 1024);
			in.mark(16);

			byte[] magic = new byte[8];
			in.read(magic);

			if (!Arrays.equals(MAGIC, magic)) {
				in.reset();
			}

			@SuppressWarnings("unchecked")
			List<Session> result = ((List) ObjectStreams.read(in, objectCreator));
			return result.toArray(new Session[result.size()]);
		} catch (Exception ex) {
			throw new Exception("Failed to read sessions data from the file " + file.getAbsolutePath(), ex);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
					// do nothing, ignore
				}
			}
		}
	}

	/**
	 * Constructor made private to prevent instantiation.
	 */
	private SessionFile() {
		// do nothing
	}
}
