/*
 * Builds thread pools from a short text setting, and every pool gets a NamedThreadFactory built
 * from the given basename. createExecutor and createScheduledExecutor split the setting at the
 * first colon into a type and a size. They then hand off to the four new* methods, which callers
 * can also use directly.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class ExecutorFactory {
	
	public static final String SINGLE = "single";
	public static final String CACHED = "cached";
	public static final String FIXED = "fixed";
	public static final String SCHEDULER = "scheduler";
	
	
	/*
	 * The configuration has the form "type" or "type:poolSize".
	 */
	public static ExecutorService createExecutor(String conf, String basename) {
		// The setting must be non-null. Unknown types fall back to a cached pool. For example,
		// "fixed:8" gives eight threads, while "fixed:x" or plain "fixed" keeps the default of
		// four because a failed parse is ignored.
		String type = "cached";
		int pool = 4;

		String idxs = null;
		int idx = conf.indexOf(':');
		if (idx >= 0) {
			type = conf.substring(0, idx);
			idxs = conf.substring(idx + 1);
			try {
				pool = Integer.parseInt(idxs);
			} catch (Exception x) {
			}
		} else {
			type = conf;
		}

		if (SINGLE.equals(type)) {
			return newSingleExecutor(basename);
		} else if (CACHED.equals(type)) {
			return newCachedExecutor(basename);
		} else if (FIXED.equals(type)) {
			return newFixedExecutor(pool, basename);
		} else {
			return newCachedExecutor(basename);
		}
	}

	public static ScheduledExecutorService createScheduledExecutor(String conf, String basename) {
		String type = "scheduler";
		int pool = 4;

		int idx = conf.indexOf(':');
		if (idx >= 0) {
			type = conf.substring(0, idx);
			try {
				pool = Integer.parseInt(conf.substring(idx + 1));
			} catch (Exception x) {
			}
		} else {
			type = conf;
		}

		// Whatever the type part says, the result is a scheduled pool. Only the size after the
		// colon changes it, and the size defaults to four.
		if (SCHEDULER.equals(type)) {
			return newScheduledExecutor(pool, basename);
		} else {
			return newScheduledExecutor(pool, basename);
		}
	}

	public static ExecutorService newCachedExecutor(String basename) {
		return Executors.newCachedThreadPool(new ThreadUtils.NamedThreadFactory(basename));
	}


	public static ExecutorService newFixedExecutor(int pool, String basename) {
		return Executors.newFixedThreadPool(pool, new ThreadUtils.NamedThreadFactory(basename));
	}


	public static ExecutorService newSingleExecutor(String basename) {
		return Executors.newSingleThreadExecutor(new ThreadUtils.NamedThreadFactory(basename));
	}

	public static ScheduledExecutorService newScheduledExecutor(int pool, String basename) {
		return Executors.newScheduledThreadPool(pool, new ThreadUtils.NamedThreadFactory(basename));
	}

	private ExecutorFactory() { }
}
