/*
 * Limits throughput by granting at most a per-period amount of tokens from mapTime. A new period
 * of periodMs starts once the given time reaches the end of the previous one.
 */
package unnamed;

public final class TokenBucket implements TimeMapper {

	private long lastRefill = 0;
	private int tokens = 0;
	private int periodMs = 50;
	private volatile int capacity = 0;

	public TokenBucket() {
		this(128000);
	}

	public TokenBucket(long bytesPerSecond) {
		// Tokens per 50 ms period; the default 128000 bytes per second gives 128000 * 50 / 1000 =
		// 6400.
		capacity = (int)(bytesPerSecond * periodMs / 1000L);
		lastRefill = System.currentTimeMillis();
	}

	@Override
	public int mapTime(long time, int wantTokens) {
		// start a new period once the previous one has passed
		final long diff = time - lastRefill;
		if (diff >= 0) {
			lastRefill = time + periodMs;
			tokens = diff < periodMs ? -capacity * (int)diff / periodMs : -capacity;
		}

		// return available token amount
		final int amount = Math.min(capacity - tokens, wantTokens);
		tokens += amount;
		return amount;
	}
}
