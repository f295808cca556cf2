package unnamed;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * What this process can do with the packet capture library. On Windows capturing needs no
 * special rights; elsewhere the process must hold CAP_NET_RAW (Linux, read from
 * /proc/self/status) or run as root.
 */
public final class PcapLibrary {

	public static boolean isWindows() {
		return System.getProperty("os.name", "").startsWith("Windows");
	}

	/**
	 * Whether this process may capture packets.
	 */
	public static boolean isAvailable() {
		if (isWindows()) {
			return true;
		}
		try {
			for (final String line : Files.readAllLines(Paths.get("/proc/self/status"))) {
				if (line.startsWith("CapEff:")) {
					// CAP_NET_RAW is capability 13
					return (Long.parseLong(line.substring(7).trim(), 16) & (1L << 13)) != 0;
				}
			}
		} catch (final Exception e) {
			// no /proc: decided by the user name below
		}
		return "root".equals(System.getProperty("user.name"));
	}

	private PcapLibrary() {
		// no instances
	}
}
