package mvp.mp3.id3v2.frames;

import java.io.UnsupportedEncodingException;

import mvp.util.Norm;

public class COMMParser {
	protected String encoding;
	protected String lngCode;
	protected String lng;
	protected String description;
	protected String comment;
	
	public COMMParser(Frame frame) {
		// read out encoding
		int flag = frame.getBytes()[0];
		switch (flag) {
			case 0: encoding = FrameConstants.ENCODING_ISO_8859_1;
					break;
			case 1: encoding = FrameConstants.ENCODING_UTF_16;
					break;
			case 2: encoding = FrameConstants.ENCODING_UTF_16BE;
					break;
			case 3: encoding = FrameConstants.ENCODING_UTF_8;
					break;
			// any other byte is read as ISO-8859-1, like byte 0
			default: encoding = FrameConstants.ENCODING_ISO_8859_1;
		}
		
		// get the language code
		byte[] bodyBytes = frame.getBytes();
		StringBuffer sb = new StringBuffer(3);
		sb.append((char)bodyBytes[1]);
		sb.append((char)bodyBytes[2]);
		sb.append((char)bodyBytes[3]);
		lngCode = sb.toString().trim();
	
		try {
			lng = Norm.getISO_639_2_Language(lngCode);
		} catch (IllegalArgumentException iae) {
			lng = new String();
			lngCode = new String();
		}
		
		String dac = new String();
		try {
			dac = decode(bodyBytes, 4, getEncoding());
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}
		
		// description and comment are separated by a NUL character.
		// Without the NUL the whole body is the description.
		if (dac.indexOf(0) < 0)
			dac += "\0";
		int breakPoint = dac.indexOf(0);
		
		description = dac.substring(0,breakPoint).trim();
		comment = dac.substring(breakPoint+1, dac.length()).trim();
	}
	
	/**
	 * Decodes the description and the text that follows it from start on.
	 * In UTF-16 each has its own BOM (or none), so each is decoded alone;
	 * the description ends at a whole zero character.
	 */
	static String decode(byte[] bytes, int start, String encoding) throws UnsupportedEncodingException {
		if (!encoding.equals(FrameConstants.ENCODING_UTF_16))
			return new String(bytes, start, bytes.length -start, encoding);
		int end = start;
		while (end+1 < bytes.length && (bytes[end] != 0 || bytes[end+1] != 0))
			end += 2;
		String dat = new String(bytes, start, end -start, encoding);
		if (end+1 < bytes.length)
			dat += "\0" + new String(bytes, end+2, bytes.length -end-2, encoding);
		return dat;
	}
	
	public String getEncoding() {
		return encoding;
	}
	public String getLanguage() {
		return lng;
	}
	public String getLanguageCode() {
		return lngCode;
	}
	public String getDescription() {
		return description;
	}
	public String getComment() {
		return comment;
	}
}
