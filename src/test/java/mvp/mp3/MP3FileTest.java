/*
 * Checks how MP3File reads the first frame header and any Xing, Info or VBRI header of files made
 * by TestMP3, and derives bitrate, length and frame count from them. Each test writes a file,
 * overwrites bytes in place with put() and bytes(), and then opens a new MP3File to read the
 * changed file. The extra headers go 32 bytes after the four-byte frame header.
 */
package mvp.mp3;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MP3FileTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /** Writes bytes into the file at pos. */
    static void put(File f, long pos, byte[] b) throws IOException {
        // Mode "rw" overwrites bytes in place without truncating the file; a position past the end
        // extends it.
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        raf.seek(pos);
        raf.write(b);
        raf.close();
    }

    /** The id's characters, then each value as a big-endian int. */
    static byte[] bytes(String id, int... v) {
        int n = id.length();
        byte[] b = new byte[n + 4 * v.length];
        // Each character is cast to one byte, so bytes("Xing", 3) gives eight bytes: the four
        // letters, then 0, 0, 0, 3.
        for (int i = 0; i < n; i++) b[i] = (byte) id.charAt(i);
        for (int i = 0; i < v.length; i++)
            for (int j = 0; j < 4; j++) b[n + 4 * i + j] = (byte) (v[i] >>> (24 - 8 * j));
        return b;
    }

    @Test
    public void reportsAudioDataOfConstantBitrateFile() throws Exception {
        // 384 frames of 417 bytes: 160128 bytes at 128 kbit/s
        MP3File mp3 = new MP3File(TestMP3.create(dir.getRoot(), "a.mp3", 384).getPath());
        assertEquals(1.0f, mp3.getMPEGVersion(), 0);
        assertEquals(3, mp3.getLayer());
        assertEquals(128, mp3.getBitrate());
        assertEquals(44100, mp3.getSamplingRate());
        assertEquals(0, mp3.getFirstAudioFrameHeaderPosition());
        assertEquals(TestMP3.FRAME_LENGTH, mp3.getFirstAudioFrameSize());
        assertEquals(384, mp3.getAudioFramesCount());
        // 384 frames of 1152 samples at 44100 Hz last 10.03 s, truncated to 10.
        assertEquals(10, mp3.getAudioLength());
        assertEquals("00:10", mp3.getFormattedAudioLength(false));
        assertEquals("00:00:10", mp3.getFormattedAudioLength(true));
        assertFalse(mp3.isVBR());
    }

    @Test
    public void readsXingHeaderOfVbrFile() throws Exception {
        File f = TestMP3.create(dir.getRoot(), "x.mp3", 20);
        // stereo MPEG 1: Xing id 32 bytes after the frame header; flags: frames and bytes
        put(f, 4 + 32, bytes("Xing", 3, 1000, 400000));
        MP3File mp3 = new MP3File(f.getPath());
        assertTrue(mp3.isVBR());
        assertEquals(1000, mp3.getAudioFramesCount());
        assertEquals(26, mp3.getAudioLength()); // 1000 * 1152 / 44100
        assertEquals(123, mp3.getBitrate()); // 400000 * 8 / 26 / 1000
        // 300 MB over 1,000,000 frames (26122 s): bytes * 8 passes the int range
        put(f, 4 + 32, bytes("Xing", 3, 1000000, 300000000));
        mp3 = new MP3File(f.getPath());
        // 1,000,000 × 1152 / 44100 = 26122.4 s, truncated to 26122.
        assertEquals(26122, mp3.getAudioLength());
        // 300,000,000 × 8 = 2.4e9 exceeds Integer.MAX_VALUE, and 2.4e9 / 26122 / 1000 = 91.9,
        // truncated to 91.
        assertEquals(91, mp3.getBitrate());
    }

    @Test
    public void vbrFileWithoutFrameCountOrUnderOneSecondKeepsTheFrameHeaderBitrate() throws Exception {
        // flags: bytes only, so the length is estimated from the data size and the 128 kbit/s header
        File f = TestMP3.create(dir.getRoot(), "n.mp3", 384);
        put(f, 4 + 32, bytes("Xing", 2, 160128));
        MP3File mp3 = new MP3File(f.getPath());
        assertTrue(mp3.isVBR());
        assertEquals(128, mp3.getBitrate());
        // 160128 bytes × 8 / 128000 = 10.0 s, and 160128 / 417 gives the 384 frames.
        assertEquals(10, mp3.getAudioLength());
        assertEquals(384, mp3.getAudioFramesCount());
        // 20 frames of 1152 samples last 0.52 s
        File s = TestMP3.create(dir.getRoot(), "s.mp3", 20);
        put(s, 4 + 32, bytes("Xing", 3, 20, 8340));
        mp3 = new MP3File(s.getPath());
        // 20 × 1152 / 44100 = 0.52 s truncates to 0, and the bitrate stays at the header's 128
        // instead of coming from the byte count.
        assertEquals(0, mp3.getAudioLength());
        assertEquals(128, mp3.getBitrate());
        assertEquals(20, mp3.getAudioFramesCount());
    }

    @Test
    public void infoHeaderMarksConstantBitrateFile() throws Exception {
        File f = TestMP3.create(dir.getRoot(), "i.mp3", 384);
        // Same layout as a Xing header, yet the file is reported as constant bitrate.
        put(f, 4 + 32, bytes("Info", 3, 384, 160128));
        MP3File mp3 = new MP3File(f.getPath());
        assertFalse(mp3.isVBR());
        assertEquals(128, mp3.getBitrate());
    }

    @Test
    public void readsVbriHeaderBytesBeforeFrames() throws Exception {
        File f = TestMP3.create(dir.getRoot(), "v.mp3", 20);
        // id, version, delay and quality (2 bytes each), then bytes, then frames
        put(f, 4 + 32, bytes("VBRI"));
        // Offset 10 skips the four-byte id and three two-byte fields; here the byte count comes
        // before the frame count, the reverse of Xing.
        put(f, 4 + 32 + 10, bytes("", 400000, 1000));
        MP3File mp3 = new MP3File(f.getPath());
        assertTrue(mp3.isVBR());
        assertEquals(1000, mp3.getAudioFramesCount());
        assertEquals(26, mp3.getAudioLength());
        assertEquals(123, mp3.getBitrate());
    }

    @Test
    public void mpeg25UsesMpeg2Bitrates() throws Exception {
        File f = TestMP3.create(dir.getRoot(), "m.mp3", 384);
        // MPEG 2.5 Layer III, 64 kbit/s, 11025 Hz: frames of 576 / 8 * 64000 / 11025 = 417 bytes
        put(f, 1, new byte[] {(byte) 0xE3, (byte) 0x80});
        MP3File mp3 = new MP3File(f.getPath());
        assertEquals(2.5f, mp3.getMPEGVersion(), 0);
        assertEquals(11025, mp3.getSamplingRate());
        assertEquals(64, mp3.getBitrate());
        assertEquals(TestMP3.FRAME_LENGTH, mp3.getFirstAudioFrameSize());
        assertEquals(384, mp3.getAudioFramesCount());
        // 384 frames of 576 samples at 11025 Hz last 20.06 s, truncated to 20.
        assertEquals(20, mp3.getAudioLength());
    }

    @Test
    public void rejectsOtherNamesAndFilesWithoutFrameHeader() throws Exception {
        File wav = TestMP3.create(dir.getRoot(), "a.wav", 2);
        File empty = new File(dir.getRoot(), "e.mp3");
        empty.createNewFile();
        // The .wav file holds valid frames but is refused for its name; the empty file has no
        // frame header.
        for (File f : new File[] {wav, empty})
            try {
                new MP3File(f.getPath());
                fail(f.getName());
            } catch (NoMP3FormatException e) {
            }
        // a sync with a reserved layer is skipped and its bytes rescanned; the suffix ignores case
        File junk = TestMP3.create(dir.getRoot(), "j.MP3", 2);
        put(junk, 0, new byte[] {(byte) 0xFF, (byte) 0xF9, (byte) 0xFF, (byte) 0xFB, (byte) 0x90});
        // The second byte of the first sync is not 0xFF, so the scan goes on and accepts the sync
        // at offset 2.
        assertEquals(2, new MP3File(junk.getPath()).getFirstAudioFrameHeaderPosition());
    }
}
