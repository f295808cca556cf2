/*
 * Supplies a thread factory for executors; every thread it makes is a daemon, so it does not keep
 * the JVM alive, and its name is the given base name followed by a number.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadUtils {

	/**
	 * Makes daemon threads named base name + counter.
	 */
	public static final class NamedThreadFactory implements ThreadFactory {

		private final String baseName;
		private final AtomicInteger count = new AtomicInteger(1);

		public NamedThreadFactory(final String baseName) {
			this.baseName = baseName;
		}

		@Override
		public Thread newThread(final Runnable r) {
			// getAndIncrement numbers the threads 1, 2, 3 and so on, with no number repeated even
			// when several threads call newThread at once.
			final Thread thread = new Thread(r, baseName + count.getAndIncrement());
			thread.setDaemon(true);
			return thread;
		}
	}

	private ThreadUtils() {
		// no instances
	}
}
