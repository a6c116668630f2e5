/*
 * Checks ID3v2 writing and reading through MP3File. Helpers get a writer for one version, add
 * WritableFrame objects in order and call update. The file is then reopened and read through
 * ID3v2Reader and the parser for each frame kind. The tests cover versions 3 and 4, padding kept
 * or cut on a rewrite, the duplicate rules of add, version and charset checks, UTF-16 bodies with
 * their byte-order marks, an extended header, and the sizes of embedded CHAP frames. Some tests
 * build a Frame by hand to feed a parser exact bytes.
 */
package mvp.mp3.id3v2;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import mvp.mp3.MP3File;
import mvp.mp3.TestMP3;
import mvp.mp3.id3v2.frames.*;

public class ID3v2Test {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /**
     * The picture body contains zero bytes, so it only comes back whole if the parser takes every
     * byte after the description instead of stopping at a NUL.
     */
    static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', 0, 0, 1, 0};

    /**
     * WritableAPIC takes its picture from a file, so this writes PICTURE to a file. Every call
     * overwrites the same cover.png in the temporary folder.
     */
    File picture() throws Exception {
        File f = new File(dir.getRoot(), "cover.png");
        FileOutputStream out = new FileOutputStream(f);
        out.write(PICTURE);
        out.close();
        return f;
    }

    /**
     * The CHAP and CTOC constructors take raw Vectors, holding either embedded frames or child
     * element IDs.
     */
    static Vector vec(Object... o) {
        return new Vector(Arrays.asList(o));
    }

    /**
     * The frame ID is the assertion message, so a failure names the frame that was missing or
     * repeated.
     */
    static Frame one(ID3v2Reader r, String id) throws Exception {
        Frame[] f = r.readFrame(id);
        assertEquals(id, 1, f.length);
        return f[0];
    }

    static String text(Frame f) {
        return new TextFrameParser(f).getText();
    }

    /**
     * Frames are added in argument order, and the reading test expects them back in that order.
     * Nothing reaches the file until update is called.
     */
    static void write(File f, int version, WritableFrame... frames) throws Exception {
        ID3v2Writer w = new MP3File(f.getPath()).getID3v2Writer(version);
        for (WritableFrame wf : frames)
            w.add(wf);
        w.update();
    }

    @Test
    public void writesAndReadsBackEveryFrameKind() throws Exception {
        for (int v = 3; v <= 4; v++) {
            File f = TestMP3.create(dir.getRoot(), "v" + v + ".mp3", 384);
            // Version 3 uses the constructor without a charset. The test further down shows that
            // UTF-8 is refused for version 3.
            write(f, v, v == 3 ? new WritableTextFrame("TIT2", "Název č", v)
                               : new WritableTextFrame("TIT2", "Název č", "UTF-8", v),
                  new WritableURLFrame("WOAR", "http://artist.example/", v),
                  new WritableTXXX("mood", "calm", v),
                  new WritableWXXX("home", "http://home.example/", v),
                  new WritableCOMM("eng", "note", "A comment", v),
                  new WritableAPIC(picture(), "front", 3, v),
                  new WritableCHAP(v, "ch1", vec(new WritableTextFrame("TIT2", "Intro", v)), 0, 5000, 10, 20),
                  new WritableCTOC(v, "toc", vec(new WritableTextFrame("TIT2", "Chapters", v)), vec("ch1", "ch2"), true, false));

            MP3File mp3 = new MP3File(f.getPath());
            ID3v2Reader r = mp3.getID3v2Reader();
            assertEquals(v, r.getHeader().getVersion());
            // Only the version 4 tag is expected to carry a footer.
            assertEquals(v == 4, r.getHeader().footer());
            String ids = "";
            for (Frame fr : r.readAllFrames())
                ids += fr.getID() + " ";
            assertEquals("TIT2 WOAR TXXX WXXX COMM APIC CHAP CTOC ", ids);
            assertEquals("Název č", text(one(r, "TIT2")));
            assertEquals("http://artist.example/", new URLFrameParser(one(r, "WOAR")).getURL());
            TXXXParser txxx = new TXXXParser(one(r, "TXXX"));
            assertEquals("mood", txxx.getDescription());
            assertEquals("calm", txxx.getText());
            WXXXParser wxxx = new WXXXParser(one(r, "WXXX"));
            assertEquals("home", wxxx.getDescription());
            assertEquals("http://home.example/", wxxx.getURL());
            COMMParser comm = new COMMParser(one(r, "COMM"));
            assertEquals("eng", comm.getLanguageCode());
            assertEquals("note", comm.getDescription());
            assertEquals("A comment", comm.getComment());
            APICParser apic = new APICParser(one(r, "APIC"));
            assertEquals("image/png", apic.getMIMEType());
            assertEquals(3, apic.getPictureType());
            assertEquals("front", apic.getDescription());
            assertArrayEquals(PICTURE, apic.getPictureBytes());
            CHAPParser chap = new CHAPParser(one(r, "CHAP"));
            assertEquals("ch1", chap.getElementID());
            // The four numbers come back as start time, end time, start offset and end offset, the
            // same order the constructor received them.
            assertEquals(Arrays.asList(0, 5000, 10, 20), Arrays.asList(chap.getStartTime(),
                chap.getEndTime(), chap.getStartOffset(), chap.getEndOffset()));
            assertEquals(1, chap.getEmbeddedFrames().length);
            assertEquals("Intro", text(chap.getEmbeddedFrames()[0]));
            CTOCParser ctoc = new CTOCParser(one(r, "CTOC"));
            assertEquals("toc", ctoc.getElementID());
            assertTrue(ctoc.isTopLevel());
            assertFalse(ctoc.isOrdered());
            assertArrayEquals(new String[] {"ch1", "ch2"}, ctoc.getChildElementIDs());
            assertEquals("Chapters", text(ctoc.getEmbeddedFrames()[0]));
            // the audio follows the tag, whole
            assertEquals(r.getHeader().getTotalTagSize(), mp3.getFirstAudioFrameHeaderPosition());
            // All 384 frames written by TestMP3 are still counted after the tag is inserted in
            // front of them.
            assertEquals(384, mp3.getAudioFramesCount());
        }
    }

    @Test
    public void removesTag() throws Exception {
        File f = TestMP3.create(dir.getRoot(), "a.mp3", 3);
        // The audio-only bytes are captured first, so after removal the file can be compared byte
        // for byte.
        byte[] audio = Files.readAllBytes(f.toPath());
        write(f, 4, new WritableTextFrame("TIT2", "x", 4));
        assertTrue(new MP3File(f.getPath()).isID3v2Available());
        new MP3File(f.getPath()).getID3v2Writer(4).remove();
        assertArrayEquals(audio, Files.readAllBytes(f.toPath()));
        assertFalse(new MP3File(f.getPath()).getID3v2Reader().tag());
    }

    @Test
    public void rewriteKeepsSmallSurplusAsPaddingAndCutsALargeOne() throws Exception {
        File f = TestMP3.create(dir.getRoot(), "a.mp3", 3);
        char[] x = new char[8000];
        Arrays.fill(x, 'x');
        // header 10, TXXX 10 + 1 + "big\0" + 8000, padding 100
        write(f, 3, new WritableTXXX("big", new String(x), 3));
        // Working the sizes out: 10 + (10 + 1 + 4 + 8000) + 100 = 8125 bytes of tag in front of
        // the three audio frames.
        assertEquals(8125 + 3 * TestMP3.FRAME_LENGTH, f.length());
        write(f, 3, new WritableTXXX("big", new String(x, 0, 4000), 3));
        // The body is 4000 bytes shorter, but the file length stays the same, so the freed space
        // is kept as padding inside the same tag.
        assertEquals(8125 + 3 * TestMP3.FRAME_LENGTH, f.length());
        ID3v2Reader r = new MP3File(f.getPath()).getID3v2Reader();
        assertEquals(1, r.readAllFrames().length);
        assertEquals(4000, new TXXXParser(one(r, "TXXX")).getText().length());
        // 4000 surplus bytes stay, over 5000 are cut: header 10, TIT2 10 + 2, padding 100
        write(f, 3, new WritableTextFrame("TIT2", "x", 3));
        // Worked out: 10 + (10 + 2) + 100 = 122. The TIT2 body is one encoding byte plus "x", and
        // the large surplus is cut so the padding goes back to 100.
        assertEquals(122 + 3 * TestMP3.FRAME_LENGTH, f.length());
        MP3File mp3 = new MP3File(f.getPath());
        assertEquals(1, mp3.getID3v2Reader().readAllFrames().length);
        assertEquals("x", text(one(mp3.getID3v2Reader(), "TIT2")));
        // The first audio frame header sits right after the shrunken 122-byte tag.
        assertEquals(122, mp3.getFirstAudioFrameHeaderPosition());
        assertEquals(3, mp3.getAudioFramesCount());
    }

    @Test
    public void writerAndFramesEnforceTheirRules() throws Exception {
        File f = TestMP3.create(dir.getRoot(), "a.mp3", 2);
        ID3v2Writer w = new MP3File(f.getPath()).getID3v2Writer(3);
        assertTrue(w.add(new WritableTextFrame("TIT2", "a", 3)));
        // A second TIT2 is refused even though its text differs. Only one frame per text ID is
        // accepted.
        assertFalse(w.add(new WritableTextFrame("TIT2", "b", 3)));
        assertTrue(w.add(new WritableTXXX("d", "a", 3)));
        // TXXX frames are told apart by description: the same "d" is refused and "e" is accepted.
        assertFalse(w.add(new WritableTXXX("d", "b", 3)));
        assertTrue(w.add(new WritableTXXX("e", "b", 3)));
        assertTrue(w.add(new WritableCOMM("eng", "d", "a", 3)));
        assertFalse(w.add(new WritableCOMM("eng", "d", "b", 3)));
        // COMM frames are told apart by language and description together: "eng"/"d" twice is
        // refused, "deu"/"d" is accepted.
        assertTrue(w.add(new WritableCOMM("deu", "d", "b", 3)));
        assertTrue(w.add(new WritableURLFrame("WOAR", "http://a", 3)));
        assertFalse(w.add(new WritableURLFrame("WOAR", "http://a", 3)));
        // For WOAR only an identical URL is refused, while for WPUB below a second frame is
        // refused whatever its URL.
        assertTrue(w.add(new WritableURLFrame("WOAR", "http://b", 3)));
        assertTrue(w.add(new WritableURLFrame("WPUB", "http://a", 3)));
        assertFalse(w.add(new WritableURLFrame("WPUB", "http://b", 3)));
        try {
            // A frame built for version 4 cannot be added to a version 3 writer.
            w.add(new WritableTextFrame("TALB", "a", 4));
            fail("version 4 frame in a version 3 tag");
        } catch (VersionsCollisionException e) {
        }
        try {
            // The ID check happens in the frame constructor, before any writer is involved.
            new WritableTextFrame("TYER", "2001", 4);
            fail("TYER is version 3 only");
        } catch (InvalidIDException e) {
        }
        try {
            new WritableTextFrame("TIT2", "a", "UTF-8", 3);
            fail("UTF-8 is version 4 only");
        } catch (java.nio.charset.IllegalCharsetNameException e) {
        }
        // a version 2 tag is refused by the reader
        java.io.RandomAccessFile raf = new java.io.RandomAccessFile(f, "rw");
        // This overwrites the first ten bytes of the audio with a tag header whose major version
        // byte is 2.
        raf.write(new byte[] {'I', 'D', '3', 2, 0, 0, 0, 0, 0, 0});
        raf.close();
        try {
            // The refusal happens as soon as the reader is obtained, before any frame is read.
            new MP3File(f.getPath()).getID3v2Reader();
            fail("version 2");
        } catch (UnsupportedVersionException e) {
        }
    }

    @Test
    public void apicKeepsUtf16DescriptionsAndPictureBytes() throws Exception {
        // "Āx" in UTF-16 is 01 00 00 78: zero bytes on both sides of a character boundary
        for (int v = 3; v <= 4; v++) {
            File f = TestMP3.create(dir.getRoot(), "p" + v + ".mp3", 2);
            // Version 3 names the charset "UTF16" and version 4 names it "UTF-16BE". The second
            // picture uses the constructor without a charset.
            write(f, v, new WritableAPIC(picture(), v == 3 ? "UTF16" : "UTF-16BE", "Āx", 0, v),
                  new WritableAPIC(picture(), "šx", 0, v));
            // Both APIC frames are kept because their descriptions differ, and they come back in
            // the order they were written.
            Frame[] frames = new MP3File(f.getPath()).getID3v2Reader().readFrame("APIC");
            String[] descriptions = {"Āx", "šx"};
            for (int i = 0; i < 2; i++) {
                APICParser p = new APICParser(frames[i]);
                assertEquals(descriptions[i], p.getDescription());
                assertArrayEquals(PICTURE, p.getPictureBytes());
            }
        }
    }

    @Test
    public void readsFramesAfterVersion4ExtendedHeader() throws Exception {
        File f = TestMP3.create(dir.getRoot(), "e.mp3", 2);
        // a version 4 extended header's size, 6, counts its own 4 bytes
        byte[] tag = {'I', 'D', '3', 4, 0, 0x40, 0, 0, 0, 18, 0, 0, 0, 6, 1, 0,
                      'T', 'I', 'T', '2', 0, 0, 0, 2, 0, 0, 0, 'x'};
        byte[] audio = Files.readAllBytes(f.toPath());
        // The hand-made tag is written in front of the audio bytes read just before.
        FileOutputStream out = new FileOutputStream(f);
        out.write(tag);
        out.write(audio);
        out.close();
        assertEquals("x", text(one(new MP3File(f.getPath()).getID3v2Reader(), "TIT2")));
    }

    @Test
    public void wxxxUrlEndedByNulKeepsDescriptionAndUrl() throws Exception {
        // some writers end the URL with a NUL too
        WXXXParser p = new WXXXParser(new Frame("WXXX", new byte[2],
            new byte[] {0, 'h', 'o', 'm', 'e', 0, 'h', 't', 't', 'p', ':', '/', '/', 'a', 0}, 3));
        assertEquals("home", p.getDescription());
        assertEquals("http://a", p.getURL());
    }

    @Test
    public void writerRefusesSecondWxxxWithSameDescription() throws Exception {
        ID3v2Writer w = new MP3File(TestMP3.create(dir.getRoot(), "a.mp3", 2).getPath()).getID3v2Writer(3);
        assertTrue(w.add(new WritableWXXX("home", "http://a", 3)));
        // A second WXXX with the same description is refused whatever its URL.
        assertFalse(w.add(new WritableWXXX("home", "http://b", 3)));
        assertTrue(w.add(new WritableWXXX("shop", "http://b", 3)));
        // The description check also holds for a non-ASCII description.
        assertTrue(w.add(new WritableWXXX("č", "http://a", 3)));
        assertFalse(w.add(new WritableWXXX("č", "http://b", 3)));
    }

    @Test
    public void utf16CommAndTxxxTextsHaveTheirOwnBom() throws Exception {
        // "ř" is 01 59; the text follows the terminator 00 00 with its own BOM FE FF
        Frame comm = new WritableCOMM("eng", "ř", "ř", 3).getFrame();
        // Reading the bytes: encoding 1, "eng", the BOM FE FF, the big-endian "ř", the terminator
        // 00 00, then a second BOM before the comment text.
        assertArrayEquals(new byte[] {1, 'e', 'n', 'g', -2, -1, 1, 89, 0, 0, -2, -1, 1, 89}, comm.getBytes());
        assertEquals("ř", new COMMParser(comm).getComment());
        Frame txxx = new WritableTXXX("ř", "ř", 3).getFrame();
        // The TXXX body has the same layout without the three-byte language code.
        assertArrayEquals(new byte[] {1, -2, -1, 1, 89, 0, 0, -2, -1, 1, 89}, txxx.getBytes());
        assertEquals("ř", new TXXXParser(txxx).getText());
    }

    @Test
    public void utf16TextWithALittleEndianBomAfterADescriptionWithoutOneReadsInItsOwnOrder() throws Exception {
        // as lame writes it: encoding 1, "eng", an empty description of only its terminator, then FF FE and the text
        byte[] text = "Sixth comment".getBytes("UTF-16LE");
        // The body is 8 fixed bytes (encoding, "eng", terminator, BOM FF FE) followed by the
        // little-endian text.
        byte[] comm = new byte[8 + text.length];
        System.arraycopy(new byte[] {1, 'e', 'n', 'g', 0, 0, -1, -2}, 0, comm, 0, 8);
        System.arraycopy(text, 0, comm, 8, text.length);
        COMMParser p = new COMMParser(new Frame("COMM", new byte[2], comm, 3));
        assertEquals("", p.getDescription());
        assertEquals("Sixth comment", p.getComment());
        // the same body as a TXXX: the encoding byte takes the place of the language code
        byte[] txxx = Arrays.copyOfRange(comm, 3, comm.length);
        txxx[0] = 1;
        // The parser must not carry the description's byte order over to the text, because the
        // text has its own little-endian BOM.
        TXXXParser t = new TXXXParser(new Frame("TXXX", new byte[2], txxx, 3));
        assertEquals("", t.getDescription());
        assertEquals("Sixth comment", t.getText());
    }

    @Test
    public void chapSizesEmbeddedFramesPlainInVersion3AndSyncsafeIn4() throws Exception {
        // 150 characters make a 151-byte TIT2 body. That is above 127, so a syncsafe size and a
        // plain size give different bytes.
        char[] x = new char[150];
        Arrays.fill(x, 'x');
        for (int v = 3; v <= 4; v++) {
            Frame chap = new WritableCHAP(v, "c", vec(new WritableTextFrame("TIT2", new String(x), v),
                new WritableURLFrame("WOAR", "http://a", v)), 0, 1, 2, 3).getFrame();
            // "c\0" and four times take 18 bytes, then TIT2 and the size of its 151-byte body
            assertArrayEquals(v == 3 ? new byte[] {0, 0, 0, (byte) 151} : new byte[] {0, 0, 1, 23},
                              Arrays.copyOfRange(chap.getBytes(), 22, 26));
            // The WOAR frame after TIT2 is only found if the parser decodes the embedded size the
            // way the CHAP's version requires.
            Frame[] embedded = new CHAPParser(chap).getEmbeddedFrames();
            assertEquals(new String(x), text(embedded[0]));
            assertEquals("http://a", new URLFrameParser(embedded[1]).getURL());
        }
    }
}
