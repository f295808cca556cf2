/*
 * Maps a header name held in a byte range to one of the HeaderField constants without building a
 * String. When the single instance is created, reflection collects every public static HeaderField
 * field into 26 buckets keyed by the first letter of the field's Java name. lookup trims spaces,
 * picks a bucket from the upper-cased first byte, and compares lengths and bytes against each
 * candidate's id. The table is filled once in the constructor and only read afterwards.
 */
package unnamed;

import com.quanoria.uv.rtsp.core.HeaderField;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class HeaderFieldIndex {
  private static final HeaderFieldIndex INSTANCE = new HeaderFieldIndex();

  public static HeaderFieldIndex getInstance() {
    return INSTANCE;
  }

  /**
   * Instance field initializers run before this body, so fieldsByChar already has its 26 slots
   * here. Bucket i holds constants whose field name starts with the letter 'A' + i; for example,
   * bucket 2 holds names starting with 'C'.
   */
  private HeaderFieldIndex() {
    HeaderField[] empty = new HeaderField[] {};
    Field[] declaredFields = HeaderField.class.getFields();
    List<HeaderField> fields = new ArrayList<>(16);
    for (int i = 0; i < fieldsByChar.length; i++) {
      String fieldPrefix = String.valueOf((char) (('A') + i));
      // The list is reused for each letter, so it is cleared before every bucket is filled.
      fields.clear();
      for (Field declaredField : declaredFields) {
        if (!Modifier.isStatic(declaredField.getModifiers()) ||
          declaredField.getType() != HeaderField.class ||
          !declaredField.getName().startsWith(fieldPrefix)) {
          continue;
        }
        try {
          // A constant whose value cannot be read is left out of the bucket without any report.
          fields.add((HeaderField) declaredField.get(null));
        } catch (Exception e) {
          // ignore
        }
      }
      // Letters with no constants share one empty array, so lookup can loop over any bucket
      // without a null check.
      fieldsByChar[i] = fields.isEmpty() ? empty : fields.toArray(new HeaderField[fields.size()]);
    }
  }

  /**
   * Known header fields grouped by the first letter of their constant name; index {@code 0} is 'A'.
   */
  private HeaderField[][] fieldsByChar = new HeaderField[('Z') - ('A') + 1][];

  /**
   * Returns null for a range outside buf, an empty or all-space range, a first byte outside A to Z
   * after upper-casing, or no match. Example: "  Cseq " at offset 0, length 7 is trimmed to offset
   * 2, length 4, and 'C' selects bucket 2.
   */
  public HeaderField lookup(byte[] buf, int offset, int length) {
    if (offset < 0 || length <= 0 || length > buf.length - offset) {
      return null;
    }
    while (length > 0 && buf[offset] == ' ') {
      offset += 1;
      length -= 1;
    }
    while (length > 0 && buf[offset + length - 1] == ' ') {
      length -= 1;
    }
    if (length == 0) {
      return null;
    }
    // upper-cased first letter selects the bucket
    int headerIndex = (buf[offset] & 0xDF) - 'A';
    if (headerIndex < 0 || headerIndex >= fieldsByChar.length) {
      return null; // mismatch
    }
    HeaderField[] fields = fieldsByChar[headerIndex];
    for (HeaderField field : fields) {
      byte[] id = field.id;
      if (id.length != length) {
        continue;
      }
      // Bytes are compared from the end down to index 1, each input byte with bit 0x20 cleared, so
      // id must hold bytes in that masked form. Index 0 is never compared here. A one-byte name
      // never reaches the return, so null comes back.
      for (int i = length - 1; i > 0; i--) {
        if (id[i] != (buf[offset + i] & 0xDF)) {
          break;
        }
        if (i == 1) {
          return field;
        }
      }
    }
    return null;
  }
}
