/*
 * Parses and compares dotted three-part version numbers; parsing falls back to a default for each
 * unreadable part.
 */
package unnamed;

/**
 * Version number in the form major.minor.patch
 */
public final class Version {
  public static final Version parse(final String version) {
    int major = 1;
    int minor = 0;
    int patch = 0;
    // Dots become spaces before the split, so "2.5" gives ["2","5"]. A missing or non-numeric part
    // keeps its default (1, 0, 0), so "2.5" parses as 2.5.0 and "x" as 1.0.0.
    final String[] values = version.replace('.', ' ').split(" ");

    try {
      major = Integer.parseInt(values[0]);
    } catch (final Exception e) {
    }
    try {
      minor = Integer.parseInt(values[1]);
    } catch (final Exception e) {
    }
    try {
      patch = Integer.parseInt(values[2]);
    } catch (final Exception e) {
    }

    return new Version(major, minor, patch);
  }

  /**
   * Compares major, then minor, then patch, and equal versions give false; for example, 1.2.9
   * against 1.3.0 returns true at the minor step.
   */
  public static boolean isOlder(final Version first, final Version second) {
    if (first.major != second.major)
      return first.major < second.major;
    if (first.minor != second.minor)
      return first.minor < second.minor;

    return first.patch < second.patch;
  }

  public final int major;
  public final int minor;
  public final int patch;

  public Version(final int major, final int minor, final int patch) {
    this.major = major;
    this.minor = minor;
    this.patch = patch;
  }

  @Override
  public String toString() {
    // Prints all three parts, so parse("2") followed by toString gives "2.0.0".
    return major + "." + minor + "." + patch;
  }
}
