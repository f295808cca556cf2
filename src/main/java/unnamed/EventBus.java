package unnamed;

/**
 * Delivers events to the listeners registered for their type. A null type array means every type.
 */
public interface EventBus {

	public void addListener(EventType[] types, EventListener listener);

	public void removeListener(EventType[] types, EventListener listener);

	public interface EventListener {
		public void onEvent(EventType type, Object... args);
	}

	/**
	 * Base class of the listeners that handle the events of one owner.
	 */
	public abstract class EventHandler implements EventListener {
	}
}
