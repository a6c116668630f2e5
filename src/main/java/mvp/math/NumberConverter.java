package mvp.math;

/**
 * Numbers conversion utility class.
 *
 */
public class NumberConverter {
	
	/**
	 * Inhibits the instantiation.
	 */
	private NumberConverter() {
		// Only static methods, so no instances.
		;
	}
	
	/**
	 * Converts short integer into array of bytes.
	 *
	 * @param s  the converted value
	 * @return array of bytes
	 */
	public static byte[] shortToByteArray(short s) {
		byte[] array = new byte[2];
		
		// Big-endian: the most significant byte goes first, e.g. 0x1234 gives {0x12, 0x34}. The
		// byte cast keeps only the low 8 bits of each shift.
		for (int i = 0; i < array.length; i++)
			array[array.length - i - 1] = (byte) (s >>> (i * 8));
		
		return array;
	}
	
	/**
	 * Converts integer into array of bytes.
	 *
	 * @param i  the converted value
	 * @return array of bytes
	 */
	public static byte[] intToByteArray(int i) {
		byte[] array = new byte[4];
		
		for (int byteIndex = 0; byteIndex < array.length; byteIndex++)
			array[array.length - byteIndex - 1] = (byte) (i >>> (byteIndex * 8));
		
		return array;
	}
	
	/**
	 * Converts long integer into array of bytes.
	 *
	 * @param l  the converted value
	 * @return array of bytes
	 */
	public static byte[] longToByteArray(long l) {
		byte[] array = new byte[8];
		
		for (int i = 0; i < array.length; i++)
			array[array.length - i - 1] = (byte) (l >>> (i * 8));
		
		return array;
	}
	
	/**
	 * Converts array of bytes into short integer.
	 *
	 * @param array  the array of bytes
	 * @return short integer
	 */
	public static short byteArrayToShort(byte[] array) {
		return byteArrayToShort(array, 0);
	}
	
	/**
	 * Converts array of bytes into short integer. Starts with parsing at startIndex position.
	 *
	 * @param array  the array of bytes
	 * @return short integer
	 */
	public static short byteArrayToShort(byte[] array, int startIndex) {
		int s = 0;
		
		for (int i = 0; i < 2; i++) {
			// Shifting before OR-ing puts the first array byte highest, matching shortToByteArray.
			s <<= 8;
			// startIndex + 2 must not exceed array.length, or an ArrayIndexOutOfBoundsException is
			// thrown.
			int b = array[startIndex + i];
			
			// remove all sign bits
			if (b < 0)
				b = b << 24 >>> 24;
			
			// The sign-bit step leaves b in 0..255, e.g. byte 0xFE (-2) becomes 254. Without it,
			// sign-extended ones would overwrite the bytes already shifted in.
			s |= b;
		}
		
		// The cast keeps the low 16 bits and restores the sign, e.g. {0xFF, 0xFE} gives -2.
		return (short) s;
	}
	
	/**
	 * Converts array of bytes into integer.
	 *
	 * @param array  the array of bytes
	 * @return integer
	 */
	public static int byteArrayToInt(byte[] array) {
		return byteArrayToInt(array, 0);
	}
	
	/**
	 * Converts array of bytes into integer. Starts with parsing at startIndex position.
	 *
	 * @param array  the array of bytes
	 * @return integer
	 */
	public static int byteArrayToInt(byte[] array, int startIndex) {
		int integer = 0;
		
		for (int i = 0; i < 4; i++) {
			integer <<= 8;
			// Needs four bytes from startIndex. Same sign-bit masking as the short version.
			int b = array[startIndex + i];
			
			// remove all sign bits
			if (b < 0)
				b = b << 24 >>> 24;
			
			integer |= b;
		}
		
		return integer;
	}
	
	/**
	 * Converts array of bytes into long integer.
	 *
	 * @param array  the array of bytes
	 * @return long integer
	 */
	public static long byteArrayToLong(byte[] array) {
		return byteArrayToLong(array, 0);
	}
	
	/**
	 * Converts array of bytes into long integer. Starts with parsing at startIndex position.
	 *
	 * @param array  the array of bytes
	 * @return long integer
	 */
	public static long byteArrayToLong(byte[] array, int startIndex) {
		long l = 0;
		
		for (int i = 0; i < 8; i++) {
			l <<= 8;
			// b is a long so the 56-bit shifts act on 64 bits. Needs eight bytes from startIndex.
			long b = array[startIndex + i];
			
			// remove all sign bits
			if (b < 0)
				b = b << 56 >>> 56;
			
			l |= b;
		}
		
		return l;
	}
	
}
