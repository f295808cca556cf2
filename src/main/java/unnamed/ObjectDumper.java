/*
 * Renders arbitrary values as human-readable text in two styles: a flat one-line form through
 * toDisplayString and appendValue, and an indented multi-line tree through dumpTree and
 * appendTree. Both recurse through arrays, collections and maps and share a marks list of
 * containers already visited. A container met again is printed as '#' plus its index in that list
 * instead of being expanded, which stops endless recursion on cycles. The tree form labels each
 * container with the index it will take in marks, so back-references can be matched up; spaces and
 * INDENT supply the indentation.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Render core data types for humans to read.
 */
public final class ObjectDumper {
	// public static API



	/**
	 * Converts a value to a string.
	 */
	public static String toDisplayString(Object value) {
		return toDisplayString(value, true);
	}

	/**
	 * Converts a value to a string.
	 */
	public static String toDisplayString(Object value, boolean brackets) {
		if (value == null) return (brackets ? "()" : "");

		StringBuilder builder = new StringBuilder(128);
		List<Object> marks = new ArrayList<>(4);

		if (brackets) {
			builder.append('(');

			// With brackets, a top-level Object[] is spread as an argument list, so {1, 2} renders
			// as "(1, 2)" rather than "([1, 2])"; the outer array itself is never added to marks.
			if (value instanceof Object[]) {
				Object[] ar = (Object[]) value;
				for (int i = 0, len = ar.length; i < len; i++) {
					appendValue(ar[i], builder, marks);
					if (i < len - 1) builder.append(',').append(' ');
				}
			} else {
				appendValue(value, builder, marks);
			}
			builder.append(')');
		} else {
			appendValue(value, builder, marks);
		}

		return builder.toString();
	}

	/**
	 * Appends a string-presentation of the provided value.
	 */
	public static void appendValue(Object value, StringBuilder builder, List<Object> marks) {
		// indexOf compares with equals, so a second, distinct container that is equal to an
		// earlier one is also printed as a back-reference, for example #0.
		int count = marks.indexOf(value);
		if (count >= 0) {
			builder.append("#").append(count).append("");
			return;
		}

		if (value instanceof Object[]) {
			marks.add(value);

			builder.append('[');

			Object[] ar = (Object[]) value;
			for (int i = 0, len = ar.length; i < len; i++) {
				appendValue(ar[i], builder, marks);
				if (i < len - 1) builder.append(',').append(' ');
			}

			builder.append(']');
		} else if (value instanceof Collection) {
			marks.add(value);

			Collection<?> c = (Collection<?>) value;
			builder.append('[');

			for (Iterator<?> i = c.iterator(); i.hasNext();) {
				appendValue(i.next(), builder, marks);
				if (i.hasNext()) builder.append(',').append(' ');
			}

			builder.append(']');
		} else if (value instanceof Map) {
			marks.add(value);
			// Maps are recorded in marks but printed through their own toString, so their entries
			// are not checked against marks.
			builder.append((Map<?, ?>) value);
		} else if (value instanceof ByteSlice) {
			marks.add(value);
			builder.append("byte[" + ((ByteSlice) value).length + "]");
		} else {
			builder.append(value);
		}
	}

	/**
	 * Render the object as a tree.
	 *
	 * @return a string with structured print-out.
	 */
	public static String dumpTree(Object value) {
		if (value == null) return "";

		StringBuilder builder = new StringBuilder(256);
		appendTree(value, builder, new ArrayList<>(), "");
		return builder.toString();
	}

	/**
	 * Appends the tree print-out of the value to the builder.
	 *
	 * @see #dumpTree(Object)
	 */
	public static void appendTree(Object value, StringBuilder builder, List<Object> marks, String gap) {
		appendTree(value, builder, marks, true, gap);
	}

	/**
	 * Appends the tree print-out of the value to the builder.
	 *
	 * @see #dumpTree(Object)
	 */
	public static void appendTree(Object value, StringBuilder builder, List<Object> marks, boolean head, String gap) {
		if (head) {
			builder.append(gap);
		}

		int count = marks.indexOf(value);
		if (count >= 0) {
			builder.append("#").append(count).append("\n");
			return;
		}

		if (value instanceof Object[]) {
			Object[] ar = (Object[]) value;
			// The '#' label is marks.size() taken before this container is added, so it equals the
			// index a later back-reference will find.
			builder.append("array[" + ar.length + "]" + " (#" + marks.size() + ")");

			String subgap = gap + INDENT;
			builder.append("\n");
			marks.add(value);

			for (Object e : ar) {
				ObjectDumper.appendTree(e, builder, marks, subgap);
			}
		} else if (value instanceof Collection) {
			Collection<?> c = (Collection<?>) value;
			builder.append("array[" + c.size() + "]" + " (#" + marks.size() + ")\n");

			String subgap = gap + INDENT;
			marks.add(value);

			for (Object e : c) {
				ObjectDumper.appendTree(e, builder, marks, subgap);
			}
		} else if (value instanceof Map) {
			Map<?, ?> m = (Map<?, ?>) value;
			builder.append("map[" + m.size() + "]" + " (#" + marks.size() + ")\n");

			String subgap = gap + INDENT;
			marks.add(value);

			// Entries are copied into a TreeMap so they print in key order; keys must therefore be
			// mutually comparable, and each is then cast to String.
			for (Iterator<Map.Entry<Object, Object>> i = (new TreeMap<Object, Object>((Map) m)).entrySet().iterator(); i.hasNext();) {
				Map.Entry<Object, Object> e = i.next();
				String name = (String) e.getKey();
				builder.append(subgap).append(name).append("=");
				// The value continues on the same line (head false), and any nested lines are
				// indented by the width of subgap plus "name=" so they align under the value; a
				// subgap of 4 and the name "id" give 7 spaces.
				ObjectDumper.appendTree(e.getValue(), builder, marks, false, spaces(subgap.length() + name.length() + 1));
			}
		} else if (value instanceof ByteSlice) {
			// A ByteSlice shows only its length, never its bytes.
			builder.append("byte[" + ((ByteSlice) value).length + "]" + " (#" + marks.size() + ")");
			marks.add(value);
			builder.append("\n");
		} else if (value instanceof ClassDefinition) {
			ClassDefinition o = (ClassDefinition) value;
			Map<String, Object> m = o.properties;
			builder.append(o.className + "[" + m.size() + "]" + " (#" + marks.size() + ")\n");

			String subgap = gap + INDENT;
			marks.add(value);

			for (Iterator<Map.Entry<Object, Object>> i = (new TreeMap<Object, Object>((Map) m)).entrySet().iterator(); i.hasNext();) {
				Map.Entry<Object, Object> e = i.next();
				String name = (String) e.getKey();
				builder.append(subgap).append(name).append("=");
				ObjectDumper.appendTree(e.getValue(), builder, marks, false, spaces(subgap.length() + name.length() + 1));
			}
		} else if (value instanceof String) {
			// CRLF pairs are shown as <CRLF> so that strings holding header lines do not break the
			// tree layout.
			builder.append(((String) value).replace("\r\n", "<CRLF>")).append(" : String\n");
		} else {
			builder.append(value);

			if (value != null) {
				builder.append(" : ").append(value.getClass().getSimpleName());
			}

			builder.append("\n");
		}
	}

	public static void appendSpaces(StringBuilder builder, int count) {
		for (int i = 0; i < count; i++) {
			builder.append(" ");
		}
	}

	/**
	 * Returns a string with spaces;
	 *
	 * @param count count of spaces.
	 * @return a string with spaces.
	 */
	public static String spaces(int count) {
		StringBuilder buffer = new StringBuilder(count);

		for (int i = 0; i < count; i++) {
			buffer.append(" ");
		}

		return buffer.toString();
	}

	/**
	 * Constructor made private to prevent instantiation.
	 */
	private ObjectDumper() {
		// do nothing
	}

	// constants

	public static final String INDENT = "  ";
}
