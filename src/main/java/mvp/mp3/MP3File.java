package mvp.mp3;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;

import mvp.mp3.id3v1.ID3v1;
import mvp.mp3.id3v2.Header;
import mvp.mp3.id3v2.ID3v2Reader;
import mvp.mp3.id3v2.ID3v2Writer;
import mvp.mp3.id3v2.UnsupportedVersionException;

/**
 * Representation of MP3 file in filesystem.
 *
 */
public class MP3File extends File {
	
	/** MP3 file ID3v1 tag. */
	private ID3v1 id3v1;
	
	/** MP3 file ID3v2 tag header. */
	private Header id2Header;
	
	/** MP3 first frame audio data position. */
	private int firstAudioFrameHeaderPosition;
	
	/** MP3 file MPEG header information. */
	private String mpeg;
	
	/** Flag on VBR mp3 file. */
	private boolean isVBR = false;
	
	/** Total frames count of VBR mp3 file. */
	private int vbrFramesCount = -1;
	
	/** Total bytes size of VBR mp3 file. */
	private int vbrBytesCount = -1;
	
	/** Bit rates table from mp3 format specification. */
	private final int[][][] bitRates = {
				{ { 0, 0, 0 }, { 0, 0, 0 } },
				{ { 32, 32, 32 }, { 32, 8, 8 } },
				{ { 64, 48, 40 }, { 48, 16, 16 } },
				{ { 96, 56, 48 }, { 56, 24, 24 } },
				{ { 128, 64, 56 }, { 64, 32, 32 } },
				{ { 160, 80, 64 }, { 80, 40, 40 } },
				{ { 192, 96, 80 }, { 96, 48, 48 } },
				{ { 224, 112, 96 }, { 112, 56, 56 } },
				{ { 256, 128, 112 }, { 128, 64, 64 } },
				{ { 288, 160, 128 }, { 144, 80, 80 } },
				{ { 320, 192, 160 }, { 160, 96, 96 } },
				{ { 352, 224, 192 }, { 176, 112, 112 } },
				{ { 384, 256, 224 }, { 192, 128, 128 } },
				{ { 416, 320, 256 }, { 224, 144, 144 } },
				{ { 448, 384, 320 }, { 256, 160, 160 } } };
	
	/** Sampling rates table from mp3 format specification. */
	private final int[][] sampleRates = { { 44100, 22050, 11025 }, { 48000, 24000, 12000 }, { 32000, 16000, 8000 } };
	
	/** Samples per frame table from mp3 format specification. */
	private final int[][] samplesPerFrame = { { 384, 384, 384 }, { 1152, 1152, 1152 }, { 1152, 576, 576 } };
	
	/** Xing header offsets table from mp3 format specification. */
	private final int[][] xingHeaderOffsets = { { 32, 17 }, { 17, 9 } };
	
	/**
	 * @see java.io.File#File(java.io.File,java.lang.String)
	 */
	public MP3File(File parent, String child) throws NoMP3FormatException, IOException {
		super(parent, child);
		// init runs during construction. A name not ending in ".mp3", or no valid frame header
		// after the ID3v2 tag, throws NoMP3FormatException.
		init();
	}
	
	/**
	 * @see java.io.File#File(java.lang.String)
	 */
	public MP3File(String pathname) throws NoMP3FormatException, IOException {
		super(pathname);
		init();
	}
	
	/**
	 * @see java.io.File#File(java.lang.String,java.lang.String)
	 */
	public MP3File(String parent, String child) throws NoMP3FormatException, IOException {
		super(parent, child);
		init();
	}
	
	/**
	 * @see java.io.File#File(java.net.URI)
	 */
	public MP3File(URI uri) throws NoMP3FormatException, IOException {
		super(uri);
		init();
	}
	
	/**
	 * Checks whether this file is valid MP3 format or not.
	 *
	 * @return true if this is valid mp3, false if not
	 */
	public boolean isMP3() {
		// if mp3 signature is not available then it is not mp3 file
		return mpeg != null;
	}
	
	/**
	 * Gets the MP3 first audio frame header offset. The offset is zero based.
	 *
	 * @return first audio frame header offset or -1 if this mp3 is not valid
	 */
	public int getFirstAudioFrameHeaderPosition() {
		// mpeg is null only after reloadMP3Data reset the state and its init threw.
		return isMP3() ? firstAudioFrameHeaderPosition : -1;
	}
	
	/**
	 * Gets the MP3 first valid audio frame size ignoring all inner frames if VBR.
	 *
	 * @return the first valid audio frame size
	 */
	public int getFirstAudioFrameSize() {
		// get samples per frame
		int spf = samplesPerFrame[getLayer() - 1][Math.round(getMPEGVersion()) - 1];
		
		// no (0) up round therefore add padding size byte
		return (spf / 8 * (getBitrate() * 1000) / getSamplingRate()) + getPaddingSize();
	}
	
	/**
	 * Gets the MP3 total audio frames count in this file.
	 *
	 * @return audio frames count
	 */
	public int getAudioFramesCount() {
		// VBR files use the header frame count. When the Xing flags lack the frames field, as for
		// constant bitrate, the count is estimated as data size / first frame size.
		if (isVBR && vbrFramesCount > -1)
			return vbrFramesCount;
		
		// calculate total frame count
		return (int) getAudioDataSize() / getFirstAudioFrameSize();
	}
	
	/**
	 * Gets the MP3 file MPEG version.
	 *
	 * @return MPEG version
	 */
	public float getMPEGVersion() {
		// Maps 00, 10, 11 to 2.5, 2.0, 1.0. Callers use Math.round, so 1.0, 2.0 and 2.5 become 1,
		// 2 and 3. "01" never reaches here, because checkHeaderValidity rejects it.
		String flag = mpeg.substring(0, 2);
		
		if (flag.equals("00")) {
			return 2.5f;
		} else if (flag.equals("10")) {
			return 2.0f;
		} else {
			return 1.0f;
		}
	}
	
	/**
	 * Gets the MP3 file layer.
	 *
	 * @return layer
	 */
	public int getLayer() {
		// "00" is rejected by checkHeaderValidity, so the else branch covers only "11".
		String flag = mpeg.substring(2, 4);
		
		if (flag.equals("01")) {
			return 3;
		} else if (flag.equals("10")) {
			return 2;
		} else {
			return 1;
		}
	}
	
	/**
	 * Checks whether MP3 file is protected by two byte CRC protection or not.
	 *
	 * @return true if is protected, false if not
	 */
	public boolean isProtected() {
		// mpeg protection metodh
		String flag = mpeg.substring(4, 5);
		
		if (flag.equals("0")) {
			return true; // protected
		} else {
			return false; // unprotected
		}
	}
	
	/**
	 * Gets the MP3 file bitrate. In case of VBR bitrate is calculated in fact. Otherwise it matches constant one.
	 *
	 * @return bitrate in kbps
	 */
	public int getBitrate() {
		// Without a frame count, or under one second, the VBR length gives no average, so the frame
		// header's bitrate stands.
		if (isVBR && vbrFramesCount > -1 && getAudioLength() > 0) { // get average bitrate
			// general bitrate calculation
			if (vbrBytesCount < 0)
				vbrBytesCount = (int) getAudioDataSize();
			
			// Average bitrate is bytes * 8 / seconds / 1000, all integer, e.g. 4,000,000 bytes
			// over 250 s gives 128.
			return (int) (vbrBytesCount * 8L / getAudioLength() / 1000);
		}
		
		int version = Math.round(getMPEGVersion());
		int layer = getLayer();
		int headerValue = 0;
		
		try {
			headerValue = Integer.parseInt(mpeg.substring(5, 9), 2);
		} catch (NumberFormatException nfe) {
		}
		
		// Indexed by the 4-bit bitrate field, then version - 1 (MPEG 2.5 shares MPEG 2's column),
		// then layer - 1. Index 0 yields 0.
		return bitRates[headerValue][Math.min(version, 2) - 1][layer - 1];
	}
	
	/**
	 * Gets the MP3 file sampling rate.
	 *
	 * @return sampling rate in Hz
	 */
	public int getSamplingRate() {
		int version = Math.round(getMPEGVersion());
		int headerValue = 0;
		
		try {
			headerValue = Integer.parseInt(mpeg.substring(9, 11), 2);
		} catch (NumberFormatException nfe) {
		}
		
		// Indexed by the 2-bit sampling field, then version - 1, e.g. "00" with MPEG 1 gives
		// 44100.
		return sampleRates[headerValue][version - 1];
	}
	
	/**
	 * Checks whether MP3 file is padded.
	 *
	 * @return true if is padded, false if not
	 */
	public boolean isPadded() {
		return mpeg.substring(11, 12).equals("1") ? true : false;
	}
	
	/**
	 * Gets the MP3 audio frame padding size. The padding occurs when frame size is not full divided by sampling rate.
	 *
	 * @return padding size in bytes
	 */
	public int getPaddingSize() {
		// Layer 1 pads by 4 bytes, layers 2 and 3 by 1.
		int padding = 0;
		
		// check for used padding (true = 1, false = 0)
		if (isPadded())
			// calculate padding size
			padding = getLayer() == 1 ? 4 : 1;
		
		return padding;
	}
	
	/**
	 * Checks whether MP3 file has private bit set or not.
	 *
	 * @return true if private bit is set, false if not
	 */
	public boolean isPrivateBitSet() {
		return mpeg.substring(12, 13).equals("1") ? true : false;
	}
	
	/**
	 * Gets the MP3 file channel mode.
	 *
	 * @return channel mode: 0-stereo, 1-joint stereo, 2-dual channel, 3-mono
	 */
	public int getChannelMode() {
		String flag = mpeg.substring(13, 15);
		
		// check for channels in stream
		if (flag.equals("00")) {
			return 0; // stereo
		} else if (flag.equals("01")) {
			return 1; // joint stereo
		} else if (flag.equals("10")) {
			return 2; // 2 channels
		} else {
			return 3; // mono (1 channel)
		}
	}
	
	/**
	 * Checks whether MP3 file has active the mid/side stereo flag or not.
	 *
	 * @return true if active
	 */
	public boolean isMSStereo() {
		// this flag is relevant only when main channel mode is joint stereo
		if (getChannelMode() != 1)
			return false;
		
		// and only for layer 3
		if (getLayer() != 3)
			return false;
		
		// Bits 15 and 16 count only for joint stereo in layer 3, hence the two checks above.
		return mpeg.substring(15, 16).equals("1") ? true : false;
	}
	
	/**
	 * Checks whether MP3 file has active the intensity stereo flag or not.
	 *
	 * @return true if active
	 */
	public boolean isIntensityStereo() {
		// this flag is relevant only when main channel mode is joint stereo
		if (getChannelMode() != 1)
			return false;
		
		// and only for layer 3
		if (getLayer() != 3)
			return false;
		
		return mpeg.substring(16, 17).equals("1") ? true : false;
	}
	
	/**
	 * Checks whether MP3 file is copyrighted or not.
	 *
	 * @return true if is copyrighted, false if not
	 */
	public boolean isCopyrighted() {
		return mpeg.substring(17, 18).equals("1") ? true : false;
	}
	
	/**
	 * Checks whether MP3 file is original or not.
	 *
	 * @return true if is original, false if not
	 */
	public boolean isOriginal() {
		return mpeg.substring(18, 19).equals("1") ? true : false;
	}
	
	/**
	 * Gets the MP3 file emphasis value.
	 *
	 * @return emphasis
	 */
	public int getEmphasis() {
		int emp = 0;
		
		try {
			emp = Integer.parseInt(mpeg.substring(19, 21), 2);
		} catch (NumberFormatException nfe) {
		}
		
		return emp;
	}
	
	/**
	 * Gets the MP3 file real audio data size in bytes.
	 *
	 * @return bytes
	 */
	public long getAudioDataSize() {
		// get the audio data size without the tags
		int tagSize = (getID3v1().tag() ? 128 : 0) + getFirstAudioFrameHeaderPosition();
		
		// Removes the 128-byte ID3v1 tag and everything before the first frame, e.g. a
		// 5,000,000-byte file with ID3v1 and first frame at 4096 gives 4,995,776.
		return length() - tagSize;
	}
	
	/**
	 * Gets the MP3 file real audio length in seconds.
	 *
	 * @return length in seconds
	 */
	public int getAudioLength() {
		// Without a frame count the length is estimated from the data size as for constant bitrate.
		if (isVBR && vbrFramesCount > -1) { // get average audio length
			// general audio length calculation
			if (vbrBytesCount < 0)
				vbrBytesCount = (int) getAudioDataSize();
			
			// get samples per frame
			int spf = samplesPerFrame[getLayer() - 1][Math.round(getMPEGVersion()) - 1];
			
			// Seconds = frames * samples per frame / sampling rate, e.g. 10000 * 1152 / 44100 =
			// 261.
			return (int) ((long) vbrFramesCount * spf / getSamplingRate());
		}
		
		// Integer steps left to right, e.g. 4,000,000 / 128 = 31250, * 8 = 250000, / 1000 = 250 s.
		return (int) getAudioDataSize() / getBitrate() * 8 / 1000;
	}
	
	/**
	 * Gets the MP3 file real audio length in formatted string "[hh:]mm:ss".
	 *
	 * @param hoursAlways  an optional switch for displaying hours always, even if the length is shorter than 60 minutes
	 * @return length in formatted string
	 */
	public String getFormattedAudioLength(boolean hoursAlways) {
		int length = getAudioLength();
		int hours = length / 3600;
		// Seconds come from total minutes before hours are taken out, e.g. 3725 s gives hours 1,
		// minutes 62, seconds 5, then minutes 2, so "01:02:05".
		int minutes = length / 60;
		int seconds = length - minutes * 60;
		minutes -= hours * 60;
		
		StringBuffer sb = new StringBuffer();
		
		// hours if necessary
		if (hours > 0 || hoursAlways) {
			if (hours < 10)
				sb.append("0");
			
			sb.append(hours + ":");
		}
		
		if (minutes < 10)
			sb.append("0");
		
		sb.append(minutes + ":");
		
		// append seconds
		if (seconds < 10)
			sb.append("0");
		
		// finish
		sb.append(seconds);
		
		// return length
		return sb.toString();
	}
	
	/**
	 * Reads Xing header which brings general information about this mp3.
	 *
	 * @return true if read was successfull
	 */
	private boolean readXingHeader() throws IOException {
		// find proper offset byte according to MPEG version and channel mode
		int channelIndex = getChannelMode() == 3 ? 1 : 0;
		// Offset row is mono or not, column is MPEG 1 or not. The id is read at header position +
		// 4 header bytes + this offset.
		int versionIndex = getMPEGVersion() == 1.0f ? 0 : 1;
		int offset = xingHeaderOffsets[channelIndex][versionIndex];
		
		// open file in random access
		RandomAccessFile in = new RandomAccessFile(this, "r");
		in.skipBytes(getFirstAudioFrameHeaderPosition() + 4 + offset);
		
		// try to read Xing header id string (4 chars)
		String id = new String();
		
		for (int i = 0; i < 4; i++)
			id += (char) in.read();
		
		// header id must be "Xing" or "Info"
		if (!id.equals("Xing") && !id.equals("Info")) {
			in.close();
			return false; // not available
		}
		
		// "Info" marks a constant bitrate file
		isVBR = id.equals("Xing");
		
		// a file that ends inside the fields is closed too
		try {
			// read vbr values which are optional
			String flags = Integer.toBinaryString(in.readInt());
			// toBinaryString drops leading zeros, so the frames flag is the last character and the
			// bytes flag the one before. The length check covers values like 1, which give "1".
			boolean frameField = flags.charAt(flags.length() - 1) == '1' ? true : false;
			boolean bytesField = flags.length() > 1 && flags.charAt(flags.length() - 2) == '1' ? true : false;
			
			// get current count of file
			if (frameField)
				vbrFramesCount = in.readInt();
			
			// The fields are read in the same order as their flags; a field is read only when its
			// flag is set.
			if (bytesField)
				vbrBytesCount = in.readInt();
		} finally {
			in.close();
		}
		
		// header is available
		return true;
	}
	
	/**
	 * Reads VBRI header which brings general information about this mp3.
	 *
	 * @return true if read was successfull
	 */
	private boolean readVbriHeader() throws IOException {
		// open file in random access
		RandomAccessFile in = new RandomAccessFile(this, "r");
		// VBRI is looked for at a fixed 32 bytes after the 4-byte frame header, whatever the
		// version or channel mode.
		in.skipBytes(getFirstAudioFrameHeaderPosition() + 4 + 32);
		
		// try to read VBRI header id string (4 chars)
		String id = new String();
		
		for (int i = 0; i < 4; i++)
			id += (char) in.read();
		
		// header id must be "VBRI"
		if (!id.equals("VBRI")) {
			in.close();
			return false; // not available
		}
		
		isVBR = true;
		
		// get current count of file, closing a file that ends inside the fields too
		try {
			in.skipBytes(6);
			// Two big-endian ints read by readInt: bytes, then frames.
			vbrBytesCount = in.readInt();
			vbrFramesCount = in.readInt();
		} finally {
			in.close();
		}
		
		// header is available
		return true;
	}
	
	/**
	 * Checks whether MP3 file is VBR encoded or not.
	 *
	 * @return true if VBR encoded, false if not
	 */
	public boolean isVBR() {
		return isVBR;
	}
	
	/**
	 * Gets the ID3v1 tag of the MP3 file.
	 *
	 * @return ID3v1 tag
	 */
	public ID3v1 getID3v1() {
		return id3v1;
	}
	
	/**
	 * Checks whether the tag is available or not.
	 *
	 * @return true if tag is available, false if not
	 */
	public boolean isID3v1Available() {
		return id3v1.tag();
	}
	
	/**
	 * Gets the ID3v2 tag header of the MP3 file.
	 *
	 * @return ID3v2 tag header
	 */
	public Header getID3v2Header() {
		return id2Header;
	}
	
	/**
	 * Checks whether the tag is available or not.
	 *
	 * @return true if tag is available, false if not
	 */
	public boolean isID3v2Available() {
		return id2Header.found();
	}
	
	/**
	 * Gets current ID3v2 tag data reader.
	 *
	 * @return ID3v2 data reader
	 * @throws IOException  if I/O error occurs
	 * @throws UnsupportedVersionException  if tag version is not supported
	 */
	public ID3v2Reader getID3v2Reader() throws IOException, UnsupportedVersionException {
		return new ID3v2Reader(this);
	}
	
	/**
	 * Gets current ID3v2 tag data writer.
	 *
	 * @param tagVersion  the tag version to be used to write the tag, can be used for converting purposes
	 * @return ID3v2 data writer
	 * @throws IOException  if I/O error occurs
	 * @throws UnsupportedVersionException  if tag version is not supported
	 */
	public ID3v2Writer getID3v2Writer(int tagVersion) throws IOException, UnsupportedVersionException {
		return new ID3v2Writer(this, tagVersion);
	}
	
	/**
	 * Reloads all MP3 data from the file for sure that there is the last saved version information available.
	 *
	 * @throws NoMP3FormatException  if file extension is not *.mp3
	 * @throws IOException  if I/O error occurs
	 */
	public void reloadMP3Data() throws NoMP3FormatException, IOException {
		// reset state
		id3v1 = null;
		// Clearing before init means a failed reload leaves isMP3 false instead of old values.
		id2Header = null;
		firstAudioFrameHeaderPosition = -1;
		mpeg = null;
		isVBR = false;
		vbrFramesCount = -1;
		vbrBytesCount = -1;
		
		// now reload
		init();
	}
	
	/**
	 * Inits and parses the MP3 file MPEG data.
	 *
	 * @throws NoMP3FormatException  if file extension is not *.mp3
	 * @throws IOException  if I/O error occurs
	 */
	private void init() throws NoMP3FormatException, IOException {
		// check extension of the file
		String extension = getName();
		// Without a dot, lastIndexOf gives -1 and the whole name is compared. The match ignores
		// case, so "song.MP3" passes.
		extension = extension.substring(extension.lastIndexOf('.') + 1, extension.length());
		
		if (!extension.equalsIgnoreCase("mp3"))
			throw new NoMP3FormatException();
		
		// ### load ID3v1 tag, ID3v2 tag and MPEG info ###
		// load ID3v1
		id3v1 = new ID3v1(this);
		
		// load ID3v2 tag header
		id2Header = new Header(this);
		
		// open file in random access
		RandomAccessFile in = new RandomAccessFile(this, "r");
		// The sync search starts after the ID3v2 tag.
		in.skipBytes(getID3v2Header().getTotalTagSize());
		
		// try to read MPEG synchronization signature, ie. octet "FF" followed by the "E" high nibble
		short byte1 = 0;
		// Bytes are kept signed: 0xFF reads as -1, and the accepted second bytes run from 0xE1 to
		// 0xFF. 0xE0 would give layer "00", which is rejected anyway.
		short byte2 = 0;
		
		while (in.getFilePointer() < length()) {
			byte2 = in.readByte();
			
			// check for the frame sync (signed byte values)
			if (byte1 == -1 && byte2 > -32 && byte2 < 0) {
				// convert to unsigned value
				int b2 = byte2 + 256;
				
				// build and parse the binary header
				String header = new String();
				header = Integer.toBinaryString(b2).substring(3); // first 3 bits are the sync bits
				header += fillToByteLength(Integer.toBinaryString(in.read())); // third header byte
				header += fillToByteLength(Integer.toBinaryString(in.read())); // fourth header byte
				
				// on success stop searching
				if (checkHeaderValidity(header)) {
					mpeg = header;
					break;
				} else {
					// Steps back over the two bytes just read, so they are rescanned as a possible
					// sync start.
					in.seek(in.getFilePointer() - 2);
				}
			}
			
			// shift bytes
			byte1 = byte2;
		}
		
		// keep things clean
		if (!isMP3()) {
			in.close();
			throw new NoMP3FormatException();
		}
		
		// The pointer sits just past the 4-byte header, so subtracting 4 gives the offset of the
		// 0xFF byte.
		firstAudioFrameHeaderPosition = (int) in.getFilePointer() - 4;
		// Closed before the VBR probes, which open their own handles.
		in.close();
		
		// try to find and read VBR (Xing) header
		if (!readXingHeader())
			// otherwise try VBRI header
			readVbriHeader();
	}
	
	/**
	 * Fills missing 0 from left if byte string length is lower than 8 bits.
	 *
	 * @param b  the byte
	 * @return full 8 bit
	 */
	private String fillToByteLength(String b) {
		// Fixed bit positions need 8 digits per byte, e.g. "101" becomes "00000101".
		while (b.length() < 8)
			b = "0" + b;
		
		return b;
	}
	
	/**
	 * Checks MPEG sync bytes validity.
	 *
	 * @param header  the String representation of MPEG header
	 * @return true if these bits allows to have valid MPEG header
	 */
	private boolean checkHeaderValidity(String header) {
		// check whether MPEG version is not reserved
		if (header.substring(0, 2).equals("01"))
			return false;
		
		// check whether MPEG layer is not reserved
		if (header.substring(2, 4).equals("00"))
			return false;
		
		// check whether bitrate is not invalid 1111
		if (header.substring(5, 9).equals("1111"))
			return false;
		
		// check whether sampling rate is not reserved 11
		if (header.substring(9, 11).equals("11"))
			return false;
		
		// Only the reserved patterns above are rejected; any other combination passes.
		return true;
	}
	
}
