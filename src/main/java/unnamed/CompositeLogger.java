package unnamed;

/**
 * Logger that hands every line to each of its loggers.
 */
public final class CompositeLogger implements Logger {

	private final Logger[] loggers;

	public CompositeLogger(final Logger[] loggers) {
		this.loggers = loggers;
	}

	@Override
	public void log(final int level, final String message, final Throwable cause, final Object... params) {
		for (final Logger logger : loggers) {
			logger.log(level, message, cause, params);
		}
	}
}
