package unnamed;

/**
 * Describes the current state.
 */
public enum OpenState {

	OPEN, CLOSED;

	/**
	 * Creates a copy of all available constants.
	 */
	public static OpenState[] all() {
		// The result is a fresh array that callers may modify.
		return values().clone();
	}

	/**
	 * Parses given string and returns the parsed enum value.
	 * 
	 * @throws IllegalArgumentException if the given string is not representing a valid instance
	 */
	public static OpenState parse(String value) {
		// The name must match a constant exactly, including case. A null value throws
		// NullPointerException.
		return Enum.valueOf(OpenState.class, value);
	}
}
