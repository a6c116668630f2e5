package mvp.mp3.id3v2.frames;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Vytvoří rámeček CTOC (table of contents), používaný ID3v2 tagem
 * k hierarchizaci rámců.
 * <p>Tato třída je přímým potomkem WritableCHAPCTOC, v konstruktoru projede vstupní
 * parametry, převede je na pole bytů a vloží je do vlastního rámečku.
 */
public class WritableCTOC extends WritableCHAPCTOC {

    /**
     * Vytvoří rameček s dodanými parametry.
     * @param version verze rámce
     * @param elementID jméno tohoto rámečku v hierarchii
     * @param embeddedFrames vložené rámce (objekty typu WritableFrame)
     * @param childElementIDList seznam elementID podřízených rámců (např. CHAP)
     * @param topLevel pokud je tento rámeček na vrcholu hierarchie, pak je true, jinak je false
     * @param ordered pokud je true, pak jsou podřízené prvky seřazené
     * @throws IndexOutOfBoundsException pokud je rozsah délky pole childElementIDList mimo řadu (0, 255>
     */
    public WritableCTOC(int version, String elementID,
	    Vector embeddedFrames, Vector childElementIDList,
	    boolean topLevel, boolean ordered) {
	super(version);

	// The child count must fit the single entry-count byte and be at least 1, so 1 to 255.
	if (childElementIDList.size() > 255 ||
	    childElementIDList.size() == 0)
	    throw new IndexOutOfBoundsException("child count have to be in interval (0, 255>");

	// rozbalení vstupního vektoru do pole
	String[] childList = new String[childElementIDList.size()];
	// vypočítání velikosti výsledného pole bytů
	// každý string bude nullterminated
	int childListBytesLength = 0; // +1 za kazdy null
	for (int i = 0; i < childList.length; i++) {
	    childList[i] = (String)childElementIDList.get(i);
	    // The ISO_8859_1 encoding used below gives one byte per character, plus one byte for the
	    // terminator. For children "ch1" and "ch2" that is 4 + 4 = 8.
	    childListBytesLength += childList[i].length() + 1;
	}


	// vytvoreni potrebnych hodnot z parametru
	byte[] elIDBytes = getElementIDBytes(elementID);
	// flagy
	byte flagByte = (byte)((topLevel ? 2 : 0) + (ordered ? 1 : 0));
	// entry
	byte entryByte = (byte)(childList.length);

	// podřízené rámce
	byte[] efBytes = getEmbeddedFramesBytes(embeddedFrames, version);

	// The 3 extra bytes are the terminator of elementID, the flag byte and the entry count.
	byte[] bytes = new byte[elIDBytes.length + 3 + childListBytesLength + efBytes.length];
	// elementID, ukoncovaci null, flagy a pocet prvku
	for (int i = 0; i < elIDBytes.length; i++) {
	    bytes[i] = elIDBytes[i];
	}
	int offset = elIDBytes.length;
	bytes[offset] = 0; // nullova byte
	offset++;
	// Bit value 2 means top level and bit value 1 means ordered, so both set gives 3.
	bytes[offset] = flagByte;
	offset++;
	// A count of 255 casts to a negative byte, but the stored bit pattern is still 0xFF.
	bytes[offset] = entryByte;

	// pridani jednotlivych elementu
	for (int i = 0; i < childList.length; i++)
	    try {
		// From here offset pre-increments, because it points at the last byte written.
		byte[] childBytes = childList[i].getBytes("ISO_8859_1");
		for (int j = 0; j < childBytes.length; j++) {
		    offset++;
		    bytes[offset] = childBytes[j];
		}
		offset++;
		bytes[offset] = 0;
	    } catch (UnsupportedEncodingException uee) {}

	// pridani podřízených rámců
	for (int i = 0; i < efBytes.length; i++) {
	    // The embedded frames follow directly after the last child ID terminator.
	    offset++;
	    bytes[offset] = efBytes[i];
	}

	// vytvoreni ramce
	frame = new Frame("CTOC", new byte[2], bytes, version);
    }
}
