package mvp.mp3.id3v2.frames;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import mvp.mp3.MP3File;
import mvp.mp3.id3v2.ID3v2Reader;

public class WritableAPIC extends WritableFrame {
	protected Frame frame;
	
	/* In all constructors it is check
	 * whether there will be the encoding
	 * expected */
	
	/** Constructs a writable APIC-frame,
	 *  copying the image with the <i>index</i>
	 *  value from the given MP3File.<br />
	 *  The encoding will be set so, that it'll
	 *  describe the given String of the description
	 *  the normality.<br />
	 *  The <i>type</i> has to be a value between
	 *  0 (nothing specified) and 14.
	 *  -> look up id3v2.(3|4)?.0.txt for more<br />
	 *  */
	public WritableAPIC(
			MP3File mp3,
			int index,
			String description,
			int type,
			int version) throws IOException {
		
		this(mp3, index, getMostSuitableEncoding(description), 
				description, type, version);
	}	
	
	/** Constructs a writable APIC-frame with the
	 *  given image and description. The encoding
	 *  will be chosen to suit the description.<br />
	 *  The <i>type</i> has to be a value between
	 *  0 (nothing specified) and 14.<br />
	 *  */
	public WritableAPIC(
			File imageFile,
			String description,
			int type,
			int version) throws IOException {
		
		this(imageFile, getMostSuitableEncoding(description),
				description, type, version);
	}
	
	
	/** Constructs a writable APIC-frame with the
	 *  given image, encoding and
	 *  description. The encoding has to be one
	 *  of the FrameConstants.<br />
	 *  The <i>type</i> has to be a value between
	 *  0 (nothing specified) and 14.
	 *  -> look up id3v2.(3|4)?.0.txt for more<br />
	 *  */
	public WritableAPIC(
			File imageFile,
			String encoding,
			String description,
			int type,
			int version) throws IOException {
		super(version);
		
		checkEncoding(encoding, version);
		
		byte[] picData;
		String MIMEtype = null;
		
		// read out the images bytes
		picData = new byte[(int)imageFile.length()];
		
		try {
			String imageName = imageFile.getName();
			int breakPoint = imageName.lastIndexOf('.');
			String suffix = imageName.substring(breakPoint+1,
								imageName.length()).toLowerCase();
			
			if (suffix.equals("jpeg") || suffix.equals("jpg") ||
					suffix.equals("jpe")) {
				MIMEtype = "image/jpeg";
			} else if (suffix.equals("png")) {
				MIMEtype = "image/png";
			} else if (suffix.equals("gif")) {
				MIMEtype = "image/gif";
			} else {
				MIMEtype = "image/";
			}
			
			FileInputStream in = new FileInputStream(imageFile);
			in.read(picData);
			in.close();
		} catch (FileNotFoundException fnfe) {
			 throw new IOException();
		}
		
		createWritableAPIC(picData, MIMEtype, encoding, description,
				type, version);
	}	
	
	
	/** Constructs a writable APIC-frame,
	 *  copying the image with the <i>index</i>
	 *  value from the given MP3File. The encoding will
	 *  be set manually. The FrameConstants
	 *  declare the valid values for an encoding.<br />
	 *  The <i>type</i> has to be a value between
	 *  0 (nothing specified) and 14.
	 *  -> look up id3v2.(3|4).0.txt for more<br />
	 *  */
	public WritableAPIC(
			MP3File mp3,
			int index,
			String encoding,
			String description,
			int type,
			int version) throws IOException {
		super(version);
		checkEncoding(encoding, version);

		// read out the APIC
		ID3v2Reader reader = mp3.getID3v2Reader();
		Frame[] frames = reader.readFrame("APIC");
		
		// check if there is such a frame with this index-number
		if (index >= frames.length || frames.length == 0) {
			throw new IOException();
		}
		
		APICParser parser = new APICParser(frames[index]);
		
		createWritableAPIC(parser.getPictureBytes(), parser.getMIMEType(),
				encoding, description, type, version);
	}
	
	
	private void createWritableAPIC(
			byte[] picData,
			String mimeType,
			String encoding,
			String description,
			int type,
			int version) {
		
		// calculate the needed field bytes
		byte[] mime = null;
		try {			
			// MIMEtype has to be in ISO_8859_1
			mime = (mimeType + '\0').getBytes("ISO_8859_1");
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}
			
		description = description + '\0';
		byte[] des = null;
		try {
			des = description.getBytes(encoding);
		} catch (UnsupportedEncodingException uee){
			uee.printStackTrace();
		}
		
		
		byte[] bytes = new byte[1+mime.length+1+des.length+picData.length];
		
		// encoding byte, MIME type, picture type, description, picture data
		int offset = 0;
		bytes[offset++] = getEncodingByte(encoding);

		for (int i=0; i<mime.length; i++) {
			bytes[offset++] = mime[i];
		}
		
		bytes[offset++] = (byte)type;
		
		for (int i=0; i<des.length; i++) {
			bytes[offset++] = des[i];
		}
		
		for (int i=0; i<picData.length; i++) {
			bytes[offset++] = picData[i];
		}
		
		frame = new Frame("APIC", new byte[2], bytes, version);
	}
	
	
	public Frame getFrame() {
		return frame;
	}
	
	
	public boolean multiple(Frame frame) {
		// clearly there can be more than 1 APIC
		return true;
	}
}
