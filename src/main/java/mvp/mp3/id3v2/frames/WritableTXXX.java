package mvp.mp3.id3v2.frames;

import java.io.UnsupportedEncodingException;

import mvp.mp3.id3v2.Synchronization;

/**
 * Vytváří ID3 rámec <b>TXXX</b>;
 * řetězce představující "description" a "text" se spojují do jednoho pole
 * oddělené znakem '\0'.
 */
public class WritableTXXX extends WritableFrame {

    /**
     * Rámeček TXXX vytvořený v konstruktoru.
     */
    protected Frame frame;

    /**
     * Content description.
     */
    protected String description;


    /**
     * Vybere nejvhodnější kódování pro text a popis a zavolá druhý konstruktor.
     */
    public WritableTXXX(String description, String text, int version) {
	// Concatenating with "" turns a null argument into the text "null". Both strings decide the
	// encoding because they share one byte array.
	this(description, text, version,
	    getMostSuitableEncoding(""+text+""+description+""));
    }


    /**
     * Konstruktor vytvoří uvnitř sebe nový ID3 rameček TXXX.<br>
     * První byte tohoto rámce určuje <b>kódování textu</b>.
     * @param description popis textu
     * @param text text, co má tento rámeček nést s sebou
     * @param version verze, se kterou by se pracovalo
     * @param encoding kódování textových řetězců rámce
     * @throws IllegalCharsetNameException pokud je parametr encoding pro danou verzi nevalidní
     */
    public WritableTXXX(String description, String text, int version,
		    String encoding) {
	// Both the version and the encoding are checked before any bytes are built.
	super(version);
	checkEncoding(encoding, version);
	
	this.description = description;
	
	// Description, a '\0' separator, then the text, all encoded together in one encoding; under
	// UTF16 the text gets its own BOM.
	StringBuffer sb = new StringBuffer();
	sb.append(description);
	sb.append(encoding.equals(ENCODING_UTF_16) ? "\0\uFEFF" : "\0");
	sb.append(text);

	byte[] bytes = new byte[0];
	try {
	    bytes = sb.toString().getBytes(encoding);
	} catch (UnsupportedEncodingException uee) {
	    // kontrola vstupu je provedena v metode checkEncoding
	    uee.printStackTrace();
	}

	// Same mapping as getEncodingByte: 0 for ISO_8859_1, 1 for UTF16, 2 for UTF-16BE, 3 for UTF-8.
	byte encodingByte = 0;
	if (encoding.equals(ENCODING_UTF_16))
	    encodingByte = 0x01;
	else
	    if (encoding.equals(ENCODING_UTF_16BE))
		encodingByte = 0x02;
	    else
		if (encoding.equals(ENCODING_UTF_8))
		    encodingByte = 0x03;
	
	// vloz flag byte
	bytes = Synchronization.insert(encodingByte, 0, bytes);
	
	// vytvoreni ramce
	frame = new Frame("TXXX", new byte[2], bytes, version);
    }


    /**
     * Vrací rámec TXXX vytvořený v konstruktoru.
     */
    public Frame getFrame() {
	return frame;
    }


    /**
     * Rozhoduje o šanci výskytu pravě tohoto rámce v hlavičce.
     * @param frame rámec TXXX, který se již v hlavičce nachází
     * @return false, má-li frame stejný popis, jinak true
     */
    public boolean multiple(Frame frame) {
	TXXXParser parser = new TXXXParser(frame);

	// A TXXX frame may be repeated only under a different description.
	if (description.equals(parser.getDescription()))
	    return false;
	else
	    return true;
    }
}
