package unnamed;

import java.util.Arrays;

/**
 * Debug listener: logs events whose arguments do not match the types their event type declares.
 */
public final class ProtocolChecker implements EventBus.EventListener {

	@Override
	public void onEvent(final EventType type, final Object... args) {
		final Class[] types = type.getPayloadTypes();
		boolean ok = args.length == types.length;
		for (int i = 0; ok && i < args.length; i++) {
			ok = args[i] == null || types[i].isInstance(args[i]);
		}
		if (!ok) {
			LoggerFactory.getLogger().log(2, "Event arguments do not match their types", null, type, Arrays.toString(args));
		}
	}
}
