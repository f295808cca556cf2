/*
 * Callbacks for a relay's connection and errors, plus channel lookup.
 */
package unnamed;

public interface RelayListener {

	RelayChannel getChannel();

	void onConnected(RelayPair relay, RelayChannel channel);

	void onError(RelayPair relay, String message, Throwable error);
}
