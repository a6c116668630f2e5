package mvp.mp3.id3v2.frames;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import mvp.math.NumberConverter;
import mvp.mp3.id3v2.Syncsafe;
import mvp.mp3.id3v2.TooBigValueException;
import mvp.mp3.id3v2.VersionsCollisionException;

/**
 * Tento jednoduch? potomek WritableFrame slou?? jako rodi? speci?ln?ch ram?
 * CHAP a CTOC, kter? obsahuj? jako sou??st sebe sama dal?? rami.
 *
 */
public class WritableCHAPCTOC extends WritableFrame {

    /**
     * Rameček vytvořený z dodaných parametrů.
     */
    protected Frame frame;


    /**
     * Zkontroluje verzi; samotný rámec vytváří potomek.
     */
    public WritableCHAPCTOC(int version) {
	// Only the version is checked here; the subclass builds the frame and stores it in frame.
	super(version);
    }


    /**
     * Převádí vložené rámce na pole bajtů (hlavička a tělo každého rámce).
     * @throws VersionsCollisionException pokud má některý vložený rámec jinou verzi
     */
    protected byte[] getEmbeddedFramesBytes(Vector embeddedFrames, int version)
		    {

	// ve Vektoru jsou objekty typu WritableFrame,
	// prevedeme je do pole a overime jejich verzi
	WritableFrame[] fr = new WritableFrame[embeddedFrames.size()];
	// All versions are checked before any bytes are written, so a VersionsCollisionException
	// leaves no partly built array. An empty vector gives an empty array.
	for (int i = 0; i < fr.length; i++) {
	    WritableFrame wf = (WritableFrame)embeddedFrames.get(i);
	    if (wf.getFrame().getVersion() != version)
		throw new VersionsCollisionException();

	    fr[i] = wf;
	}

	// délka výsledného pole bytů
	// 10 = 4 bajty ID, 4 bajty délka, 2 bajty flagy
	int efLength = 0;
	// Each embedded frame takes a 10-byte header plus its body. A body of 20 bytes adds 30, and
	// two such frames give 60.
	for (int i = 0; i < fr.length; i++)
	    efLength += 10 + fr[i].getFrame().getBytes().length;

	// samotny convert
	byte[] efBytes = new byte[efLength];
	// Starting at -1 lets every write pre-increment, so offset always points at the last byte
	// written.
	int offset = -1; // index naposledy zapsaného bajtu
	for (int i = 0; i < fr.length; i++) {
	    Frame f = fr[i].getFrame();
	    byte[] fID = new byte[0];
	    byte[] fSyncsafe = new byte[4];
	    byte[] fFlags = f.getFlagBytes();
	    byte[] fBytes = f.getBytes();

	    try {
		// The ID is written as ISO_8859_1 bytes, one byte per character.
		fID = f.getID().getBytes("ISO_8859_1");
	    } catch (UnsupportedEncodingException uee) {
	    }
	    try {
		// The size field holds the body length only, not the 10 header bytes; syncsafe in version 4.
		if (version == 4)
		    Syncsafe.makeSizeSyncsafe(fSyncsafe, fBytes.length);
		else
		    fSyncsafe = NumberConverter.intToByteArray(fBytes.length);
	    } catch (TooBigValueException tbve) {
	    }

	    // The order ID, size, flags, body is the frame header layout that efLength counts.
	    for (int j = 0; j < fID.length; j++) {
		offset++;
		efBytes[offset] = fID[j];
	    }
	    for (int j = 0; j < fSyncsafe.length; j++) {
		offset++;
		efBytes[offset] = fSyncsafe[j];
	    }
	    for (int j = 0; j < fFlags.length; j++) {
		offset++;
		efBytes[offset] = fFlags[j];
	    }
	    for (int j = 0; j < fBytes.length; j++) {
		offset++;
		efBytes[offset] = fBytes[j];
	    }
	}

	return efBytes;
    }


    /**
     * Převede elementID na pole bajtů v kódování ISO_8859_1.
     */
    protected byte[] getElementIDBytes(String elementID) {

	// convert elementID na pole bytů
	byte[] elIDBytes = new byte[0];
	try {
	    elIDBytes = elementID.getBytes("ISO_8859_1");
	} catch (UnsupportedEncodingException uee) {uee.printStackTrace();}

	return elIDBytes;
    }


    /**
     * Vrátí rameček.
     * @return rameček vytvořený z parametrů, co dostal při své inicializaci
     */
    public Frame getFrame() {

	// Stays null until a subclass constructor assigns it.
	return frame;
    }


    /**
     * Rámce CHAP a CTOC se v hlavičce mohou vyskytovat vícekrát.
     * @param frame rámec, jehož povolení/zakázání výskytu se testuje
     * @return vždy true
     */
    public boolean multiple(Frame frame) {
	// Always true, so any number of CHAP or CTOC frames may sit side by side.
	return true;
    }
}
