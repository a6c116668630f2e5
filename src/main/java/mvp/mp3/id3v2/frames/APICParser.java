package mvp.mp3.id3v2.frames;

import java.io.UnsupportedEncodingException;

import javax.swing.ImageIcon;

public class APICParser {
	protected String encoding;
	protected String MIMEtype;
	protected int pictureType;
	protected String pictureDescription;
	protected byte[] picBytes;
		
	public APICParser(Frame frame) {
		byte[] bytes = frame.getBytes();
		
		// read out encoding
		int index = 0;
		switch (bytes[index++]) {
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
		
		// read out MIME type direct as String -> easier
		StringBuffer sb = new StringBuffer();
		byte b;
		while ((b = bytes[index++]) != 0) {
			sb.append((char)b);
		}
		MIMEtype = sb.toString();
		
		
		// read out the picture type
		pictureType = bytes[index++];
		
		// read the picture description
		boolean uni16 = encoding.equals("UTF-16") || encoding.equals("UTF-16BE");
		
		for (int a=index; ; a += uni16 ? 2 : 1) {
			if (bytes[a] == 0) {
				if (uni16 == true) {
					// assert that this is really the end of the descriptor: a whole zero character
					if (bytes[a+1] != 0) {
						continue;
					}
				}
				try {
					pictureDescription = new String(bytes, index, a-index, encoding).trim();
				} catch (UnsupportedEncodingException uee) {
					uee.printStackTrace();
				}
				index = uni16 ? a+1 : a;
				break;
			}
		}
        
        picBytes = new byte[bytes.length - (index+1)];
        for (int i=0; i<picBytes.length; i++) {
        	picBytes[i] = bytes[++index];
        }
	}
	
	public String getEncoding() {
		return encoding;
	}
	public String getMIMEType() {
		return MIMEtype;
	}
	/**
	 * @return the right file suffix to save
	 * the image as a file, without the dot.
	 */
	public String getImageSuffix() {
		String suffix = null;
		
		if (MIMEtype.equals("image/jpeg") ||
				MIMEtype.equals("image/jpg")) {
			suffix = "jpg";
		} else if (MIMEtype.equals("image/png")) {
			suffix = "png";
		} else if (MIMEtype.equals("image/gif")) {
			suffix = "gif";
		}
		
		return suffix;
	}
	public int getPictureType() {
		return pictureType;
	}
	public String getDescription() {
		return pictureDescription;
	}
	/** Nice method to get the picture
	 *  quickly as an ImageIcon.
	 * @return the picture as an ImageIcon.
	 */
	public ImageIcon getPicture() {
		return new ImageIcon(picBytes);
	}
	public byte[] getPictureBytes() {
		return picBytes;
	}
}
