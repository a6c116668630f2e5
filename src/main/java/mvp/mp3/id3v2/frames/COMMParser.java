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
			if (flag == 1) {
				// in UTF-16 the description and the comment each have their own BOM (or none), so each is decoded alone;
				// the description ends at a whole zero character
				int end = 4;
				while (end+1 < bodyBytes.length && (bodyBytes[end] != 0 || bodyBytes[end+1] != 0))
					end += 2;
				dac = new String(bodyBytes, 4, end -4, getEncoding());
				if (end+1 < bodyBytes.length)
					dac += "\0" + new String(bodyBytes, end+2, bodyBytes.length -end-2, getEncoding());
			} else
				dac = new String(bodyBytes, 4, bodyBytes.length -4, getEncoding());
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
