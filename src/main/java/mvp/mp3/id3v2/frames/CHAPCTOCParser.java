/*
 * Base of the chapter and table-of-contents parsers, which share the reading of an element ID and
 * the parsing of frames nested after their fixed fields.
 */
package mvp.mp3.id3v2.frames;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import mvp.math.NumberConverter;
import mvp.mp3.id3v2.Syncsafe;

public class CHAPCTOCParser {
	
	/**
	 * Collects bytes up to the first zero or the array end, one char per byte, so the length
	 * equals the bytes read before the terminator.
	 */
	protected String getElementID(byte[] bytes) {
		StringBuffer elementIDBuff = new StringBuffer();
		for (int i=0; i<bytes.length && bytes[i]!=0; i++) {
			elementIDBuff.append((char)bytes[i]);
		}
		return elementIDBuff.toString();
	}
	
	protected Frame[] getEmbeddedFrames(byte[] bytes, int index, int version) {
		Vector eFrames = new Vector();

		// Each pass reads a 10-byte header (ID, size, two flags), then size body bytes, so the
		// rest of the array must hold whole frames.
		while (index < bytes.length) {
			byte[] efIDBytes = new byte[4];
			byte[] efSyncsafeBytes = new byte[4];
			for (int a=0; a<4; a++) {
				efIDBytes[a] = bytes[index];
				efSyncsafeBytes[a] = bytes[index+4];
				index++;
			}
			String id = new String();
			try {
				id = new String(efIDBytes, "ISO_8859_1");
			} catch (UnsupportedEncodingException uee) {
				// won't happen
			}
			// Version 4 sizes are syncsafe: 00 00 02 01 gives 2*128+1 = 257.
			int size = version == 4 ? Syncsafe.getSize(efSyncsafeBytes) : NumberConverter.byteArrayToInt(efSyncsafeBytes);
			index += 4;
			byte[] efFlagBytes = new byte[2];
			for (int a=0; a<2; a++) {
				efFlagBytes[a] = bytes[index++];
			}
			byte[] efBytes = new byte[size];
			for (int a=0; a<size; a++) {
				efBytes[a] = bytes[index++];
			}
			eFrames.add(new Frame(id, efFlagBytes, efBytes, version));
		}
		Frame[] embeddedFrames = new Frame[eFrames.size()];
		for (int i=0; i<embeddedFrames.length; i++) {
			embeddedFrames[i] = (Frame)eFrames.get(i);
		}
		
		return embeddedFrames;
	}
	
}
