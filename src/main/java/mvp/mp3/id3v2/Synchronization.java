/*
 * Converts ID3v2 data between its unsynchronised form, in which a zero byte follows some 0xFF
 * bytes, and its plain form. synchronize drops the zero of each 0xFF 0x00 pair, and unsynchronize
 * inserts zeros. Both locate byte patterns with find and return the input array itself when there
 * is nothing to change.
 */
package mvp.mp3.id3v2;

import java.util.Arrays;
import java.util.Vector;

public final class Synchronization {
  private Synchronization() {

  }

  public static byte[] synchronize(byte[] values) {
    // Example: {FF, 00, E0} gives index 0, so i = 1 is skipped and the result is {FF, E0}.
    int[] indexes = find(new byte[]{(byte)255, (byte)0}, values);
    if (indexes.length == 0)
      return values;
    byte[] newValues = new byte[values.length - indexes.length];
    int dropped = 0;
    // dropped counts the zeros dropped so far, so each kept byte moves left by that many.
    for (int i = 0; i < values.length; i++)
      if (dropped == indexes.length)
        newValues[i - dropped] = values[i];
      else if (indexes[dropped] + 1 != i)
        newValues[i - dropped] = values[i];
      else
        dropped++;
    return newValues;
  }

  /**
   * Inserts a zero after each 0xFF that is followed by 0xF0 to 0xFF, which as signed bytes are -16
   * to -1. When at least one such 0xFF is found, a zero also goes after each existing 0xFF 0x00
   * pair.
   */
  public static byte[] unsynchronize(byte[] values) {
    Vector insertZeroIndexes = new Vector();
    for (int i = 1; i < values.length; i++)
      if (values[i - 1] == (byte)255 && values[i] >= (byte)-16 && values[i] < 0)
        insertZeroIndexes.add(new Integer(i - 1));
    if (insertZeroIndexes.size() == 0)
      return values;
    int[] restIndexes = find(new byte[]{(byte)255, (byte)0}, values);
    for (int i = 0; i < restIndexes.length; i++)
      insertZeroIndexes.add(new Integer(restIndexes[i]));
    Object[] objects = insertZeroIndexes.toArray();
    int[] indexes = new int[objects.length];
    for (int i = 0; i < objects.length; i++)
      indexes[i] = ((Integer) objects[i]).intValue();
    Arrays.sort(indexes);
    // Each earlier insertion shifts later positions by one, hence + i: for {FF, E0, FF, F1} the
    // indexes 0 and 2 give inserts at 1 and 4, producing {FF, 00, E0, FF, 00, F1}.
    for (int i = 0; i < indexes.length; i++)
      values = insert((byte)0, indexes[i] + i + 1, values);
    return values;
  }

  /**
   * Returns the start position of each match in ascending order, checking every offset, overlaps
   * included.
   */
  private static int[] find(byte[] find, byte[] values) {
    Vector matches = new Vector();
    int index = 0;
    while (index <= values.length - find.length) {
      boolean include = true;
      for (int i = 0; i < find.length; i++) {
        if (find[i] != values[index + i]) {
          include = false;
          break;
        }
      }
      if (include) {
        matches.add(new Integer(index));
      }
      index++;
    }

    Object[] objects = matches.toArray();
    int[] indexes = new int[objects.length];
    for (int i = 0; i < objects.length; i++) {
      indexes[i] = ((Integer) objects[i]).intValue();
    }
    return indexes;
  }

  /**
   * index may equal values.length, in which case b is appended.
   */
  public static byte[] insert(byte b, int index, byte[] values) {
    byte[] newValues = new byte[values.length + 1];
    for (int i = 0; i < index; i++)
      newValues[i] = values[i];
    newValues[index] = b;
    for (int i = index + 1; i < newValues.length; i++)
      newValues[i] = values[i - 1];
    return newValues;
  }
}
