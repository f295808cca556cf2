/*
 * Enumerates the event types a session wrapper dispatches, each paired with the payload classes
 * its handlers receive, which getPayloadTypes exposes through the EventType interface.
 */
package unnamed;

/**
 * Events that a SessionWrapper dispatches.
 */
public enum SessionEvent2 implements EventType{

	// signaling

	EVENT(new Class[] { SessionEvent.class }),

	REQUEST_RESPONSE(new Class[] { RtspTransaction.class }),

	MEDIA_TRACK(new Class[] { MediaTrack.class }),

	CLOSE(new Class[] { Object.class });

	// static

	public static SessionEvent2[] all() {
		// Callers get their own array and may change it without touching the enum's constants.
		return SessionEvent2.values().clone();
	}

	public static SessionEvent2 parse(final String name) {
		return Enum.valueOf(SessionEvent2.class, name);
	}

	// instance fields

	/**
	 * Handler types.
	 */
	private final Class[] payloadTypes;

	// constructor

	private SessionEvent2() {
		this(new Class[0]);
	}

	private SessionEvent2(Class[] payloadTypes) {
		this.payloadTypes = payloadTypes;
	}

	// public API

	@Override
	public Class[] getPayloadTypes() {
		return this.payloadTypes;
	}
}
