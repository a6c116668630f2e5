package mvp.mp3.id3v2.frames;

import java.io.UnsupportedEncodingException;

// URL frames are always read as ISO-8859-1
public class URLFrameParser {
	protected String url;
	
	public URLFrameParser(Frame frame) {
		// assign the calculated url Strings
		try {
			url = new String(frame.getBytes(), FrameConstants.ENCODING_ISO_8859_1).trim();
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}
	}
	
	public String getURL() {
		return url;
	}
}
