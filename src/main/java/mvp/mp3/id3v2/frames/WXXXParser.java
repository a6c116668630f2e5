package mvp.mp3.id3v2.frames;

import java.io.UnsupportedEncodingException;

public class WXXXParser {
	
	protected String encoding;
	protected String description;
	protected String url;
	
	public WXXXParser(Frame frame) {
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
		
		// breakpoint from the back! A NUL after the URL, which some writers add, is passed over
		// when another NUL stands before it.
		int breakPoint=0;
		int end = frame.getBytes().length -1;
		for (int i=end; i>=1; i--) {
			if (frame.getBytes()[i] == 0) {
				breakPoint = i;
				if (i < end || frame.getBytes()[i-1] == 0)
					break;
			}
		}
		
		description = new String();
		url = new String();
		
		try {
			description = new String(frame.getBytes(), 1, breakPoint, encoding).trim();
			url = new String(frame.getBytes(), breakPoint+1, frame.getBytes().length -breakPoint -1, FrameConstants.ENCODING_ISO_8859_1).trim();
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}
	}
	
	//Getters for WXXX
	public String getEncoding() {
		return encoding;
	}
	public String getDescription() {
		return description;
	}
	public String getURL() {
		return url;
	}
}
