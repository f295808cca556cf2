/*
 * Maps a long time value and a bit count to an int.
 */
package unnamed;

public interface TimeMapper {
	int mapTime(long time, int bits);
}
