package unnamed;

/**
 * Creates loggers that drop lines below a level and tag the rest with a name. Console loggers write
 * to System.out as it is when they are created.
 */
public final class LoggerFactory {

	private static final Logger DEFAULT = createDefault();

	/**
	 * Console logger for warnings and errors.
	 */
	public static Logger createDefault() {
		return create(2, null);
	}

	public static Logger create(final int level, final String name) {
		return create(level, name, new PrintStreamLogger(System.out));
	}

	public static Logger create(final int level, final String name, final Logger out) {
		final String tag = (name == null) ? "" : "[" + name + "] ";
		return new Logger() {
			public void log(final int l, final String message, final Throwable cause, final Object... params) {
				if (l >= level) {
					out.log(l, tag + message, cause, params);
				}
			}
		};
	}

	/**
	 * The shared default logger.
	 */
	public static Logger getLogger() {
		return DEFAULT;
	}

	private LoggerFactory() {
		// no instances
	}
}
