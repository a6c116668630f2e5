package mvp.mp3.id3v2.frames;

import java.io.UnsupportedEncodingException;

import mvp.mp3.id3v2.Synchronization;

/**
 * Vytvoří nový objekt typu Frame na základě dodaných parametrů
 * (id rámečku, text a číslo verze).
 * Rámeček "TXXX" vyžaduje separátní řešení (WritableTXXX).
 */
public class WritableTextFrame extends WritableFrame {

    /**
     * Rámeček vytvořený v konstruktoru.
     */
    protected Frame frame;


    /**
     * Vybere nejvhodnější kódování pro text a zavolá druhý konstruktor.
     */
    public WritableTextFrame(String id, String text, int version) {
	// The argument order differs from the other constructor: the encoding comes before the
	// version.
	this(id, text, WritableFrame.getMostSuitableEncoding(text), version);
    }


    /**
     * Vytvoří textový rámec; první bajt těla určuje kódování textu.<br>
     * @param encoding kódování, kterým se text zakóduje
     * @throws InvalidIDException pokud parametr id nezačíná písmenkem "T"
     * @throws InvalidIDException pokud je vloženo ID=="TXXX"
     */
    public WritableTextFrame(String id, String text, String encoding,
	int version) {
	// An ID unsupported in this version throws here, before the "T" check.
	super(id, version);
	checkEncoding(encoding, version);

	if (!id.substring(0, 1).equals("T"))
	    throw new InvalidIDException();
	// TXXX has its own layout with a description, handled by WritableTXXX.
	if (id.equals("TXXX"))
	    throw new InvalidIDException();

	byte[] bytes = new byte[0];
	try {
	    bytes = text.getBytes(encoding);
	} catch (UnsupportedEncodingException uee) {
	    // by by se tady nemel nikdy chytit
	    uee.printStackTrace();
	}
	
	// vloz flag byte
	byte flagByte = getEncodingByte(encoding);
	// The body is the encoding byte followed by the encoded text.
	bytes = Synchronization.insert(flagByte, 0, bytes);

	frame = new Frame(id, new byte[2], bytes, version);
    }


    /**
     * Vrací rameček.
     * @return rameček vytvořený z parametrů, co dostal při své inicializaci
     */
    public Frame getFrame() {
	return frame;
    }


    /**
     * Textový rámec se v hlavičce smí vyskytnout jen jednou.
     * @return vždy false
     */
    public boolean multiple(Frame otherFrame) {
	// Always false, so a second frame is never allowed next to an existing one.
	return false;
    }
}
