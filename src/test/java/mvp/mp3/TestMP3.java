package mvp.mp3;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes MP3 files for the tests: MPEG-1 Layer III frames of 128 kbit/s at 44.1 kHz (header
 * FF FB 90 00, 417 bytes each) filled with zeros.
 */
public class TestMP3 {
    public static final int FRAME_LENGTH = 417;

    public static File create(File dir, String name, int frames) throws IOException {
        File f = new File(dir, name);
        byte[] data = new byte[FRAME_LENGTH * frames];
        for(int i=0;i<frames;i++){
            data[i*FRAME_LENGTH] = (byte) 0xFF;
            data[i*FRAME_LENGTH+1] = (byte) 0xFB;
            data[i*FRAME_LENGTH+2] = (byte) 0x90;
        }
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }
}
