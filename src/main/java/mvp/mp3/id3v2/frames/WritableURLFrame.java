package mvp.mp3.id3v2.frames;

import java.io.UnsupportedEncodingException;

/**
 * Vytvoří objekt typu Frame na základě dodaných parametrů(id rámečku, řetězec
 * URLu a číslo verze).
 * Rámeček "WXXX" vyžaduje separátní řešení (WritableWXXX).
 */
public class WritableURLFrame extends WritableFrame {

    /**
     * Rámeček vytvořený v konstruktoru, URL je v kódování ISO_8859_1.
     */
    protected Frame frame;

    /**
     * Identifikace typu URL rámce.
     */
    protected String id;

    /**
     * URL řetězec tohoto URL rámce.
     */
    protected String url;


    /**
     * Vytvoří URL rámec.
     * @param id symbolické id rámce, pro vyhledávání ostatními komponenty
     * @param url textová část rámce
     * @param version verze nového rámce
     * @throws InvalidIDException pokud parametr id nezačíná písmenkem "W"
     * @throws InvalidIDException pokud je vloženo ID=="WXXX"
     */
    public WritableURLFrame(String id, String url, int version) {
	// The version and ID support check runs before the "W" prefix checks.
	super(id, version);

	if (!id.substring(0, 1).equals("W"))
	    throw new InvalidIDException();
	if (id.equals("WXXX"))
	    throw new InvalidIDException();

	this.id = id;
	this.url = url;

	byte[] bytes = new byte[0];
	try {
	    // The URL is always ISO_8859_1 and has no encoding byte in front of it.
	    bytes = url.getBytes(ENCODING_ISO_8859_1);
	} catch (UnsupportedEncodingException uee) {
	    // by by se tady nemel nikdy chytit
	    uee.printStackTrace();
	}

	frame = new Frame(id, new byte[2], bytes, version);
    }


    /**
     * Vrací rámec vytvořený v konstruktoru.
     */
    public Frame getFrame() {
	return frame;
    }


    /**
     * Rozhoduje o šanci výskytu pravě tohoto rámce v hlavičce.
     * Vícekrát se mohou vyskytnout jen rámce WCOM a WOAR s různými URL.
     */
    public boolean multiple(Frame frame) {
	// WCOM and WOAR may repeat only with a different URL. Every other URL frame is never repeated.
	if (id.equals("WCOM") || id.equals("WOAR"))
	    if (url.equals( (new URLFrameParser(frame)).getURL()))
		return false;
	    else
		return true;
	else
	    return false;
    }
}
