package unnamed;

/**
 * Render messages for humans to read.
 */
public final class MessageDumper {

	public static String describe(RtspRequest request) {
		if (request == null) return "";

		return request.toString() + "\n" + (new String(request.getBody()));
	}

	public static String describe(RtspResponse response) {
		if (response == null) return "";

		return response.toString() + "\n" + (new String(response.getBody()));
	}

	/**
	 * Constructor made private to prevent instantiation.
	 */
	private MessageDumper() {
		// do nothing
	}
}
