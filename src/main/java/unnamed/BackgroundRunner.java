package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;

/**
 * Dispatches tasks to a background executor when called on the event dispatch thread.
 */
public class BackgroundRunner {

	private static Executor executor = Executors.newCachedThreadPool();

	/**
	 * On the event dispatch thread the task goes to a shared cached pool; on any other thread it
	 * runs synchronously on the caller.
	 */
	public static void runInBackground(final Runnable runnable) {
		if (SwingUtilities.isEventDispatchThread()) {
			executor.execute(runnable);
		} else {
			runnable.run();
		}
	}

}
