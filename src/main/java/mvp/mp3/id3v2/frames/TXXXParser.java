package mvp.mp3.id3v2.frames;

import java.io.UnsupportedEncodingException;

public class TXXXParser {
	protected String encoding;
	protected String description;
	protected String text;
	
	public TXXXParser(Frame frame) {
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
		
		String dat = new String();
		
		try {
			dat = COMMParser.decode(frame.getBytes(), 1, encoding);
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}
		
		// description and text are separated by a NUL character.
		// Without the NUL the whole body is the description.
		if (dat.indexOf(0) < 0)
			dat += "\0";
		int breakPoint = dat.indexOf(0);
		
		description = dat.substring(0,breakPoint).trim();
		text = dat.substring(breakPoint+1, dat.length()).trim();
	}
	//Getters for TXXX
	public String getEncoding() {
		return encoding;
	}
	public String getDescription() {
		return description;
	}
	public String getText() {
		return text;
	}
}
