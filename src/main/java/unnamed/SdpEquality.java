/*
 * Compares SDP session objects field by field, returning false at the first field that differs.
 * equalsSession covers the session's own fields, time groups, zones, key bytes, parameter map and
 * media list. equalsMedia, equalsTime, equalsTimeEntry and equalsZone cover the nested types the
 * same way. Strings go through equalsNullable and arrays through Arrays.equals, while lists and
 * maps use the inherited EqualityUtils helpers or equalsAttributes.
 */
package unnamed;

import java.util.Arrays;
import java.util.Map;

import unnamed.SdpAttributes.SdpSessionInfo;
import unnamed.SdpAttributes.SdpSessionInfo.SdpMediaInfo;
import unnamed.SdpAttributes.SdpSessionInfo.TimeRange;
import unnamed.SdpAttributes.SdpSessionInfo.TimeRangeGroup;
import unnamed.SdpAttributes.SdpSessionInfo.TimeRangeGroup.TimeRangeEntry;

public final class SdpEquality extends EqualityUtils {
	private SdpEquality() { }

	/**
	 * Both arguments must be non-null, since their fields are read directly. config is compared by
	 * content, so separate arrays with the same bytes match, and so do two nulls.
	 */
	public static boolean equalsMedia(SdpMediaInfo a, SdpMediaInfo b) {
		if (!equalsNullable(a.mediaType, b.mediaType))
			return false;

		if (!equalsNullable(a.port, b.port))
			return false;

		if (!equalsNullable(a.protocol, b.protocol))
			return false;

		if (!equalsNullable(a.format, b.format))
			return false;

		if (!equalsNullable(a.control, b.control))
			return false;

		if (!equalsNullable(a.framerate, b.framerate))
			return false;

		if (!equalsNullable(a.framesize, b.framesize))
			return false;

		if (a.sampleCount != b.sampleCount)
			return false;

		if (!equalsNullable(a.rtpMap, b.rtpMap))
			return false;

		if (!Arrays.equals(a.config, b.config))
			return false;

		if (!equalsAttributes(a.attributes, b.attributes))
			return false;

		return true;
	}

	/**
	 * times is compared element by element; under Arrays.equals a null array and an empty one
	 * differ.
	 */
	public static boolean equalsTimeEntry(TimeRangeEntry a, TimeRangeEntry b) {
		if (a.start != b.start)
			return false;

		if (a.duration != b.duration)
			return false;

		if (!Arrays.equals(a.times, b.times))
			return false;

		return true;
	}

	public static boolean equalsTime(TimeRangeGroup a, TimeRangeGroup b) {
		if (a.start != b.start)
			return false;

		if (a.end != b.end)
			return false;

		if (!equalsLists(a.entries, b.entries))
			return false;

		return true;
	}

	public static boolean equalsZone(TimeRange a, TimeRange b) {
		if (a.start != b.start)
			return false;

		if (a.end != b.end)
			return false;

		return true;
	}

	/**
	 * Primitives are compared with !=, payload by content, and the time groups, zones and media
	 * through equalsLists.
	 */
	public static boolean equalsSession(SdpSessionInfo a, SdpSessionInfo b) {
		if (a.version != b.version)
			return false;

		if (!equalsNullable(a.sessionName, b.sessionName))
			return false;

		if (a.startTime != b.startTime)
			return false;

		if (a.endTime != b.endTime)
			return false;

		if (!equalsNullable(a.sessionId, b.sessionId))
			return false;

		if (!equalsNullable(a.sessionInfo, b.sessionInfo))
			return false;

		if (!equalsNullable(a.uri, b.uri))
			return false;

		if (!equalsNullable(a.email, b.email))
			return false;

		if (!equalsNullable(a.phone, b.phone))
			return false;

		if (!equalsNullable(a.connection, b.connection))
			return false;

		if (!equalsNullable(a.bandwidth, b.bandwidth))
			return false;

		if (!equalsNullable(a.timeZone, b.timeZone))
			return false;

		if (!equalsNullable(a.key, b.key))
			return false;

		if (!equalsNullable(a.attributes, b.attributes))
			return false;

		if (a.ttl != b.ttl)
			return false;

		if (!equalsLists(a.timeRanges, b.timeRanges))
			return false;

		if (!equalsLists(a.timeGroups, b.timeGroups))
			return false;

		if (!equalsNullable(a.mimeType, b.mimeType))
			return false;

		if (!Arrays.equals(a.payload, b.payload))
			return false;

		if (!equalsStringMaps(a.parameterMap, b.parameterMap))
			return false;

		if (!equalsLists(a.mediaList, b.mediaList))
			return false;

		return true;
	}

	/**
	 * Map.equals would compare String[] values by identity, so each value goes through
	 * equalsArrays instead. Matching sizes let a walk over a's keys stand for both maps, and a key
	 * missing from b is looked up as null. Neither map may be null.
	 */
	public static boolean equalsAttributes(Map<String, String[]> a, Map<String, String[]> b) {
		if (a.size() != b.size())
			return false;
		
		String[] v0;
		String[] v1;
		
		for(Map.Entry<String, String[]> e : a.entrySet()) {
			v0 = e.getValue();
			v1 = b.get(e.getKey());
			
			if (!equalsArrays(v0, v1))
				return false;
		}
		
		return true;
	}
}
