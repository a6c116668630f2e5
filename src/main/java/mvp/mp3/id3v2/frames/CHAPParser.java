/*
 * Reads a chapter frame body: an element ID and its zero, four 4-byte integers, then nested frames
 * parsed by the shared base.
 */
package mvp.mp3.id3v2.frames;

import mvp.math.NumberConverter;

public class CHAPParser extends CHAPCTOCParser {
	protected String elementID;
	protected int startTime;
	protected int endTime;
	protected int startOffset;
	protected int endOffset;
	protected Frame[] embeddedFrames;
	
	public CHAPParser(Frame frame) {
		byte[] bytes = frame.getBytes();
		elementID = getElementID(bytes);
		
		// Skips the ID and its zero; for ID "ch1" the fields start at 4, 8, 12 and 16, and nested
		// frames at 20.
		int offset = elementID.length() +1;
		startTime = NumberConverter.byteArrayToInt(bytes, offset);
		offset += 4;
		endTime = NumberConverter.byteArrayToInt(bytes, offset);
		offset += 4;
		startOffset = NumberConverter.byteArrayToInt(bytes, offset);
		offset += 4;
		endOffset = NumberConverter.byteArrayToInt(bytes, offset);
		offset += 4;
		// Nested frames take the outer frame's version, which picks their size format.
		embeddedFrames = getEmbeddedFrames(bytes, offset, frame.getVersion());
	}
	public String getElementID() {
		return elementID;
	}
	public int getStartTime() {
		return startTime;
	}
	public int getEndTime() {
		return endTime;
	}
	public int getStartOffset() {
		return startOffset;
	}
	public int getEndOffset() {
		return endOffset;
	}
	public Frame[] getEmbeddedFrames() {
		return embeddedFrames;
	}
}
