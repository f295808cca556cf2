/*
 * Connection and session states with fixed codes from Disconnected 0 to Recording 4; getAll
 * returns a fresh array, and fromName needs the exact constant name.
 */
package unnamed;

public enum RtspState {
	Disconnected(0),
	Init(1),
	Ready(2),
	Playing(3),
	Recording(4);

	private final int code;

	public static RtspState[] getAll() {
		return ((RtspState[]) RtspState.values().clone());
	}

	public static RtspState fromName(String name) {
		return (Enum.valueOf(RtspState.class, name));
	}

	private RtspState(int code) {
		this.code = code;
	}

	public final int getCode() {
		return this.code;
	}
}
