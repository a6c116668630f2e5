/*
 * Treats a byte array as a run of bits numbered from the most significant bit of the first byte,
 * so index 0 is 0x80 of bytes[0] and index 8 is 0x80 of bytes[1]. Both public methods check the
 * index, then expand the array into one boolean per bit through convert.
 */
package mvp.mp3.id3v2;

public final class Bit {
  private Bit() {

  }

  public static boolean getBit(byte[] bytes, int index) {
    if (index > bytes.length * 8 - 1 || index < 0)
      throw new IndexOutOfBoundsException("IndexOutOfBoundsException: " +
                                          index);
    boolean[] bits = convert(bytes);
    return bits[index];
  }

  /**
   * Returns a new array and leaves the argument unchanged. Each byte is rebuilt from its 8 bits as
   * a binary string: setting index 0 of {0} gives "10000000", which is 128 and so the byte -128.
   */
  public static byte[] setBit(byte[] bytes, int index, boolean value) {
    if (index > bytes.length * 8 - 1 || index < 0)
      throw new IndexOutOfBoundsException("IndexOutOfBoundsException: " +
                                          index);
    boolean[] bits = convert(bytes);
    bits[index] = value;
    byte[] newBytes = new byte[bytes.length];
    for (int i = 0; i < bytes.length; i++) {
      String bin = new String();
      for (int j = 0; j < bits.length / bytes.length; j++)
        bin += (bits[j + i * 8]) ? "1" : "0";
      try {
        newBytes[i] = (byte)Integer.parseInt(bin, 2);
      }
      catch (NumberFormatException nfe) {}
    }
    return newBytes;
  }

  private static boolean[] convert(byte[] bytes) {
    String bin = new String();
    for (int i = 0; i < bytes.length; i++) {
      // Adding 256 maps negative bytes to 128..255, so toBinaryString yields at most 8 digits, and
      // leading zeros then pad it to exactly 8.
      String s = Integer.toBinaryString((bytes[i] < 0) ? bytes[i] + 256 :
                                                             bytes[i]);
      while (s.length() < 8)
        s = "0" + s;
      bin += s;
    }
    boolean[] bits = new boolean[bytes.length * 8];
    for (int i = 0; i < bits.length; i++)
      bits[i] = (bin.charAt(i) == '1') ? true : false;
    return bits;
  }
}
