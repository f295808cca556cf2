package unnamed;

import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Writes values in the Action Message Format (AMF) version 3.
 */
public final class Amf3Writer
{
    /**
     * Writes the value using the Action Message Format (AMF).
     *
     * @param out         The stream on which to write the value.
     * @param value       The value to write.
     * @param refs        A table of references already written to the stream.
     * @param classLookup A class definition lookup function.
     *
     * @return Always <code>true</code>.
     *
     * @throws IOException if the value could not be written to the stream.
     */
    public static boolean writeValue(final DataOutput out, final Object value, final ReferenceTable refs,
                                     final ClassResolver classLookup) throws IOException
    {
        // Passes true as writeMarker, so the switch byte 17 comes before the value's own type
        // byte.
        return writeValueWithMarker(out, value, true, refs, classLookup);
    }

    /**
     * Writes the value using the Action Message Format version 3 (AMF3).
     *
     * @param out         The stream on which to write the value.
     * @param value       The value to write.
     * @param refs        A table of references already written to the stream.
     * @param classLookup A class definition lookup function.
     *
     * @return Always <code>true</code>.
     *
     * @throws IOException if the value could not be written to the stream.
     */
    public static boolean writeRootValue(final DataOutput out, final Object value, final ReferenceTable refs, final ClassResolver classLookup) throws IOException {
        // The switch marker is written here, so the nested call is told not to write it again. The
        // value's type byte still follows, because writeValueTyped is always called with validate
        // true.
        out.write(17);
        return writeValueWithMarker(out, value, false, refs, classLookup);
    }

    /**
     * Writes the value using the Action Message Format (AMF).
     *
     * @param out         The stream on which to write the value.
     * @param value       The value to write.
     * @param writeMarker <code>true</code> to write the AMF3 marker value; otherwise, <code>false</code>.
     * @param refs        A table of references already written to the stream.
     * @param classLookup A class definition lookup function.
     *
     * @return Always <code>true</code>.
     *
     * @throws IOException if the value could not be written to the stream.
     */
    public static boolean writeValueWithMarker(final DataOutput out, final Object value, final boolean writeMarker, final ReferenceTable refs,
                                               final ClassResolver classLookup) throws IOException
    {
        // Write the AMF3 marker if requested.
        if (writeMarker) out.write(17);
        // validate is always true here, so every value gets its type byte. writeMarker is passed
        // on as the amf0 flag used by nested values.
        return writeValueTyped(out, value, writeMarker, true, refs, classLookup);
    }

    /**
     * With validate false only the payload is written, so the caller must already have written the
     * type byte. Null and undefined then produce no bytes at all. Booleans always write their
     * marker, because the marker carries the value.
     */
    public static boolean writeValueTyped(final DataOutput out, final Object value, final boolean amf0, final boolean validate,
                                          final ReferenceTable refs, final ClassResolver classLookup) throws IOException
    {
        // Checked before getClass, which throws on null.
        if (value == null)
        {
            if (validate) out.write(1);
            return true;
        }

        final java.lang.Class<?> valueClass = value.getClass();

        // Try to find the type, then write the value.
        final Integer type = TypeMarkerLookup.lookup(valueClass);
        // Values with no registered type code fall through the instanceof tests in order. A class
        // matching several, such as a Map that is also a Collection, takes the first branch.
        // Anything left over is written as an object.
        if (type == null)
        {
            // If this type is unknown, check the type category.
            if (value instanceof Object[])
            {
                if (validate) out.write(9);
                writeObjectArray(out, (Object[]) value, amf0, refs, classLookup);
            }
            else if (value instanceof Collection)
            {
                if (validate) out.write(9);
                writeCollection(out, (Collection<Object>) value, amf0, refs, classLookup);
            }
            else if (value instanceof Map)
            {
                if (validate) out.write(9);
                writeMap(out, (Map<String, Object>) value, amf0, refs, classLookup);
            }
            else if (value instanceof Date)
            {
                if (validate) out.write(8);
                writeDate(out, (Date) value, refs);
            }
            else if (value instanceof Document)
            {
                if (validate) out.write(11);
                // The document becomes text through its toString result and then takes the same
                // string-or-reference path as XmlText.
                writeXmlText(out, new XmlText(((Document) value).toString()), refs);
            }
            else
            {
                // Default to an object (either externalizable or described by the class lookup).
                if (validate) out.write(10);
                writeTypedObject(out, value, amf0, refs, classLookup);
            }
        }
        else
        {
            // Write based on the type code.
            switch (type)
            {
                // Write the correct boolean type.
                case 1:
                    // The marker is the whole encoding: 3 for true, 2 for false, with no payload.
                    out.write(((Boolean) value) ? 3 : 2);
                    break;

                // Write the correct number type based on the value's range.
                case 2, 3, 4, 5:
                    final Number n = (Number) value;

                    // Use the integer representation for smaller values, as long as the magnitude can be represented in the limited bit range.
                    final long longValue = n.longValue();
                    // 268435455 is 2^28 - 1, the largest positive value the 29-bit integer keeps
                    // once the reader sign-extends bit 28. For example, 268435455 is written as an
                    // integer and 268435456 as a double.
                    if (Math.abs(longValue) > 268435455L)
                    {
                        // Use a double representation for larger values.
                        if (validate) out.write(5);
                        writeDoubleValue(out, n);
                    }
                    else
                    {
                        // Write an integer.
                        if (validate) out.write(4);
                        // Negative values in range go through writeUInt29's four-byte branch; -1
                        // is written as FF FF FF FF.
                        writeUInt29(out, n.intValue());
                    }
                    break;
                
                case 6:
                    if (validate) out.write(6);
                    writeString(out, (String) value, refs);
                    break;
                
                // Write a floating point value.
                case 7:
                    if (validate) out.write(5);
                    writeDoubleValue(out, (Number) value);
                    break;

                // Write undefined.
                case 20: if (validate) out.write(0); break;

                // Convert primitive arrays into lists.
                case 11:
                    // The list is written with validate true, so its array marker appears even
                    // when the caller passed false. Code 12 is handled separately, because byte
                    // arrays have their own marker.
                    writeValueTyped(out, CollectionUtil.asList((boolean[]) value), amf0, true, refs, classLookup);
                    break;
                
                case 13:
                    writeValueTyped(out, CollectionUtil.asList((short[]) value), amf0, true, refs, classLookup);
                    break;
                
                case 14:
                    writeValueTyped(out, CollectionUtil.asList((int[]) value), amf0, true, refs, classLookup);
                    break;

                case 15:
                    writeValueTyped(out, CollectionUtil.asList((long[]) value), amf0, true, refs, classLookup);
                    break;
                
                case 16:
                    writeValueTyped(out, CollectionUtil.asList((float[]) value), amf0, true, refs, classLookup);
                    break;

                case 17:
                    writeValueTyped(out, CollectionUtil.asList((double[]) value), amf0, true, refs, classLookup);
                    break;

                case 12:
                    if (validate) out.write(12);
                    // A plain byte[] is wrapped in a new ByteSlice covering the whole array on
                    // each call.
                    writeByteArray(out, new ByteSlice((byte[]) value), refs);
                    break;

                case 101:
                    if (validate) out.write(9);
                    // A MixedArray carries both associative and dense parts, so it uses the array
                    // marker 9 rather than an object marker.
                    writeMixedArray(out, (MixedArray) value, amf0, refs, classLookup);
                    break;

                case 21:
                    if (validate) out.write(12);
                    writeByteArray(out, (ByteSlice) value, refs);
                    break;

                case 100:
                    if (validate) out.write(11);
                    writeXmlText(out, (XmlText) value, refs);
                    break;

                case 200:
                    if (validate) out.write(10);
                    // ArrayCollection and ObjectProxy use the object marker 10 and are written as
                    // externalizable objects with a fixed class name.
                    writeArrayCollection(out, (ArrayCollection) value, amf0, refs, classLookup);
                    break;
                
                case 201:
                    if (validate) out.write(10);
                    writeObjectProxy(out, (ObjectProxy) value, amf0, refs, classLookup);
                    break;
            }
        }
        return true;
    }

    /**
     * Writes an integer in the AMF3 variable-length format. Values from 0 to 2097151 use 1 to 3 bytes of 7 bits each,
     * with the high bit set on every byte but the last; other values use 4 bytes, the last of which holds 8 bits.
     *
     * @param out   The stream on which to write the value.
     * @param value The data value.
     *
     * @throws IOException if the value could not be written to the stream.
     */
    public static void writeUInt29(final DataOutput out, final int value) throws IOException
    {
        // Negative ints use the same four-byte layout as the 29-bit branch. Bits above bit 28 are
        // dropped and the reader sign-extends bit 28, so only values from -268435456 to 268435455
        // read back unchanged. Values from 268435456 upward come back negative.
        if (value < 0)
        {
            out.write((byte) ((value >> 22 & 0xff) | 0x80));
            out.write((byte) ((value >> 15 & 0x7f) | 0x80));
            out.write((byte) ((value >> 8 & 0x7f) | 0x80));
            out.write((byte) (value & 0xff));
        }
        else if (value <= 0x7f) // 7 bits
        {
            out.write((byte) (value & 0x7f));
        }
        else if (value <= 0x3fff) // 14 bits
        {
            // Example: 300 is written as 0x82 0x2C, the high seven bits first with the
            // continuation bit set.
            out.write((byte) ((value >> 7 & 0x7f) | 0x80));
            out.write((byte) (value & 0x7f));
        }
        else if (value <= 0x1fffff) // 21 bits
        {
            out.write((byte) ((value >> 14 & 0x7f) | 0x80));
            out.write((byte) ((value >> 7 & 0x7f) | 0x80));
            out.write((byte) (value & 0x7f));
        }
        else // 29 bits
        {
            // Example: 2097152 (0x200000) is written as 0x80 0xC0 0x80 0x00; the last byte carries
            // a full 8 bits.
            out.write((byte) ((value >> 22 & 0xff) | 0x80));
            out.write((byte) ((value >> 15 & 0x7f) | 0x80));
            out.write((byte) ((value >> 8 & 0x7f) | 0x80));
            out.write((byte) (value & 0xff));
        }
    }

    public static void writeDoubleValue(final DataOutput out, final Number value) throws IOException {
        // DataOutput.writeDouble writes the IEEE 754 bits as 8 bytes, high byte first;
        // ExtendedDataOutput does the same.
        out.writeDouble(value.doubleValue()); // 8 bytes
    }

    public static void writeString(final DataOutput out, final String value, final ReferenceTable refs) throws IOException {
        // The empty string is never stored in the reference table and never written as a
        // reference; it is always the single byte 1.
        if ("".equals(value))
        {
            writeEmptyString(out);
        }
        else
        {
            // Write out the reference, or write out the actual string.
            final int ref = refs.indexOf(6, value);
            if (ref >= 0)
            {
                // A reference is the table index shifted left with the low bit clear, so index 3
                // is written as 6.
                writeUInt29(out, ref << 1);
            }
            else
            {
                // Save the reference.
                refs.add(6, value);
                // An inline header is the Ascii.utf8Length result shifted left with the low bit
                // set, so a length of 5 gives 11. The string is stored in the table first, so its
                // index follows the order in which inline strings first appear.
                writeUInt29(out, Ascii.utf8Length(value) << 1 | 1);
                Ascii.writeUtf8(out, value);
            }
        }
    }

    public static void writeEmptyString(final DataOutput out) throws IOException {
        // Byte 1 is the UInt29 value 0 << 1 | 1, an inline value of length zero.
        out.write(1);
    }

    public static void writeDate(final DataOutput out, final Date value, final ReferenceTable refs) throws IOException
    {
        // Write out the reference, or write out the actual Date.
        final int ref = refs.indexOf(5, value);
        if (ref >= 0)
        {
            writeUInt29(out, ref << 1);
        }
        else
        {
            // Save the reference.
            refs.add(5, value);
            // 1 marks an inline date; no other header bits are used.
            writeUInt29(out, 1);

            // Write the date time using the UNIX epoch.
            out.writeDouble((double) value.getTime()); // 8 bytes
        }
    }

    /**
     * Layout is a header with the dense count, the associative key/value pairs, an empty-string
     * terminator, then the dense values. The array is stored before its contents, so a nested
     * occurrence of it is written as a reference instead of recursing. An empty key is written as
     * the same byte as the terminator and ends the associative part for a reader.
     */
    public static void writeMixedArray(final DataOutput out, final MixedArray value, final boolean amf0,
                                       final ReferenceTable refs, final ClassResolver classLookup) throws IOException
    {
        // Write out the reference, or write out the actual Array.
        final int ref = refs.indexOf(5, value);
        if (ref >= 0)
        {
            writeUInt29(out, ref << 1);
        }
        else
        {
            // Save the reference.
            refs.add(5, value);
            // Example: 3 dense values give the header 7; a null dense list gives 1.
            writeUInt29(out, (value.elements == null ? 0 : value.elements.size()) << 1 | 1);

            // Write all elements as key / value pairs.
            if (value.properties != null)
            {
                for (Map.Entry<String, Object> entry : value.properties.entrySet())
                {
                    writeString(out, entry.getKey(), refs);
                    writeValueTyped(out, entry.getValue(), amf0, true, refs, classLookup);
                }
            }

            // Write an empty string to indicate the end of the associative array.
            writeEmptyString(out);

            // Write all the values in the dense array.
            if (value.elements != null)
            {
                for (Object v : value.elements)
                {
                    writeValueTyped(out, v, amf0, true, refs, classLookup);
                }
            }
        }
    }

    /**
     * Example: a four-element array gives the header 9, then the byte 1 for the empty associative
     * part, then the four values. Null elements are written as the null marker.
     */
    public static void writeObjectArray(final DataOutput out, final Object[] value, final boolean amf0,
                                        final ReferenceTable refs, final ClassResolver classLookup) throws IOException
    {
        // Write out the reference, or write out the actual Array.
        final int ref = refs.indexOf(5, value);
        if (ref >= 0)
        {
            writeUInt29(out, ref << 1);
        }
        else
        {
            // Save the reference.
            refs.add(5, value);
            writeUInt29(out, value.length << 1 | 1);

            // Write an empty string to end the (empty) associative part.
            writeEmptyString(out);

            // Write the dense values.
            for (Object v : value)
            {
                writeValueTyped(out, v, amf0, true, refs, classLookup);
            }
        }
    }

    /**
     * Elements are written in the collection's iteration order, which the reader keeps as list
     * order. Storing the collection before its elements lets a collection that contains itself be
     * written as a reference.
     */
    public static void writeCollection(final DataOutput out, final Collection<Object> value, final boolean amf0,
                                       final ReferenceTable refs, final ClassResolver classLookup) throws IOException
    {
        // Write out the reference, or write out the actual Array.
        final int ref = refs.indexOf(5, value);
        if (ref >= 0)
        {
            writeUInt29(out, ref << 1);
        }
        else
        {
            // Save the reference.
            refs.add(5, value);
            writeUInt29(out, value.size() << 1 | 1);

            // Write an empty string to end the (empty) associative part.
            writeEmptyString(out);

            // Write the dense values.
            for (Object elementValue : value)
            {
                writeValueTyped(out, elementValue, amf0, true, refs, classLookup);
            }
        }
    }

    /**
     * The header 1 declares zero dense values, so a reader that finds a non-empty first key builds
     * a map. An empty map writes the same bytes as an empty array (1 then 1) and reads back as an
     * empty list. An empty key is written as the terminator byte.
     */
    public static void writeMap(final DataOutput out, final Map<String, Object> value, final boolean amf0, final ReferenceTable refs,
                                final ClassResolver classLookup) throws IOException
    {
        // Write out the reference, or write out the actual Array.
        final int ref = refs.indexOf(5, value);
        if (ref >= 0)
        {
            writeUInt29(out, ref << 1);
        }
        else
        {
            // Save the reference.
            refs.add(5, value);
            writeUInt29(out, 1);

            // Write all elements as key / value pairs.
            for (Map.Entry<String, Object>entry : value.entrySet())
            {
                writeString(out, entry.getKey(), refs);
                writeValueTyped(out, entry.getValue(), amf0, true, refs, classLookup);
            }

            // Write an empty string to indicate the end of the associative array.
            writeEmptyString(out);
        }
    }

    /**
     * Same layout as writeString, but the text is looked up and stored in table 5 rather than 6.
     * The empty text is never stored.
     */
    public static void writeXmlText(final DataOutput out, final XmlText value, final ReferenceTable refs) throws IOException {
        final String xml = value.text;
        if ("".equals(xml))
        {
            writeEmptyString(out);
        }
        else
        {
            // Write out the reference, or write out the actual string.
            final int ref = refs.indexOf(5, xml);
            if (ref >= 0)
            {
                writeUInt29(out, ref << 1);
            }
            else
            {
                // Save the reference.
                refs.add(5, xml);
                writeUInt29(out, Ascii.utf8Length(xml) << 1 | 1);
                Ascii.writeUtf8(out, xml);
            }
        }
    }

    /**
     * Example: a 10-byte slice gives the header 21, followed by the bytes from offset up to offset
     * + length - 1.
     */
    public static void writeByteArray(final DataOutput out, ByteSlice value, final ReferenceTable refs) throws IOException {
        // Write out the reference, or write out the actual byte array.
        final int ref = refs.indexOf(5, value);
        if (ref >= 0)
        {
            writeUInt29(out, ref << 1);
        }
        else
        {
            // Save the reference.
            refs.add(5, value);
            writeUInt29(out, value.length << 1 | 1);

            // Write the byte slice directly to the underlying stream.
            out.write(value.data, value.offset, value.length);
        }
    }

    /**
     * The value is stored before any member is written, so cyclic graphs end in a reference. For
     * an Externalizable value, out must also be an OutputStream (ExtendedDataOutput is both). It
     * is cast for writeExternal, and otherwise a ClassCastException is thrown.
     */
    public static void writeTypedObject(final DataOutput out, final Object value, final boolean amf0,
                                        final ReferenceTable refs, final ClassResolver classLookup) throws IOException
    {
        // Write an object reference if possible.
        final int ref = refs.indexOf(5, value);
        if (ref >= 0)
        {
            writeUInt29(out, ref << 1);
        }
        else
        {
            refs.add(5, value);
            // If this is a custom-serialized class, write it the custom way.
            if (value instanceof Externalizable)
            {
                // Use custom class serialization format.
                writeUInt29(out, 7);

                // Register a class definition for the name.
                final String name = classLookup.getTypeName((Externalizable) value);
                // Header 7 sets the inline-object, inline-traits and externalizable bits.
                // Registering a definition keeps the traits numbering in step with the reader,
                // which records one definition for every inline traits header.
                refs.add(7, new ClassDefinition(name));

                // Write the name
                writeString(out, name, refs);

                // Let the object write itself through an AMF object output.
                ((Externalizable) value).writeExternal(new AmfObjectOutput((OutputStream) out, refs, classLookup));
            }
            else
            {
                // Use the value itself if it is a class definition; otherwise describe it.
                final ClassDefinition classDef = (value instanceof ClassDefinition) ? (ClassDefinition) value : classLookup.toTypedObject(value);

                // Look up a class definition reference.
                ClassDefinition instanceDef = classDef;
                // A ClassDefinition value, such as readObjectBody returns when no lookup is given,
                // is written from its own name and members.
                final int classIndex = refs.indexOf(7, instanceDef);
                // New traits go inline with the header members << 4 | 3: inline object and inline
                // traits, neither externalizable nor dynamic. Two members give 35. The
                // definition's index is assigned before its name and members are written.
                if (classIndex < 0)
                {
                    // Write the inline class header with the member count.
                    writeUInt29(out, classDef.properties.size() << 4 | 3);

                    // Save the class definition reference.
                    refs.add(7, instanceDef);

                    // Write the class name.
                    writeString(out, instanceDef.className, refs);

                    // Write the member names.
                    for (String memberName : instanceDef.properties.keySet())
                    {
                        writeString(out, memberName, refs);
                    }
                }
                else
                {
                    // Obtain the reference.
                    instanceDef = (ClassDefinition) refs.get(7, classIndex);
                    // Low bits 01 mark an inline object whose traits are a reference, so traits
                    // index 2 gives 9.
                    writeUInt29(out, classIndex << 2 | 1);
                }

                // Write the properties in the order of the class definition's members.
                for (String memberName : instanceDef.properties.keySet()) {
                    // The reader pairs values with names purely by position, so this order must
                    // match the member names written above.
                    writeValueWithMarker(out, classDef.properties.get(memberName), amf0, refs, classLookup);
                }
            }
        }
    }

    public static void writeArrayCollection(final DataOutput out, final ArrayCollection value, final boolean amf0,
                                            final ReferenceTable refs, final ClassResolver classLookup) throws IOException
    {
        // Write an object reference if possible.
        final int ref = refs.indexOf(5, value);
        if (ref >= 0)
        {
            writeUInt29(out, ref << 1);
        }
        else
        {
            refs.add(5, value);
            // The reader checks only the low three bits of 15, all of which are set: inline
            // object, inline traits, externalizable. It then reads the class name and one value.
            writeUInt29(out, 15);
            refs.add(7, new ClassDefinition(ArrayCollection.ARRAY_COLLECTION_TYPE));
            writeString(out, "flex.messaging.io.ArrayCollection", refs);
            // The reader's readValue skips one leading 17, so a switch marker written here is
            // tolerated. The source must read back as a Collection.
            writeValueWithMarker(out, value.source, amf0, refs, classLookup);
        }
    }

    public static void writeObjectProxy(final DataOutput out, final ObjectProxy value, final boolean amf0,
                                        final ReferenceTable refs, final ClassResolver classLookup) throws IOException
    {
        // Write an object reference if possible.
        final int ref = refs.indexOf(5, value);
        if (ref >= 0)
        {
            writeUInt29(out, ref << 1);
        }
        else
        {
            refs.add(5, value);
            // Same header as ArrayCollection. The properties follow as a single value, which the
            // reader casts to a Map.
            writeUInt29(out, 15);
            refs.add(7, new ClassDefinition(ObjectProxy.CLASS_NAME));
            writeString(out, ObjectProxy.CLASS_NAME, refs);
            writeValueWithMarker(out, value.properties, amf0, refs, classLookup);
        }
    }

    /**
     * Only static helpers; no instances are created.
     */
    private Amf3Writer() { }
}
