package unnamed;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Runs code on the event dispatch thread and sets up the look and feel.
 */
public final class EdtInvoker {

	public static void invokeLater(final Runnable runnable) {
		SwingUtilities.invokeLater(runnable);
	}

	/**
	 * Runs the task on the event dispatch thread and waits for it; on that thread it runs at once.
	 */
	public static void invoke(final Runnable runnable) {
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(runnable);
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (final InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		}
	}

	/**
	 * The system look and feel; the default one stays if it cannot be set.
	 */
	public static void installLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (final Exception e) {
			// keep the default
		}
	}

	/**
	 * No UI default is changed beyond the look and feel.
	 */
	public static void configureUi() {
	}

	private EdtInvoker() {
		// no instances
	}
}
