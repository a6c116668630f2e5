package mvp.mp3.id3v2.frames;

import java.io.UnsupportedEncodingException;

import mvp.mp3.id3v2.Synchronization;
import mvp.util.Norm;

/**
 * Vytváří ID3 rámeček COMM z kódu jazyka, popisu komentáře a textu komentáře.
 */
public class WritableCOMM extends WritableFrame {

    /**
     * Rámeček COMM vytvořený v konstruktoru.
     */
    protected Frame frame;

    /**
     * Kód jazyka ("language").
     */
    protected String lngCode;

    /**
     * Popis ("short content description").
     */
    protected String commDescription;


    /**
     * Vybere nejvhodnější kódování pro komentář a jeho popis a zavolá
     * druhý konstruktor.
     */
    public WritableCOMM(String lngCode, String commDescription, String comm, int version) {

	// Concatenating with "" turns a null argument into the text "null" instead of throwing. UTF16
	// is chosen as soon as either string has a character above 0xFF.
	this(lngCode, commDescription, comm, version,
	    getMostSuitableEncoding(""+comm+""+commDescription+""));
    }


    /**
     * Vytvoří rameček obsahující bajt kódování, 3 bajty kódu jazyka,
     * popis ukončený nulou a text komentáře.
     * @param lngCode 3 bajty kód jazyka(například "eng"); není-li platný, zapíší se nuly
     * @param commDescription popis komentáře
     * @param comm text komentáře
     * @param version verze ramce
     * @param encoding encoding, jakým se zakódují textové řetězce rámce
     */
    public WritableCOMM(String lngCode, String commDescription, String comm,
		    int version, String encoding) {
	super(version);
	checkEncoding(encoding, version);
	
	this.lngCode = lngCode;
	this.commDescription = commDescription;
	
	// The terminator is encoded together with the text, so under UTF16 it becomes two zero bytes
	// and the text gets its own BOM.
	StringBuffer sb = new StringBuffer(commDescription);
	sb.append(encoding.equals(ENCODING_UTF_16) ? "\0\uFEFF" : "\0");
	sb.append(comm);

	byte[] bytes = new byte[0];
	try {
	    bytes = sb.toString().getBytes(encoding);
	} catch (UnsupportedEncodingException uee) { uee.printStackTrace(); }

	// kdyz dostaneme non-ISO lng code, pak vlozime "binarky"
	if (Norm.isISO_639_2_LanguageCode(lngCode) > -1) {
	    // A non-negative result counts as a valid code. Each character is cast to one byte at
	    // positions 0 to 2.
	    bytes = Synchronization.insert((byte)lngCode.charAt(0), 0, bytes);
	    bytes = Synchronization.insert((byte)lngCode.charAt(1), 1, bytes);
	    bytes = Synchronization.insert((byte)lngCode.charAt(2), 2, bytes);
	} else {
	    // For an invalid code, three zero bytes keep the body layout fixed.
	    bytes = Synchronization.insert((byte)0, 0, bytes);
	    bytes = Synchronization.insert((byte)0, 1, bytes);
	    bytes = Synchronization.insert((byte)0, 2, bytes);
	}

	byte encodingByte = getEncodingByte(encoding);
	// This is inserted last so that it lands before the language. The body is then encoding byte,
	// 3 language bytes, description, terminator, comment.
	bytes = Synchronization.insert(encodingByte, 0, bytes);

	// vytvoreni ramce
	frame = new Frame("COMM", new byte[2], bytes, version);
    }


    /**
     * Vrací rameček.
     * @return rameček vytvořený z parametrů, co dostal při své inicializaci
     */
    public Frame getFrame() {

	return frame;
    }


    /**
     * Rozhoduje o šanci výskytu pravě tohoto rámce v hlavičce.
     * @param frame rámec COMM, který se již v hlavičce nachází
     * @return může být stejný COMM v hlavičce? To podle podmínek "description" a "language".
     */
    public boolean multiple(Frame frame) {

	// jiný comment frame se ptá na povolení výskytu
	COMMParser parser = new COMMParser(frame);
	// A repeat is refused only when both the description and the language match the existing
	// frame.
	if (commDescription.equals(parser.getDescription()) && lngCode.equals(parser.getLanguageCode()))
	    return false;
	else
	    return true;
    }
}
