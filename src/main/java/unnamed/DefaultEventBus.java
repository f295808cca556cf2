package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Event bus that calls its listeners on the dispatching thread, in the order they were added.
 * Listeners may be added and removed from any thread.
 */
public final class DefaultEventBus implements EventBus {

	private final List<Registration> registrations = new CopyOnWriteArrayList<Registration>();

	@Override
	public void addListener(final EventType[] types, final EventListener listener) {
		registrations.add(new Registration(types, listener));
	}

	/**
	 * A null type array removes every registration of the listener.
	 */
	@Override
	public void removeListener(final EventType[] types, final EventListener listener) {
		for (final Registration r : registrations) {
			if (r.listener == listener && (types == null || Arrays.equals(types, r.types))) {
				registrations.remove(r);
			}
		}
	}

	public void dispatch(final EventType type, final Object... args) {
		for (final Registration r : registrations) {
			if (r.types == null || Arrays.asList(r.types).contains(type)) {
				r.listener.onEvent(type, args);
			}
		}
	}

	private static final class Registration {
		private final EventType[] types;
		private final EventListener listener;

		Registration(final EventType[] types, final EventListener listener) {
			this.types = types;
			this.listener = listener;
		}
	}
}
