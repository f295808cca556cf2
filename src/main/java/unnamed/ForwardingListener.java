package unnamed;

/**
 * Class ForwardingListener.
 */
public final class ForwardingListener implements EventBus.EventListener {

	/** The delegate. */
	private final EventBus.EventListener delegate;

	/**
	 * Instantiates a new forwarding listener.
	 *
	 * @param delegate the delegate listener
	 */
	public ForwardingListener(EventBus.EventListener delegate) {
		this.delegate = delegate;
	}

	/**
	 * Forwards the event to the delegate through the event invoker.
	 *
	 * @param type the event type
	 * @param args the event arguments
	 */
	public void onEvent(final EventType type, final Object... args) {
		// The call returns at once and the delegate runs later through EdtInvoker. The varargs
		// array is passed as the same array, so later changes to it are visible.
		EdtInvoker.invokeLater(
			new Runnable() {
				public void run() {
					delegate.onEvent(type, args);
				}
			}
		);
	}

}
