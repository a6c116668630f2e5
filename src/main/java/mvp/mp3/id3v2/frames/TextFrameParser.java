package mvp.mp3.id3v2.frames;

import java.io.UnsupportedEncodingException;

public class TextFrameParser {
	protected String encoding;
	protected String text;
	
	
	public TextFrameParser(Frame frame) {
		// read out encoding
		int flag = frame.getBytes()[0];
		switch (flag) {
			case 0: encoding = "ISO-8859-1";
					break;
			case 1: encoding = "UTF-16";
					break;
			case 2: encoding = "UTF-16BE";
					break;
			case 3: encoding = "UTF-8";
					break;
			// any other byte is read as ISO-8859-1, like byte 0
			default: encoding = "ISO-8859-1";
		}
		
		// create a buffer without the encoding flag byte
		byte[] frameBody = frame.getBytes();
		byte[] textBytes = new byte[frameBody.length -1];
		
		for (int i=1; i<frameBody.length; i++) {
			textBytes[i-1] = frameBody[i];
		}
		
		// assign the calculated text representing Strings
		try {
			text = new String(textBytes, encoding).trim();
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}
	}
	
	public String getEncoding() {
		return encoding;
	}
	public String getText() {
		return text;
	}
}
