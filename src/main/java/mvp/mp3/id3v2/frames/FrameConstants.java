package mvp.mp3.id3v2.frames;

/**
 * Names of the text encodings of a frame, matching the
 * encoding bytes $00 to $03.
 */
public interface FrameConstants {
	/** <b>ISO-8859-1</b>, encoding byte $00. */
	public static final String ENCODING_ISO_8859_1 = "ISO_8859_1";
	
	/** <b>UTF-16</b> with BOM, encoding byte $01. */
	public static final String ENCODING_UTF_16 = "UTF16";
	
	/** <b>UTF-16BE</b> (big endian), encoding byte $02. */
	public static final String ENCODING_UTF_16BE = "UTF-16BE";
	
	/** <sup>id3v2.4.0</sup><b>UTF-8</b>, encoding byte $03. */
	public static final String ENCODING_UTF_8 = "UTF-8";
}
