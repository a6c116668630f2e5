/*
 * Checks the ID3v1 tag support of MP3File on files made by TestMP3. Each test writes through the
 * ID3v1 object and then opens a new MP3File, so the checks read what is on disk rather than state
 * held in memory. The tests expect a 128-byte tag after the audio frames, fields cut to fixed
 * widths, one Latin-1 byte per character, unsigned track numbers, and removal that restores the
 * audio-only length.
 */
package mvp.mp3.id3v1;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import mvp.mp3.MP3File;
import mvp.mp3.TestMP3;

public class ID3v1Test {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void writesReadsBackAndRemovesTag() throws Exception {
        File f = TestMP3.create(dir.getRoot(), "a.mp3", 10);
        MP3File mp3 = new MP3File(f.getPath());
        assertFalse(mp3.isID3v1Available());
        // On a file without a tag, writeTag is expected to return false, yet the next assertion
        // shows that the 128 bytes were still appended.
        assertFalse(mp3.getID3v1().writeTag("Title", "Artist", "Album", "2001", "Comment", 7, "rock"));
        assertEquals(10 * TestMP3.FRAME_LENGTH + 128, f.length());

        ID3v1 tag = new MP3File(f.getPath()).getID3v1();
        assertTrue(tag.tag());
        assertEquals("Title", tag.getTitle());
        assertEquals("Artist", tag.getArtist());
        assertEquals("Album", tag.getAlbum());
        assertEquals("2001", tag.getYear());
        assertEquals("Comment", tag.getComment());
        assertEquals(7, tag.getTrack());
        // The genre is written as "rock" and read back as "Rock", so what is stored is the entry
        // the name matched in a genre list, not the text that was passed in.
        assertEquals("Rock", tag.getGenre());
        // The frame count stays at 10, so the trailing tag is not counted as audio.
        assertEquals(10, new MP3File(f.getPath()).getAudioFramesCount());

        assertTrue(tag.removeTag());
        assertEquals(10 * TestMP3.FRAME_LENGTH, f.length());
        assertFalse(new MP3File(f.getPath()).isID3v1Available());
        // With the tag already gone, a second removeTag has nothing to cut and returns false.
        assertFalse(tag.removeTag());
    }

    @Test
    public void overwritesInPlaceCutsFieldsAndGivesTrackZeroA30ByteComment() throws Exception {
        File f = TestMP3.create(dir.getRoot(), "a.mp3", 2);
        ID3v1 tag = new MP3File(f.getPath()).getID3v1();
        // This first write puts a tag in place, so the next write overwrites it and the file
        // length does not change.
        tag.writeTag("Old", null, null, null, null, 1, "Jazz");
        String c30 = "123456789012345678901234567890";
        // The title and comment are 31 characters and are cut to 30. The year "20012" is cut to 4
        // characters. With track 0 the comment gets the full 30 bytes. A genre name that is not in
        // the list reads back as "", and so does every null field.
        assertTrue(tag.writeTag(c30 + "x", null, null, "20012", c30 + "x", 0, "no such genre"));
        assertEquals(2 * TestMP3.FRAME_LENGTH + 128, f.length());
        tag = new MP3File(f.getPath()).getID3v1();
        assertEquals(c30, tag.getTitle());
        assertEquals("", tag.getArtist());
        assertEquals("2001", tag.getYear());
        assertEquals(c30, tag.getComment());
        assertEquals(0, tag.getTrack());
        assertEquals("", tag.getGenre());
        // with a track the comment keeps 28 bytes
        tag.writeTag(null, null, null, null, c30, 3, null);
        // This follows the ID3v1.1 layout: a nonzero track takes the last two comment bytes (a
        // zero byte and the track), so only 28 bytes of comment remain.
        assertEquals(c30.substring(0, 28), new MP3File(f.getPath()).getID3v1().getComment());
    }

    @Test
    public void textIsLatin1OneByteACharacter() throws Exception {
        File f = TestMP3.create(dir.getRoot(), "a.mp3", 2);
        new MP3File(f.getPath()).getID3v1().writeTag("Café", null, null, null, null, 0, null);
        byte[] b = java.nio.file.Files.readAllBytes(f.toPath());
        // The tag starts 128 bytes from the end of the file and begins with the 3-byte "TAG", so
        // the title starts at length - 125. The "é" is the single byte 0xE9, followed by zero
        // padding.
        assertArrayEquals(new byte[] {'C', 'a', 'f', (byte) 0xE9, 0}, java.util.Arrays.copyOfRange(b, b.length - 125, b.length - 120));
        assertEquals("Café", new MP3File(f.getPath()).getID3v1().getTitle());
    }

    @Test
    public void readsTracksAbove127Unsigned() throws Exception {
        File f = TestMP3.create(dir.getRoot(), "a.mp3", 2);
        // A track of 200 does not fit a signed Java byte, which would read as -56, so the reader
        // has to treat the byte as unsigned.
        new MP3File(f.getPath()).getID3v1().writeTag("T", null, null, null, null, 200, null);
        assertEquals(200, new MP3File(f.getPath()).getID3v1().getTrack());
    }
}
