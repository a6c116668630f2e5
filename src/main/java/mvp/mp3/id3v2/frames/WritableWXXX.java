package mvp.mp3.id3v2.frames;

import java.io.UnsupportedEncodingException;

/**
 * Potomek WritableFrame vytvářející rámec WXXX
 * (uživatelsky definovaný URL odkaz s popisem).
 */
public class WritableWXXX extends WritableFrame {

    /**
     * Rámeček WXXX vytvořený v konstruktoru.
     */
    protected Frame frame;

    /**
     * Popis odkazu včetně ukončovacího znaku '\0'.
     */
    protected String description;


    /**
     * Vybere nejvhodnější kódování pro popis a zavolá druhý konstruktor.
     */
    public WritableWXXX(String description, String url, int version) {
	// Only the description picks the encoding, because the URL is always ISO_8859_1.
	this(description, url, version, getMostSuitableEncoding(description));
    }


    /**
     * Vytvoří rámec z bajtu kódování, popisu ukončeného nulou
     * a URL v kódování ISO_8859_1.
     * @param description popis rámečku
     * @param url URL část takového rámečku
     * @param version verze, pro kterou je taký rámeček vytvořen
     * @param encoding kódování popisu
     */
    public WritableWXXX(String description, String url, int version,
		     String encoding) {
	super(version);
	checkEncoding(encoding, version);

	// The stored description includes the terminator; multiple trims it off as WXXXParser does.
	description = ""+description+"" + '\0';
	this.description = description;

	byte[] desBytes = new byte[0];
	byte[] urlBytes = new byte[0];
	try {
	    desBytes = description.getBytes(encoding);
	    urlBytes = url.getBytes(ENCODING_ISO_8859_1);
	} catch (UnsupportedEncodingException uee) { uee.printStackTrace();	}


	// For description "a", URL "b" and ISO_8859_1 this gives [0, 'a', 0, 'b'], which is 4 bytes.
	byte[] bytes = new byte[1 + desBytes.length + urlBytes.length];

	bytes[0] = getEncodingByte(encoding);

	// navazani bejtu descriptionu a url
	for (int i = 0; i < desBytes.length; i++)
	    bytes[1 + i] = desBytes[i];
	// URL bytes start right after the encoded description and its terminator.
	for (int i = 0; i < urlBytes.length; i++)
	    bytes[1 + i + desBytes.length] = urlBytes[i];

	// vytvoreni ramce
	frame = new Frame("WXXX", new byte[2], bytes, version);
    }


    /**
     * Vrací rámec WXXX vytvořený v konstruktoru.
     */
    public Frame getFrame() {
	return frame;
    }

    
    /**
     * Rozhoduje o šanci výskytu pravě tohoto rámce v hlavičce.
     * @return false, má-li frame stejný popis, jinak true
     */
    public boolean multiple(Frame frame) {
	WXXXParser parser = new WXXXParser(frame);

	if (description.trim().equals(parser.getDescription()))
	    return false;
	else
	    return true;
    }
}
