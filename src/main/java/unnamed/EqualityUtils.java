/*
 * Null-aware equality helpers for strings, string arrays, lists and string-to-string maps. The
 * array and map checks compare each element through equalsNullable, so two nulls count as equal.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public class EqualityUtils {
	
	public static boolean equalsNullable(String s1, String s2) {
		return s1 == null ? s2 == null : s1.equals(s2);
	}
	
	/**
	 * Two null arrays are equal, but a null array never equals a non-null one.
	 */
	public static boolean equalsArrays(String[] a1, String[] a2) {
		if (a1 == null)
			return a2 == null;
		else if (a2 == null)
			return false;
		else if (a1.length != a2.length)
			return false;
		
		for (int i = 0; i < a1.length; ++i) {
			if (!equalsNullable(a1[i], a2[i])) {
				return false;
			}
		}
		
		return true;
	}

	public static <T> boolean equalsLists(List<T> l1, List<T> l2) {
		if (l1.size() != l2.size())
			return false;
	
		int size = l1.size();
		for (int i = 0; i < size; ++i) {
			// Neither list may be null, and each element of l1 must be non-null because equals is
			// called on it. Order matters.
			if (!l1.get(i).equals(l2.get(i))) {
				return false;
			}
		}
		
		return true;
	}

	public static boolean equalsStringMaps(Map<String, String> m1, Map<String, String> m2) {
		if (m1.size() != m2.size())
			return false;
		
		for (Map.Entry<String, String> e : m1.entrySet()) {
			if (!equalsNullable(e.getValue(), m2.get(e.getKey())))
				return false;
		}
		
		return true;
	}
}
