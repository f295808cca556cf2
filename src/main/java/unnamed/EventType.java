package unnamed;

/**
 * Kind of event carried by an {@link EventBus}; each kind lists the argument types its events carry.
 */
public interface EventType {

	public Class[] getPayloadTypes();
}
