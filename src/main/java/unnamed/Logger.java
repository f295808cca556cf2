package unnamed;

/**
 * Log sink. Levels: 0 debug, 1 info, 2 warning, 3 error.
 */
public interface Logger {

	/** Line prefixes, indexed by level. */
	public static final String[] LEVEL_PREFIXES = {"[DEBUG] ", "[INFO]  ", "[WARN]  ", "[ERROR] "};

	public void log(int level, String message, Throwable cause, Object... params);
}
