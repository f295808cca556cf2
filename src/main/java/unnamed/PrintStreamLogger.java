/*
 * Writes each log record as one line of level prefix, message and arguments, followed by the
 * throwable and up to three stack frames when one is given.
 */
package unnamed;

import java.io.PrintStream;

/**
 * Logger that writes to a {@link PrintStream}.
 */
public final class PrintStreamLogger implements Logger {

	private final PrintStream out;

	public PrintStreamLogger() {
		this(System.out);
	}

	public PrintStreamLogger(final PrintStream out) {
		this.out = out;
	}

	@Override
	public synchronized void log(final int level,
	                             final String s,
	                             final Throwable t,
	                             final Object... args) {
		// LEVEL_PREFIXES is indexed directly, so level must be a valid index into it.
		out.print(LEVEL_PREFIXES[level]);
		out.print(s);
		if (args.length > 0) {
			out.print(" ");
			// The counter advances inside the test, so separators fall only between arguments:
			// arguments 1 and 2 print as "1, 2".
			for(int i = 0, l = args.length; i < l;) {
				out.print(args[i]);
				if (i++ < l - 1) {
					out.print(", ");
				}
			}
		}
		out.println();
		if (t != null) {
			synchronized(out) {
				out.println(t);
				final StackTraceElement[] stackTrace = t.getStackTrace();
				// Only the top three frames are printed.
				for(int i = 0, l = Math.min(3, stackTrace.length); i < l; i++) {
					out.print("\tat ");
					out.print(stackTrace[i]);
					out.println();
				}
			}
		}
		out.flush();
	}

}
