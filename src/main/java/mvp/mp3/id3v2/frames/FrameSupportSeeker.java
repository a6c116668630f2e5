package mvp.mp3.id3v2.frames;

/**
 * Zjišťuje, ve kterých verzích ID3v2 (3 a 4) je definován textový nebo URL
 * rámec s daným id. Používá ho WritableFrame ke kontrole id.
 */
public class FrameSupportSeeker {

    /**
     * Textové a URL rámce definované ve verzi 3 i 4.
     */
    protected static final String[] BOTH_VERSIONS = {
	"TALB", "TBPM", "TCOM", "TCON", "TCOP", "TDLY", "TENC", "TEXT",
	"TFLT", "TIT1", "TIT2", "TIT3", "TKEY", "TLAN", "TLEN", "TMED",
	"TOAL", "TOFN", "TOLY", "TOPE", "TOWN", "TPE1", "TPE2", "TPE3",
	"TPE4", "TPOS", "TPUB", "TRCK", "TRSN", "TRSO", "TSRC", "TSSE",
	"TXXX",
	"WCOM", "WCOP", "WOAF", "WOAR", "WOAS", "WORS", "WPAY", "WPUB",
	"WXXX"
    };

    /**
     * Textové rámce jen ve verzi 3 (ve verzi 4 je nahradily TDRC, TDOR a další).
     */
    protected static final String[] VERSION_3_ONLY = {
	"TDAT", "TIME", "TORY", "TRDA", "TSIZ", "TYER"
    };

    /**
     * Textové rámce přidané verzí 4.
     */
    protected static final String[] VERSION_4_ONLY = {
	"TDEN", "TDOR", "TDRC", "TDRL", "TDTG", "TIPL", "TMCL", "TMOO",
	"TPRO", "TSOA", "TSOP", "TSOT", "TSST"
    };


    /**
     * Vrací verze, ve kterých je rámec s tímto id definován.
     * @param id id textového nebo URL rámce, například "TIT2"
     * @return nové pole s verzemi 3 a/nebo 4; prázdné pro neznámé id (i null)
     */
    static int[] getVersionsSupported(String id) {
	if (contains(BOTH_VERSIONS, id))
	    return new int[] {3, 4};
	if (contains(VERSION_3_ONLY, id))
	    return new int[] {3};
	if (contains(VERSION_4_ONLY, id))
	    return new int[] {4};
	// Other frames (COMM, APIC, CHAP, CTOC) check only the version and never come here.
	return new int[0];
    }


    private static boolean contains(String[] ids, String id) {
	for (int i = 0; i < ids.length; i++)
	    if (ids[i].equals(id))
		return true;
	return false;
    }
}
