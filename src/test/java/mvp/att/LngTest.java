package mvp.att;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LngTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File pack(String name, String text) throws IOException {
        File f = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }

    @Test
    public void installsPackRefusesMalformedOneAndKeepsTheOld() throws IOException {
        // The Java literal "\\r\\n" puts backslash-r backslash-n into the file, and Lng.get(70010)
        // is expected to return a real CR LF.
        File good = pack("Test.lng", "50001=File\n60001=Title\n70009=Title\n70010=Head\\r\\nLine\n10001=Slovenčina\n");
        assertTrue(Lng.installLanguagePack(good));
        assertSame(good, Lng.installedPack);
        assertEquals("Head\r\nLine", Lng.get(70010));
        assertEquals("Slovenčina", Lng.get(10001));
        assertNull(Lng.get(99999));

        assertFalse(Lng.installLanguagePack(pack("Bad.lng", "50001=File\nnot a number=x\n")));
        assertFalse(Lng.installLanguagePack(pack("Escape.lng", "50001=\\u00zz\n")));
        assertFalse(Lng.installLanguagePack(new File(tmp.getRoot(), "missing.lng")));
        // After three refused packs, the first pack is still installed and still answers lookups.
        assertSame(good, Lng.installedPack);
        assertEquals("File", Lng.get(50001));
    }

    @Test
    public void identifierStaysInsideItsGroups() throws IOException {
        assertTrue(Lng.installLanguagePack(pack("Ids.lng", "50001=File\n60001=Title\n70009=Title\n")));
        // "Title" exists as both 60001 and 70009; the group list decides which one is returned,
        // and group 5 alone holds no "Title", so the lookup gives -1.
        assertEquals(60001, Lng.getIdentifier("Title", new int[]{5, 6}));
        assertEquals(70009, Lng.getIdentifier("Title", new int[]{5, 7}));
        assertEquals(50001, Lng.getIdentifier("File", new int[]{5, 7}));
        assertEquals(-1, Lng.getIdentifier("Title", new int[]{5}));
    }
}
