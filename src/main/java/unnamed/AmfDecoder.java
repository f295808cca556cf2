/*
 * Decodes values from a binary stream in which a type byte selects how the following bytes are
 * read. readValue dispatches to the typed readers, and the array and object readers call readValue
 * again for each nested value, so decoding is recursive. All readers share one ReferenceTable,
 * which is numbered 1 for complex values, 2 for strings and 3 for class definitions. In each
 * reader an even handle means "return entry handle >> 1" instead of reading inline data. Arrays
 * and objects register themselves before their contents are read, so back-references from inside
 * them resolve.
 */
package unnamed;

import java.io.DataInput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Low-level decoder of basic types.
 */
public final class AmfDecoder {

	/**
	 * Placeholder property name that marks a class definition as dynamic; readTypedObject skips it
	 * when reading sealed values.
	 */
	private static final String DYNAMIC_KEY = "__dynamic__";

	/**
	 * Reads a value of any type.
	 */
	public static Object readValue(final DataInput source, final ReferenceTable referenceTables, final ClassResolver mapper) throws IOException {
		// readByte is signed, so bytes above 127 arrive negative and fall to the default case.
		int type = source.readByte();
		if (type == 17) { // marker announcing an AMF3 value
			type = source.readByte();
		}

		return readValueOfType(source, type, referenceTables, mapper);
	}

	/**
	 * Reads a value of specified type.
	 */
	public static Object readValueOfType(final DataInput source, final int type, final ReferenceTable referenceTables, final ClassResolver mapper) throws IOException {
		final Object result;
		// A type code with no case here, such as 7, raises no error: it yields an UnknownMarker
		// holding the code and consumes no further bytes.
		switch (type) {
			case 0: {
				result = Undefined.INSTANCE;
				break;
			}
			case 1: {
				result = null;
				break;
			}
			case 2: {
				result = Boolean.FALSE;
				break;
			}
			case 3: {
				result = Boolean.TRUE;
				break;
			}
			case 4: {
				result = readInteger(source);
				break;
			}
			case 5: {
				result = readNumber(source);
				break;
			}
			case 6: {
				result = readString(source, referenceTables);
				break;
			}
			case 8: {
				result = readDate(source, referenceTables);
				break;
			}
			case 9: {
				result = readArray(source, referenceTables, mapper);
				break;
			}
			case 10: {
				result = readObjectValue(source, referenceTables, mapper);
				break;
			}
			case 11: {
				result = readXml(source, referenceTables);
				break;
			}
			case 12: {
				result = readByteArray(source, referenceTables);
				break;
			}
			default: {
				result = new UnknownMarker(type);
				break;
			}
		}
		return result;
	}

	public static Number readNumber(final DataInput source) throws IOException {
		final double number = source.readDouble();
		// Whole-valued doubles come back as Long and fractional ones as Double. For example, 3.0
		// yields 3L and 2.5 stays 2.5; NaN fails the comparison and stays Double.
		if (number == Math.round(number)) {
			return (long)number;
		}
		return number;
	}

	/**
	 * Reads a variable-length integer of one to four bytes, where each of the first three bytes
	 * gives 7 bits and a continuation flag in bit 7. For bytes 0x81 0x05 the loop stores 1 and
	 * then sees 0x05 without the flag, so the tail gives (1 << 7) | 5 = 133.
	 */
	public static Integer readInteger(final DataInput source) throws IOException {
		int number = source.readByte() & 0xff;
		int result = 0;

		int i = 0;
		for (; (number & 0x80) != 0 && i < 3; i++) {
			result <<= 7;
			result |= number & 0x7f;
			number = source.readByte() & 0xff;
		}

		if (i < 3) {
			result <<= 7;
			result |= number;
		} else {
			result <<= 8;
			result |= number;
			if ((result & 0x10000000) != 0) {
				result |= 0xe0000000;
			}
		}

		return result;
	}

	public static String readString(final DataInput source, final ReferenceTable referenceTables) throws IOException {
		final int handle = readInteger(source);
		// Handle 1 is an inline string of length zero; it is returned without touching the table,
		// so empty strings never take a reference slot.
		if (handle == 1) {
			return "";
		}
		if ((handle & 0x01) == 0) {
			// table 2 holds the strings already read
			return (String)referenceTables.get(2, handle >> 1);
		}

		// An odd handle carries the length in its upper bits, so handle 7 passes 3 to Ascii.read;
		// the new string takes the next index in table 2.
		final String result = Ascii.read(source, handle >> 1);
		referenceTables.add(2, result);
		return result;
	}

	public static XmlText readXml(final DataInput source, final ReferenceTable referenceTables) throws IOException {
		final int handle = readInteger(source);
		if (handle == 1) {
			return new XmlText("");
		}
		if ((handle & 0x01) == 0) {
			// table 1 holds the complex values already read
			return (XmlText)referenceTables.get(1, handle >> 1);
		}

		final XmlText result = new XmlText(Ascii.read(source, handle >> 1));
		referenceTables.add(1, result);
		return result;
	}

	public static Date readDate(final DataInput source, final ReferenceTable referenceTables) throws IOException {
		final int handle = readInteger(source);
		// Dates have no empty-value shortcut; any odd handle is followed by an eight-byte double
		// of milliseconds.
		if ((handle & 0x01) == 0) {
			return (Date)referenceTables.get(1, handle >> 1);
		}

		final Date date = new Date((long)source.readDouble());
		referenceTables.add(1, date);

		return date;
	}

	public static Object readArray(final DataInput source, final ReferenceTable referenceTables, final ClassResolver mapper) throws IOException {
		final int handle = readInteger(source);
		if ((handle & 0x01) == 0) {
			return referenceTables.get(1, handle >> 1);
		}
		// For arrays the handle's upper bits count only the dense elements; the associative part
		// ends at an empty key instead.
		final int length = handle >> 1;

		// The first key is read before branching. An empty key means there is no associative part;
		// otherwise it is the first property name and is handed to readMapEntries.
		final String type = readString(source, referenceTables);
		if ("".equals(type)) { // dense
			final List<Object> list = new ArrayList<Object>(length + 8);
			// The list is registered before its elements are read, so a nested reference to it
			// finds it.
			referenceTables.add(1, list);
			return readListEntries(list, length, source, referenceTables, mapper);
		}
		else {
			if (length == 0) { // pure map
				final Map<String, Object> result = new LinkedHashMap<String, Object>();
				referenceTables.add(1, result);
				return readMapEntries(result, type, source, referenceTables, mapper);
			}
			else { // mixed
				final MixedArray result = new MixedArray(new LinkedHashMap<String, Object>(), new ArrayList<Object>(length + 8));
				referenceTables.add(1, result);

				// Associative entries precede dense elements in the stream, so this call order
				// must match.
				readMapEntries(result.properties, type, source, referenceTables, mapper);
				readListEntries(result.elements, length, source, referenceTables, mapper);

				return result;
			}
		}
	}

	/**
	 * The caller supplies the first key, already read. Each pass stores one value and then reads
	 * the next key, stopping at an empty one; a repeated key overwrites the earlier value.
	 */
	public static Map<String, Object> readMapEntries(final Map<String, Object> result, String key, final DataInput source, final ReferenceTable referenceTables, final ClassResolver mapper)
			throws IOException {

		for ( ;; ) {
			final Object value = readValue(source, referenceTables, mapper);
			result.put(key, value);

			key = readString(source, referenceTables);
			if ("".equals(key)) {
				break;
			}
		}

		return result;
	}

	public static List<Object> readListEntries(final List<Object> result, final int length, final DataInput source, final ReferenceTable referenceTables, final ClassResolver mapper) throws IOException {
		for (int i = 0; i < length; i++) {
			final Object value = readValue(source, referenceTables, mapper);
			result.add(value);
		}
		return result;
	}

	public static ByteSlice readByteArray(final DataInput source, final ReferenceTable referenceTables) throws IOException {
		final int handle = readInteger(source);
		if ((handle & 0x01) == 0) {
			return (ByteSlice)referenceTables.get(1, handle >> 1);
		}

		final byte[] data = new byte[handle >> 1];
		source.readFully(data);

		final ByteSlice result = new ByteSlice(data);
		referenceTables.add(1, result);
		return result;
	}

	public static Object readObjectValue(final DataInput source, final ReferenceTable referenceTables, final ClassResolver mapper) throws IOException {
		final int handle = readInteger(source);
		if ((handle & 0x01) == 0) {
			return referenceTables.get(1, handle >> 1);
		}

		// Handle bits are peeled from the low end: bit 0 picks reference or inline object, bit 1
		// reference or inline class, bit 2 externalizable, bit 3 dynamic, and the rest is the
		// sealed property count. Handle 0x0B gives an inline object whose inline class is not
		// externalizable, is dynamic and has no sealed properties.
		final int clazzHandle = handle >> 1;
		if ((clazzHandle & 0x01) == 0) {
			// class definition is a reference to an already read one (table 3)
			return readTypedObject(source, (ClassDefinition)referenceTables.get(3, clazzHandle >> 1), referenceTables, mapper);
		}

		final int flags = clazzHandle >> 1;
		if ((flags & 0x01) == 0) {
			// read class definition inline
			final int sealedFlags = flags >> 1;
			final boolean dynamic = (sealedFlags & 0x01) != 0;
			final int propertyCount = sealedFlags >> 1;
			final String className = readString(source, referenceTables);

			final Map<String, Object> members = new LinkedHashMap<String, Object>();
			for (int i = 0; i < propertyCount; i++) {
				final String name = readString(source, referenceTables);
				// Only the names matter in a class definition; readTypedObject never reads the
				// "<>" values.
				members.put(name, "<>");
			}
			if (dynamic) {
				members.put(DYNAMIC_KEY, "<>");
			}
			final ClassDefinition clazz = new ClassDefinition(className, members);
			referenceTables.add(3, clazz);
			return readTypedObject(source, clazz, referenceTables, mapper);
		}

		// externalizable type
		final String className = readString(source, referenceTables);
		// Externalizable classes still take a table 3 slot, with no property names, so later class
		// references keep their numbering.
		referenceTables.add(3, new ClassDefinition(className));

		if (ArrayCollection.ARRAY_COLLECTION_TYPE.equals(className)) {
			final ArrayCollection collection = new ArrayCollection();
			// The collection is registered before its contents, and those contents come from one
			// nested value that must decode to a Collection.
			referenceTables.add(1, collection);

			@SuppressWarnings("unchecked") final Collection<Object> items = (Collection<Object>) readValue(source, referenceTables, mapper);
			collection.source.addAll(items);

			return collection;
		}
		else if ("flex.messaging.io.ObjectProxy".equals(className)) {
			final ObjectProxy value = new ObjectProxy();
			referenceTables.add(1, value);
			@SuppressWarnings("unchecked") final Map<String, Object> properties = (Map<String, Object>) readValue(source, referenceTables, mapper);
			value.properties.putAll(properties);
			return value;
		}
		final Externalizable object = mapper.newExternalizable(className);
		if (object != null) {
			referenceTables.add(1, object);
			try {
				// The cast requires the given DataInput to also be an InputStream; the
				// externalizable object reads its own body from that stream with the same tables.
				object.readExternal(new AmfObjectInput((InputStream)source, referenceTables, mapper));
			} catch (final ClassNotFoundException e) {
				// Only the message is carried into the IOException, not the cause.
				throw new IOException(e.getMessage());
			}
		}
		return object;
	}

	public static Object readTypedObject(final DataInput source, final ClassDefinition clazz, final ReferenceTable referenceTables, final ClassResolver mapper) throws IOException {
		final ClassDefinition result = new ClassDefinition(clazz.className);
		// A placeholder reserves this object's table 1 slot before its properties are read, so
		// nested references number correctly; the slot is overwritten with the final value below.
		final int index = referenceTables.add(1, result);

		// read probable inlined properties
		final boolean dynamic = clazz.properties.containsKey(DYNAMIC_KEY);

		final Map<String, Object> properties = new LinkedHashMap<String, Object>();
		// Sealed values appear in the stream in the order the names were stored, which the
		// LinkedHashMap preserves.
		for (final String name : clazz.properties.keySet()) {
			if (DYNAMIC_KEY.equals(name)) {
				continue;
			}
			final Object value = readValue(source, referenceTables, mapper);
			properties.put(name, value);
		}

		if (dynamic) {
			// read probable dynamic properties
			String name = "";
			// Dynamic properties are name/value pairs that end at an empty name.
			while (!"".equals(name = readString(source, referenceTables))) {
				final Object value = readValue(source, referenceTables, mapper);
				properties.put(name, value);
			}
		}

		if (result.className.length() == 0) { // no type name, generic object
			referenceTables.set(1, index, properties);
			return properties;
		}

		// typed object
		result.properties = properties;
		// Without a mapper, the ClassDefinition itself, now carrying the values, is the result.
		final Object object = mapper == null ? result : mapper.fromTypedObject(result);
		referenceTables.set(1, index, object);

		return object;
	}

	private AmfDecoder() {
	}
}
