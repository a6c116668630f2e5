package mvp.mp3.id3v2.frames;

import mvp.mp3.id3v2.UnsupportedVersionException;

/** A frame can be used by a simple frame parser later
 * of a complete complicated class to improve functionality.
 */
public class Frame {
	// members
	private String id;
	private byte[] flags;
	private byte[] bytes;
	private int version;
	
	/**
	 * Constructs a new instance of a Frame with the specified id
	 * and flags of length 2. Its bytes (data) are given too. These
	 * bytes will be NOT copied, respectively NOT cloned!
	 * The flags will NOT be copied or cloned either!
	 * 
	 * @param id the id
	 * @param flags the flags
	 * @param bytes the data of the frame
	 * @param version the current used version
	 */
	public Frame(String id, byte[] flags, byte[] bytes, int version) {
		if (version != 3 && version != 4)
			throw new UnsupportedVersionException();
		
		this.id = id;
		this.flags = flags;
		this.bytes = bytes;
		this.version = version;
	}
		
	public void decompress() {}
	public void compress() {}
	
	/** Returns a String id e.g. TALB (Album/Movie/Show title),
	 *  TCON (Content type), TYER, APIC, COMM (Comments).<br />
	 *  Here are some sample ids:<br />
	 *  APIC -> Attached picture<br />
	 *  COMM -> Comments<br />
	 *  TALB -> Album/Movie/Show title<br />
	 *  TCON -> Content type<br />
	 *  TRCK -> Track number/Position in set<br />
	 *  TPE1 -> Lead performer(s)/Soloist(s)<br />
	 *  TPE2 -> Band/Orchestra/Accompaniment<br />
	 *  TIT2 -> Title/songname/content description<br />
	 * 
	 * @return the id
	 */
	public String getID() {
		return id;
	}
	
	/**
	 * Returns two bytes, describing the flags of this frame.
	 * The first is the status flag
	 * and the second byte is the format flag (see id3v2.4.0
	 * or id3v2.3.0-structure.txt).
	 * If this method returns a new instance of its bytes
	 * can't be guaranteed.
	 * 
	 * @return the flag of this frame
	 */
	
	
	public byte[] getFlagBytes() {
		return flags;
	}
	
	/** Returns the data bytes of this frame, without the ID
	 * and the flags. See id3v2.4.0.txt!
	 * If this method returns a new instance of its bytes
	 * can't be guaranteed. So if you want to use the bytes to
	 * write the frame, you can NOT write them byte by byte, you
	 * have to write all this at once.
	 * 
	 * @return the bytes of this frame
	 */
	public byte[] getBytes() {
		return bytes;
	}
	
	public int getVersion() {
		return version;
	}
}
