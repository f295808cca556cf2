package unnamed;

import java.io.EOFException;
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
 * Reads values in the Action Message Format (AMF) version 3.
 */
public final class Amf3Reader
{
    /**
     * Pseudo member name added to a definition's member map to flag a dynamic class;
     * readObjectBody skips it when reading sealed values. A sealed member actually named
     * "__dynamic__" would be taken as that flag.
     */
    private final static String DYNAMIC_MARKER = "__dynamic__";

    /**
     * Reads a value using the Action Message Format version 3 (AMF3).
     *
     * @param in          The stream from which to read the value.
     * @param refs        A table of references already read from the stream.
     * @param classLookup A class definition lookup function.
     *
     * @return An instance of the value, or <code>null</code> for an AMF null.
     *
     * @throws IOException if the value could not be read from the stream.
     */
    public static Object readValue(final InputStream in, final ReferenceTable refs, final ClassResolver classLookup) throws IOException
    {
        // Read the type marker, skipping an AMF3 switch marker.
        int type = in.read();
        // Only one leading 17 is skipped.
        if (type == 17) type = in.read();
        // read returns -1 at end of stream, either before or after the switch marker.
        if (type < 0) throw new EOFException();

        // Use the type to create a new instance and read the value.
        return readValueOfType(in, type, refs, classLookup);
    }

    /**
     * An unknown marker yields an UnknownMarker without consuming any further bytes.
     */
    public static Object readValueOfType(final InputStream in, final int type, final ReferenceTable refs, final ClassResolver classLookup) throws IOException {
        switch (type)
        {
            // Null = 1 (0x01)
            case 1: return null;

            // Undefined = 0 (0x00)
            case 0: return Undefined.INSTANCE;

            // Boolean 2 (0x02) means false, 3 (0x03) is true.
            case 2: return Boolean.FALSE;
            case 3: return Boolean.TRUE;

            // Integer = 4 (0x04)
            case 4: return readUInt29(in);

            // Number (double) = 5 (0x05)
            case 5: return readNumber(in);

            // String = 6 (0x06)
            case 6: return readString(in, refs);

            // Date = 8 (0x08)
            case 8: return readDate(in, refs);

            // Array = 9 (0x09)
            case 9: return readArray(in, refs, classLookup);

            // Object = 10 (0x0a)
            case 10: return readObjectValue(in, refs, classLookup);

            // Xml = 11 (0x0b)
            case 11: return readXmlText(in, refs);

            // ByteArray = 12 (0x0c)
            case 12: return readByteArray(in, refs);

            // Unknown type.
            default: return new UnknownMarker(type);
        }
    }

    /**
     * Reads a double (8-byte) number.
     *
     * @param in The stream from which to read the value.
     *
     * @return The value.
     *
     * @throws IOException if the value could not be read from the stream.
     */
    public static Number readNumber(final InputStream in) throws IOException {
        // Read a long, then convert to a double.
        final double value = Double.longBitsToDouble(Ascii.readLong(in));

        // If the number has no fractional parts, it does not need to be represented as a Double.
        return (value == Math.round(value)) ? (Number) (long) value : (Number) value;
    }

    /**
     * Reads at most four bytes. The first three give 7 bits each while their high bit is set, and
     * the fourth gives all 8. End of stream is not detected here: -1 & 0xFF is 255, which reads as
     * a continuation byte.
     */
    public static Integer readUInt29(final InputStream in) throws IOException
    {
        // Read the initial byte. make sure it's unsigned.
        int length;
        int value = in.read() & 0xFF;

        // Check for the leading bit.
        int result = 0;
        // Example: 0x82 0x2C gives 2 << 7 | 0x2C = 300.
        for (length = 0; (value & 0x80) != 0 && length < 3; length++)
        {
            // Update the result value and read the next byte.
            result = result << 7 | value & 0x7f;
            value = in.read() & 0xFF;
        }

        // Merge the remaining bytes.
        if (length < 3) result = result << 7 | value;
        else
        {
            // Use all 8 bits from the 4th byte.
            result = result << 8 | value;

            // Sign-extend the result, so negative ints work correctly.
            if ((result & 0x10000000) != 0)
            {
                // Set the top three bits, so the 29-bit value is sign-extended correctly.
                result |= 0xe0000000;
            }
        }
        // Only four-byte values are sign-extended: FF FF FF FF gives 0x1FFFFFFF, which becomes -1.
        return result;
    }

    /**
     * Strings use table 2. The empty string is checked before the reference bit and is never
     * stored.
     */
    public static String readString(final InputStream in, final ReferenceTable refs) throws IOException
    {
        // Read the length value UInt29.
        final int value = readUInt29(in);

        // A value of 1 marks the empty string.
        if (value == 1)
        {
            // Read an empty string.
            return "";
        }

        // Check the reference bit.
        if ((value & 0x01) == 0)
        {
            // Extract the reference number from the value: R | 7 6 5 4 3 2 1 0
            return (String) refs.get(2, value >> 1);
        }

        // Extract the size num from the value: 7 6 5 4 3 2 1 L
        final String stringValue = Ascii.readUtf8(in, value >> 1);

        // Save the reference.
        refs.add(2, stringValue);
        // Stored only after its bytes are read. Strings hold no nested values, so table order
        // equals the order of first appearance.
        return stringValue;
    }

    public static XmlText readXmlText(final InputStream in, final ReferenceTable refs) throws IOException
    {
        // Read the length value UInt29.
        final int value = readUInt29(in);

        // A value of 1 marks the empty string.
        if (value == 1)
        {
            // Read an empty string.
            return new XmlText("");
        }

        // Check the reference bit.
        if ((value & 0x01) == 0)
        {
            // Extract the reference number from the value: R | 7 6 5 4 3 2 1 0
            return (XmlText) refs.get(1, value >> 1);
        }

        // Extract the size num from the value: 7 6 5 4 3 2 1 L
        final XmlText xmlValue = new XmlText(Ascii.readUtf8(in, value >> 1));

        // Save the reference.
        refs.add(1, xmlValue);
        return xmlValue;
    }

    /**
     * Reads a Date instance.
     *
     * @param in   The stream from which to read the values.
     * @param refs A table of references already read from the stream.
     *
     * @return The date.
     *
     * @throws IOException if the Date instance could not be read from the stream.
     */
    public static Date readDate(final InputStream in, final ReferenceTable refs) throws IOException
    {
        // Read the length value UInt29.
        final int value = readUInt29(in);

        // Check the reference bit.
        if ((value & 0x01) == 0)
        {
            // Extract the reference number from the value: R | 7 6 5 4 3 2 1 0
            return (Date) refs.get(1, value >> 1);
        }

        // Read the UNIX epoch milliseconds, stored as a double.
        final Date date = new Date((long) Double.longBitsToDouble(Ascii.readLong(in)));

        // Save the reference and return.
        refs.add(1, date);
        // The Date is stored after its 8 bytes are read. Header bits above the low bit are
        // ignored, and any fractional milliseconds were dropped by the long cast.
        return date;
    }

    /** Reads an array. */
    public static Object readArray(final InputStream in, final ReferenceTable refs, final ClassResolver classLookup) throws IOException
    {
        // Get the size and reference indicator.
        final int indexAndType = readUInt29(in);

        // Determine if this is a reference.
        if ((indexAndType & 0x01) == 0)
        {
            // Whatever table-1 entry the index names is returned, whether a list, a map, a
            // MixedArray or another object.
            return refs.get(1, indexAndType >> 1);
        }

        // Read the dense length of the array and get any associative elements.
        final int length = indexAndType >> 1;
        // The first key decides the result: an empty key gives a list, otherwise a map or a
        // MixedArray.
        String key = readString(in, refs);

        // If the first key is empty, treat this as a dense collection.
        if ("".equals(key))
        {
            final List<Object> collection = new ArrayList<>();
            // Stored before its elements are read, so an element referring back to this array gets
            // the same list instance.
            refs.add(1, collection); // Save the reference.
            return readDenseEntries(collection, length, in, refs, classLookup);
        }

        // If the total length is zero, treat this as an associative map.
        final Map<String, Object> map;
        // Zero dense values with a non-empty first key give a LinkedHashMap, which keeps key
        // order.
        if (length == 0)
        {
            map = new LinkedHashMap<>();  // Create the map.
            refs.add(1, map); // Save the reference.
            return readMixedEntries(map, key, in, refs, classLookup);
        }

        // Read all elements into a mixed array. Save the instance before processing the contents.
        final MixedArray mixedArray = new MixedArray(new LinkedHashMap<>(), new ArrayList<>());
        // Both parts are filled only after the table entry exists. Associative pairs come first in
        // the stream, then the dense values.
        refs.add(1, mixedArray); // Save the reference.
        readMixedEntries(mixedArray.properties, key, in, refs, classLookup);
        readDenseEntries(mixedArray.elements, length, in, refs, classLookup);
        return mixedArray;
    }

    /**
     * The caller must pass the first key, already read and non-empty. A repeated key replaces the
     * earlier value.
     */
    public static Map<String, Object> readMixedEntries(final Map<String, Object> collection, String key, final InputStream in, final ReferenceTable refs, final ClassResolver classLookup) throws IOException {
        // Read key / value pairs until an empty string is found. The first key was already read.
        do
        {
            // Read and add the next element.
            collection.put(key, readValue(in, refs, classLookup));

            // Read the next key.
            key = readString(in, refs);
        }
        while (!"".equals(key));
        return collection;
    }

    /**
     * A zero or negative length reads nothing.
     */
    public static List<Object> readDenseEntries(final List<Object> collection, final int length, final InputStream in, final ReferenceTable refs, final ClassResolver classLookup) throws IOException {
        // Read each dense entry in sequence.
        for (int i = 0; i < length; ++i)
        {
            collection.add(readValue(in, refs, classLookup));
        }
        return collection;
    }

    /**
     * Reads a ByteArray.
     *
     * @param in   The stream from which to read the value.
     * @param refs A table of references already read from the stream.
     *
     * @return The byte slice.
     *
     * @throws IOException if the ByteArray could not be read from the stream.
     */
    public static ByteSlice readByteArray(final InputStream in, final ReferenceTable refs) throws IOException
    {
        // Get the size and reference indicator.
        final int indexAndType = readUInt29(in);

        // Determine if this is a reference.
        if ((indexAndType & 0x01) == 0)
        {
            return (ByteSlice) refs.get(1, indexAndType >> 1);
        }

        final int length = indexAndType >> 1;
        // A negative length comes from a sign-extended four-byte header.
        if (length < 0) throw new IOException("Invalid byte array length: " + length);

        // Read the bytes as they arrive rather than allocating the declared length up front.
        final byte[] raw = in.readNBytes(length);
        // readNBytes returns fewer bytes if the stream ends first, so truncated input gives a
        // shorter slice rather than an EOFException.
        final ByteSlice slice = new ByteSlice(raw);
        refs.add(1, slice);
        return slice;
    }

    /**
     * Header bits from the low end are: inline object, inline traits, externalizable, dynamic,
     * then the sealed member count. Example: 35 is an inline, non-dynamic object with inline
     * traits and 2 members; 43 is the same with the dynamic bit set.
     */
    public static Object readObjectValue(final InputStream in, final ReferenceTable refs, final ClassResolver classLookup) throws IOException {
        // Get the size and reference indicator.
        final int indexAndType = readUInt29(in);

        // Determine if this is a reference.
        if ((indexAndType & 0x01) == 0)
        {
            return refs.get(1, indexAndType >> 1);
        }

        // Example: header 9 is an inline object whose traits are reference 2 in table 3.
        final int typeMarker = indexAndType >> 1;

        // Determine if this is a ClassDefinition reference.
        if ((typeMarker & 0x01) == 0)
        {
            // Extract the reference: R | 6 5 4 3 2 1 0
            return readObjectBody(in, (ClassDefinition) refs.get(3, typeMarker >> 1), refs, classLookup);
        }

        final int traitsFlags = typeMarker >> 1;

        // An inline class definition with its member names.
        if ((traitsFlags & 0x01) == 0)
        {
            final int headerFlags = traitsFlags >> 1; // Discard the externalizable flag.

            final boolean isDynamic = (headerFlags & 0x01) != 0;

            // Get the number of members.
            final int memberCount = headerFlags >> 1;

            // Read the name of the class.
            final String name = readString(in, refs);

            // Read all member names and create an instance descriptor. Values are read later.
            final Map<String, Object> members = new LinkedHashMap<>(); // Use the insertion order for the member order.
            // Duplicate member names collapse into one key, so fewer sealed values are read than
            // the header counted.
            for (int i = 0; i < memberCount; ++i)
            {
                // Add the member with a placeholder value.
                members.put(readString(in, refs), "<>");
            }
            // Add the dynamic key.
            if (isDynamic) members.put(DYNAMIC_MARKER, "<>");

            final ClassDefinition instanceDef = new ClassDefinition(name, members);

            // Save the reference for read and return.
            refs.add(3, instanceDef);
            // The definition is in table 3 before the body is read, so nested objects that reuse
            // these traits by index find it.
            return readObjectBody(in, instanceDef, refs, classLookup);
        }

        // Read the name of the custom-serialized class.
        final String name = readString(in, refs);

        // Register a class definition for the name.
        refs.add(3, new ClassDefinition(name));

        // Special-case ArrayCollection and ObjectProxy classes.
        if ("flex.messaging.io.ArrayCollection".equals(name))
        {
            // Create an ArrayCollection and read the source collection.
            final ArrayCollection collection = new ArrayCollection();
            // Stored before the source is read, so nested references to it resolve.
            refs.add(1, collection);
            // The next value must be a Collection, or the cast throws ClassCastException.
            collection.source.addAll((Collection<Object>) readValue(in, refs, classLookup));
            return collection;
        }
        if (ObjectProxy.CLASS_NAME.equals(name))
        {
            // Create an ObjectProxy and read the properties.
            final ObjectProxy proxy = new ObjectProxy();
            refs.add(1, proxy);
            // The next value must be a Map, or the cast throws ClassCastException.
            proxy.properties.putAll((Map<String, Object>) readValue(in, refs, classLookup));
            return proxy;
        }

        // Instantiate the externalizable value.
        final Externalizable result = classLookup.newExternalizable(name);
        // When the lookup returns null, null is returned, no object-table entry is added and the
        // externalized body is left unread.
        if (result != null)
        {
            refs.add(1, result);
            try
            {
                // Read the remaining values and pass them to the instance's external reader.
                result.readExternal(new AmfObjectInput(in, refs, classLookup));
            }
            catch (ClassNotFoundException e)
            {
                // Only the message is kept; the original exception is not attached as the cause.
                throw new IOException(e.getMessage());
            }
        }
        return result;
    }

    /**
     * The table slot is reserved before the members are read and replaced with the result
     * afterwards. A nested reference to this object, met while its members are still being read,
     * resolves to the placeholder ClassDefinition rather than the final value.
     */
    public static Object readObjectBody(final InputStream in, final ClassDefinition description, final ReferenceTable refs, final ClassResolver classLookup) throws IOException
    {
        // Create the coerced class definition, but insert it into the table for nested references.
        final ClassDefinition instance = new ClassDefinition(description.className);
        final int ref = refs.add(1, instance);

        // Read the sealed (and possibly dynamic) members in order.
        final boolean isDynamicClass = description.properties.containsKey(DYNAMIC_MARKER);
        Map<String, Object> dictionary = new LinkedHashMap<>();
        // Values are matched to names by position, in the member map's insertion order.
        for (String member : description.properties.keySet())
        {
            // Ignore the dynamic marker.
            if (DYNAMIC_MARKER.equals(member)) continue;

            // Read and append the member value.
            dictionary.put(member, readValue(in, refs, classLookup));
        }

        // Read dynamic values.
        if (isDynamicClass)
        {
            String key = "";
            // Dynamic pairs run until an empty key. A dynamic key equal to a sealed member name
            // replaces that member's value.
            while (!"".equals(key = readString(in, refs)))
            {
                // Read the remaining dictionary entries into the dictionary.
                dictionary.put(key, readValue(in, refs, classLookup));
            }
        }

        // If the class is anonymous, return a dictionary. No type conversion can be performed.
        if (instance.className.length() == 0)
        {
            // An empty class name gives a plain map, which replaces the placeholder in the table.
            refs.set(1, ref, dictionary);
            return dictionary;
        }

        // Try to resolve the type by name. All properties have been read at this point so errors will not corrupt the stream.
        instance.properties = dictionary;
        // With no lookup, the placeholder itself is returned, holding the read values as its
        // members.
        final Object resolved = (classLookup == null) ? instance : classLookup.fromTypedObject(instance);

        // Replace the ClassDefinition descriptor with the resolved instance.
        refs.set(1, ref, resolved);
        return resolved;
    }

    private Amf3Reader() { }
}
