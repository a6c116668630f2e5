package mvp.mp3.id3v2.frames;

import java.util.Vector;

import mvp.math.NumberConverter;

/** Use this to create a new writable CHAP-frame. */
public class WritableCHAP extends WritableCHAPCTOC {
	
	/* Constructor calls with start- and end times only */
	
	/** Constructs a writable CHAP-frame
	 *  within the given start and end times and
	 *  the given ID.
	 *  <i>version</i> specifies the used version.
	 *  @param version
	 *  @param elementID 
	 *  @param st Start time in milliseconds.
	 *  @param et End time in milliseconds. */
	public WritableCHAP(int version, String elementID,
			Vector embeddedFrames, int st, int et) {
		this(version, elementID, embeddedFrames, st, et, 0, 0);
	}
	
	
	/** Constructs a writable CHAP-frame
	 *  within the given start and end times and
	 *  the given ID.<br />
	 *  @param version
	 *  @param elementID
	 *  @param st Start time in milliseconds.
	 *  @param et End time in milliseconds.
	 *  @param so Start offset in bytes.
	 *  @param eo End offset in bytes. */
	public WritableCHAP(int version,
			String elementID,
			Vector embeddedFrames,
			int st, int et,
			int so, int eo) {
		super(version);
		
		if (st < 0 || so < 0) {
			throw new IllegalArgumentException(
					"Start time/offset has to be >= 0");
		} else if (st > et || so > eo) {
			throw new IllegalArgumentException(
					"Start time/offset has to be <= then end time/offset");
		}
		
		byte[] stBytes = NumberConverter.intToByteArray(st);
		byte[] etBytes = NumberConverter.intToByteArray(et);
		byte[] soBytes = NumberConverter.intToByteArray(so);
		byte[] eoBytes = NumberConverter.intToByteArray(eo);
		byte[] efBytes = getEmbeddedFramesBytes(embeddedFrames, version);
		byte[] elIDBytes = getElementIDBytes(elementID);
		
		byte[] bytes = new byte[elIDBytes.length +1
        	+ 16 + efBytes.length]; // +1 terminator element id
		
		for (int i=0; i<elIDBytes.length; i++) bytes[i] = elIDBytes[i];
		
		int offset = elIDBytes.length;
		bytes[(offset++)] = 0; // terminator
		for (int i=0; i < 4; i++) bytes[(offset++)] = stBytes[i];
		for (int i=0; i < 4; i++) bytes[(offset++)] = etBytes[i];
		for (int i=0; i < 4; i++) bytes[(offset++)] = soBytes[i];
		for (int i=0; i < 4; i++) bytes[(offset++)] = eoBytes[i];
		for (int i=0; i < efBytes.length; i++) bytes[(offset++)] = efBytes[i];
		
		frame = new Frame("CHAP", new byte[2], bytes, version);
	}
}
