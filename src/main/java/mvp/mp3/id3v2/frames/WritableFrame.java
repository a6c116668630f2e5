package mvp.mp3.id3v2.frames;

import java.nio.charset.IllegalCharsetNameException;

import mvp.mp3.id3v2.UnsupportedVersionException;

/**
 * Abstraktní třída sdružující konstruktory jednodušších potomku a kontroly
 * verze a kódování; potomci implementují metodu multiple(Frame), která
 * zjišťuje možnost násobného výskytu rámce v hlavičce.
 */
public abstract class WritableFrame implements FrameConstants {

    /**
     * Konstruktor bez kontroly parametrů.
     */
    public WritableFrame() {
    }


    /**
     * Konstruktor, obsahující v základní formě pouze zjištění platnosti parametru
     * verze, který jeho potomci přímo používají.
     */
    public WritableFrame(int version) {
	// Accepts only versions 3 and 4, and otherwise throws UnsupportedVersionException.
	checkVersion(version);
    }


    /**
     * Konstruktor, který zjistí platnost verze a to, zda daná verze
     * podporuje rámec s tímto id.
     * @throws InvalidIDException pokud verze rámec s tímto id nepodporuje
     */
    public WritableFrame(String id, int version) {
	// The version is checked before the ID lookup, so a bad version always throws
	// UnsupportedVersionException first.
	checkVersion(version);
	// je verze mezi podporovanymi verzemi takového rámce?
	int[] supportedVersions = FrameSupportSeeker.getVersionsSupported(id);
	// If the ID has no supported versions at all, InvalidIDException is always thrown.
	boolean supported = false;

	for (int i = 0; i < supportedVersions.length; i++)
	    if (supportedVersions[i] == version)
		supported = true;

	if (!supported)
	    throw new InvalidIDException();
    }


    /**
     * Metoda zjistí, zda je vložený parametr podporovanou verzí (3 nebo 4).
     * @throws UnsupportedVersionException
     */
    protected void checkVersion(int version) {
	// Any other version throws, including 2.
	if (version != 3 && version != 4)
	    throw new UnsupportedVersionException();
    }


    /**
     * Metoda vyzvídá, zda-li je řetezec reprezentující kódování opravdu
     * správně dodaný, pokud ne, vysílá vyjímku o tomto upozorňovávající.
     * @throws IllegalCharsetNameException 
     */
    protected void checkEncoding(String encoding, int version) {
	// Version 3 accepts only ISO_8859_1 and UTF16. Version 4 also accepts UTF-16BE and UTF-8.
	if (encoding.equals(ENCODING_ISO_8859_1) || encoding.equals(ENCODING_UTF_16))
	    return;
	else
	    if (version == 4) {
		if (encoding.equals(ENCODING_UTF_16BE) || encoding.equals(ENCODING_UTF_8))
		    return;
		else
		    throw new IllegalCharsetNameException(encoding);
	    } else
		throw new IllegalCharsetNameException(encoding);
    }


    /**
     * Vraci ID encodingu dodaneho Charsetu.
     */
    protected byte getEncodingByte(String encoding) {
	// ISO_8859_1 and any unrecognized name both map to 0.
	byte encodingByte = 0;

	if (encoding.equals(ENCODING_UTF_16))
	    encodingByte = 0x01;
	else
	    if (encoding.equals(ENCODING_UTF_16BE))
		encodingByte = 0x02;
	    else
		if (encoding.equals(ENCODING_UTF_8))
		    encodingByte = 0x03;

	return encodingByte;
    }


    /**
     * Vrátí název nejvhodnějšího zakódovací metody pro určitý text.
     * @param text text, pro který se kódování vybírá
     * @return metoda ISO_8859_1 nebo UTF16
     */
    public static String getMostSuitableEncoding(String text) {
	String encoding = ENCODING_ISO_8859_1;

	for (int i = 0; i < text.length(); i++) {
	    // Characters up to 0xFF fit ISO_8859_1, so "café" stays ISO_8859_1 while a character such
	    // as 0x10C switches to UTF16. Empty text stays ISO_8859_1.
	    if (text.charAt(i) > 0xFF) {// neni ISO encoded
		encoding = ENCODING_UTF_16;
		break;
	    }
	}

	return encoding;
    }


    /**
     * Vrací rameček.
     * @return rameček vytvořený z parametrů, co dostal při své inicializaci
     */
    public abstract Frame getFrame();


    /**
     * Rozhoduje o šanci výskytu pravě tohoto rámce v hlavičce.
     * @param otherFrame rámec v hlavičce, vůči kterému se opakovanost zjišťuje
     * @return true, může-li být tento rámec v hlavičce vedle otherFrame, jinak false
     */
    public abstract boolean multiple(Frame otherFrame);
}
