package mvp.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This class it provides byte by byte data moving within a file in random access mode.
 *
 */
public class BytesTranslator {
	
	/** File instance. */
	protected File file;
	
	/**
	 * Creates a byte by byte data translator for single file.
	 *
	 * @param file  the source file
	 */
	public BytesTranslator(File file) {
		this.file = file;
	}
	
	/**
	 * Moves the data from the start position up to the end of the file so that it begins at the end position.
	 * Translator is using fix inner 20 KB buffer.<br>
	 * Examples:
	 * <pre>
	 * file contains data "abcdefghij"
	 * ---------------------------------
	 * translateBytes(4L, 7L):
	 * result file contains data "abcdefgefghij"
	 * ---------------------------------
	 * translateBytes(7L, 4L):
	 * result file contains data "abcdhij"
	 * </pre>
	 */
	public void translateBytes(long startPos, long endPos) throws IOException {
		// Default buffer is 20 * 1024 = 20480 bytes.
		translateBytes(startPos, endPos, 20 * 1024);
	}
	
	/**
	 * Moves the data from the start position up to the end of the file so that it begins at the end position.
	 * Translator is using fix inner buffer with defined size.<br>
	 * Examples:
	 * <pre>
	 * file contains data "abcdefghij"
	 * ---------------------------------
	 * translateBytes(4L, 7L):
	 * result file contains data "abcdefgefghij"
	 * ---------------------------------
	 * translateBytes(7L, 4L):
	 * result file contains data "abcdhij"
	 * </pre>
	 */
	public void translateBytes(long startPos, long endPos, int bufferSize) throws IOException {
		// Equal positions move nothing, so the file is not even opened.
		if (startPos == endPos)
			return;
		
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		byte[] buf = new byte[bufferSize];
		int bytesRead;
		
		// Forward shifting copies blocks from the end backwards, so each block is read before an
		// overlapping write overwrites it.
		if (startPos < endPos) {
			// shifting data ahead
			long offset = endPos - startPos;
			
			// prepare first read
			long currentReadCount = buf.length;
			// The first block is the last bufferSize bytes. A file shorter than the buffer gives a
			// negative position here, which the last-loop branch clamps to startPos.
			long currentReadPos = raf.length() - currentReadCount;
			long currentWritePos = currentReadPos + offset;
			boolean lastRevolution = false;
			
			// perform group moving job of the file, from the end backwards
			while (true) {
				// check if this is last read loop
				if (currentReadPos < startPos) {
					// Worked example: 10-byte file, buffer 4, translateBytes(4, 7). First pass
					// reads 6..9 and writes at 9, growing the file to 13 bytes. Next readPos 2 <
					// 4, so count = 2 + 4 - 4 = 2, and bytes 4..5 are written at 7.
					currentReadCount = currentReadPos + currentReadCount - startPos;
					currentReadPos = startPos;
					currentWritePos = endPos;
					lastRevolution = true;
				}
				
				// copy a block of the file
				raf.seek(currentReadPos);
				bytesRead = raf.read(buf, 0, (int) currentReadCount);
				raf.seek(currentWritePos);
				raf.write(buf, 0, bytesRead);
				
				// check if this is last loop
				if (lastRevolution)
					break;
				
				// set new positions
				currentReadPos -= currentReadCount;
				currentWritePos -= currentReadCount;
			}
		} else {
			// shifting data back
			long offset = startPos - endPos;
			
			// start moving job of the file
			raf.seek(startPos);
			
			// Backward shifting runs front to back, since the write position always trails the
			// read position. It stops when read returns -1 at end of file.
			while (-1 != (bytesRead = raf.read(buf, 0, buf.length))) {
				raf.seek(endPos);
				raf.write(buf, 0, bytesRead);
				
				endPos += buf.length;
				startPos += buf.length;
				raf.seek(startPos);
			}
			
			// file shrink due to data shifting
			raf.setLength(raf.length() - offset);
		}
		
		raf.close();
	}
	
}
