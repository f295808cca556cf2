/*
 * Writes one list holding most kinds of value with ObjectStreams and reads it back, checking
 * equality, and identity where the same object appears twice, since repeated values are sent as
 * references. Point has no equals, so its fields are compared one by one.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ObjectStreamsTest {

    public static class Point {
        public String name;
        public int x;
    }

    private static Point point(final String name, final int x) {
        final Point p = new Point();
        p.name = name;
        p.x = x;
        return p;
    }

    @Test
    public void valuesWrittenByAmf3WriterReadBackEqual() throws Exception {
        final Map<String, Object> map = new LinkedHashMap<>();
        map.put("a", 1);
        map.put("b", "héllo ✓");
        final List<Object> list = new ArrayList<>(Arrays.asList("héllo ✓", 2.5, true));
        final XmlText xml = new XmlText("<a>1</a>");
        final Date date = new Date(1234567890123L);
        final MixedArray mixed = new MixedArray(map, Arrays.asList(7, "z"));
        final Point p1 = point("p1", 3);
        final Point p2 = point("p2", -4);
        // Externalized values come before the first typed object and XML before the first
        // reference, so trait and object references check that both sides number alike.
        final List<Object> root = Arrays.asList(new ArrayCollection(new ArrayList<>(Arrays.asList("x", 1))),
            new ObjectProxy(new LinkedHashMap<>(Map.of("k", "v"))), xml, xml, list, list, date, date,
            p1, p2, map, mixed, new byte[] { 1, 2, 3 }, new int[] { 5, 6 }, 1L << 40, null, Undefined.INSTANCE, "");

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectStreams.write(out, root, null);
        final byte[] bytes = out.toByteArray();
        // In AMF terms 0x11 switches to AMF3 and 0x09 marks an array, here the root list.
        assertEquals(0x11, bytes[0]);
        assertEquals(0x09, bytes[1]);

        final List<?> back = (List<?>) ObjectStreams.read(new ByteArrayInputStream(bytes), null);
        assertEquals(root.size(), back.size());
        assertEquals(root.get(0), back.get(0));
        assertEquals(root.get(1), back.get(1));
        assertEquals(xml.text, ((XmlText) back.get(2)).text);
        // The second occurrence must read back as the same instance, not an equal copy.
        assertSame(back.get(2), back.get(3));
        assertEquals(list, back.get(4));
        assertSame(back.get(4), back.get(5));
        assertEquals(date, back.get(6));
        assertSame(back.get(6), back.get(7));
        for (int i = 8; i < 10; i++) {
            final Point expected = (Point) root.get(i);
            final Point actual = (Point) back.get(i);
            assertEquals(expected.name, actual.name);
            assertEquals(expected.x, actual.x);
        }
        assertEquals(map, back.get(10));
        final MixedArray mixedBack = (MixedArray) back.get(11);
        assertEquals(mixed.properties, mixedBack.properties);
        assertEquals(mixed.elements, mixedBack.elements);
        // A byte array comes back as a ByteSlice over the read data, so only offset up to offset
        // plus length is compared.
        final ByteSlice slice = (ByteSlice) back.get(12);
        assertArrayEquals(new byte[] { 1, 2, 3 }, Arrays.copyOfRange(slice.data, slice.offset, slice.offset + slice.length));
        // An int array comes back as a list of Integers.
        assertEquals(Arrays.asList(5, 6), back.get(13));
        // 2^40 lies past AMF3's 29-bit integer range, yet reads back as an equal Long.
        assertEquals(1L << 40, back.get(14));
        assertNull(back.get(15));
        // Undefined is read back as the same singleton instance.
        assertSame(Undefined.INSTANCE, back.get(16));
        assertEquals("", back.get(17));
    }
}
