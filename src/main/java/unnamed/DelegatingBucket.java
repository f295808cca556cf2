/*
 * Forwards mapTime to a replaceable delegate and returns the requested tokens unchanged while none
 * is set.
 */
package unnamed;

public final class DelegatingBucket implements TimeMapper {

	private volatile TimeMapper delegate = null;

	public void setDelegate(TimeMapper bucket) {
		delegate = bucket;
	}

	@Override
	public int mapTime(long time, int tokens) {
		return delegate == null ? tokens : delegate.mapTime(time, tokens);
	}
}
