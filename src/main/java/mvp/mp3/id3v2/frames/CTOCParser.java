/*
 * Reads a table-of-contents frame body: an element ID, a flag byte, an unsigned child count, that
 * many zero-terminated child IDs, then nested frames.
 */
package mvp.mp3.id3v2.frames;

import mvp.mp3.id3v2.Bit;

public class CTOCParser extends CHAPCTOCParser {
	protected String elementID;
	protected boolean isTopLevel;
	protected boolean isOrdered;
	protected String[] childElementIDs;
	protected Frame[] embeddedFrames;
	
	public CTOCParser(Frame frame) {
		byte[] bytes = frame.getBytes();
		elementID = getElementID(bytes);
		
		int offset = elementID.length() +1;
		isTopLevel = Bit.getBit(new byte[]{bytes[offset]}, 6);
		isOrdered = Bit.getBit(new byte[]{bytes[offset]}, 7);
		offset++;
		
		// A signed byte of -1 is read as 255 children.
		int entryCount = bytes[offset];
		// entry count is an unsigned byte
		if (entryCount < 0) entryCount = 256+entryCount;
		childElementIDs = new String[entryCount];
		
		StringBuffer buff;
		for (int i=0; i<entryCount; i++) {
			buff = new StringBuffer();
			// The pre-increment steps past the previous zero, or past the count byte on the first
			// pass.
			while(bytes[++offset] != 0) {
				buff.append((char)bytes[offset]);
			}
			childElementIDs[i] = buff.toString();
		}
		// Moves past the last child's terminator, or past the count byte when there are no
		// children.
		++offset;
		embeddedFrames = getEmbeddedFrames(bytes, offset, frame.getVersion());
	}
	public String getElementID() {
		return elementID;
	}
	public boolean isTopLevel() {
		return isTopLevel;
	}
	public boolean isOrdered() {
		return isOrdered;
	}
	public String[] getChildElementIDs() {
		return childElementIDs;
	}
	public Frame[] getEmbeddedFrames() {
		return embeddedFrames;
	}
}
