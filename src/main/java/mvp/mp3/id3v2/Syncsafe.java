package mvp.mp3.id3v2;

public final class Syncsafe {
	
	private Syncsafe() {}
	
	public static void makeSizeSyncsafe(byte[] b, int size) throws TooBigValueException {
		// maximum number that 7 bits per byte can represent
		double maxValue = Math.pow(2, b.length*8-b.length);
		if (size > maxValue) throw new TooBigValueException();
		
		String binSize = Integer.toBinaryString(size);
		
		/* just to be sure that our number has
		 * exactly 8 bits per byte */
		while (binSize.length() != b.length*8) {
			binSize = "0" + binSize;
		}
		
		for (int i=b.length-1; i>=0; i--) {
			// take the 7 LSB digits
			String oneByte = binSize.substring(binSize.length()-7,
											   binSize.length());
			binSize = binSize.substring(0, binSize.length()-7);
				
			// put the value to byte[i]
			try {
				b[i] = Byte.parseByte(oneByte,2);
			} catch (NumberFormatException nfe) {
			}
		}
	}
	
	/**
	 * Returns the size of the data, described by the syncsafe size bytes.
	 * 
	 * @param syncsafeSize the syncsafe representation of a size.
	 * @return the size of the data.
	 */
	public static int getSize(byte[] syncsafeSize) {
		String binSize = new String();
		
		for (int i=0; i<syncsafeSize.length; i++) {
			// the high bit of a size byte is not part of the size
			String oneByte = Integer.toBinaryString(syncsafeSize[i] & 0x7F);
			
			// just to be sure that 7 bits are always taken
			while (oneByte.length() < 7) {
				oneByte = "0" + oneByte;
			}
			
			binSize = binSize + oneByte;
		}
		
		int size = 0;
		try {
			size = Integer.parseInt(binSize,2);
		} catch (NumberFormatException nfe) {
		}
		
		return size;
	}
}
