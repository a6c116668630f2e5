/*
 * Follows edits from the tables to the files and back. It builds a visible ATT window with reset
 * columns and loads two generated MP3 files through fileBrowserFilesSelected. Cells are edited
 * with their own editors, a comment and two pictures are added, and startUpdating writes the
 * files. The files are then read back with ID3v1, ID3v2Reader and the frame parsers, reloaded, and
 * checked to show the stored values. Last, every picture is exported with Ctrl held.
 */
package mvp.att;

import static java.util.Arrays.asList;
import static mvp.att.table.TableFixture.*;
import static org.junit.Assert.*;

import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.Vector;
import java.util.prefs.Preferences;
import javax.imageio.ImageIO;
import javax.swing.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

import mvp.att.table.components.Multiframe;
import mvp.mp3.MP3File;
import mvp.mp3.TestMP3;
import mvp.mp3.id3v1.ID3v1;
import mvp.mp3.id3v2.ID3v2Reader;
import mvp.mp3.id3v2.frames.APICParser;
import mvp.mp3.id3v2.frames.TextFrameParser;

public class TableUpdateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Fills the cell's text editor and posts an action event on the event thread, as pressing
     * Enter would.
     */
    private static void type(JTable t, int row, int id, String text) {
        JTextField f = (JTextField) editor(t, row, id);
        edt(() -> {
            f.setText(text);
            f.postActionEvent();
        });
    }

    /**
     * Clicked with later() instead of edt(), because the click may open a modal dialog that would
     * block the calling thread.
     */
    private static void press(JTable t, int row, int id) {
        AbstractButton b = (AbstractButton) editor(t, row, id);
        later(() -> b.doClick());
    }

    private File image(String name, String format) throws Exception {
        File f = new File(tmp.getRoot(), name);
        // Every image is 30 by 20, so the exported files can be recognised by their height of 20
        // and width of 30.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), format, f);
        return f;
    }

    private static void load(ATT att, File[] files) {
        // awaitProcess() then waits for the load started on the event thread to finish before any
        // cell is edited.
        edt(() -> att.fileBrowserFilesSelected(files, false));
        awaitProcess();
    }

    @Test
    public void tableEditsReachTheFilesThroughUpdateAndShowAgainAfterLoad() throws Exception {
        Lng.installLanguagePack(new File("lng/English.lng"));
        Preferences.userRoot().node("AudioTT").remove("BrowserDirectorySelected");
        File[] files = {TestMP3.create(tmp.getRoot(), "a.mp3", 4), TestMP3.create(tmp.getRoot(), "b.mp3", 4)};
        ATT att = edt(() -> {
            ATT a = new ATT("English.lng");
            a.id1ScrollPane.getTableConfiguration().resetTableColumns();
            a.id2ScrollPane.getTableConfiguration().resetTableColumns();
            a.setVisible(true);
            return a;
        });
        try {
            load(att, files);
            JTable t1 = att.id1Table, t2 = att.id2Table;
            // Row 2 lies below the two file rows.
            press(t1, 2, 50002);
            type(t1, 0, 60001, "Song");
            type(t1, 0, 60006, "200");
            type(t1, 1, 60001, "Other");
            // An empty track is expected to reach file b as track 0.
            type(t1, 1, 60006, "");
            press(t2, 0, 50002);
            // "rock" is expected in the TCON frame as the genre number "(17)".
            type(t2, 0, 70004, "rock");
            Multiframe comments = (Multiframe) editor(t2, 0, 70001);
            edt(() -> {
                comments.addComment("note", "hello", "eng");
                // stopCellEditing commits the added comment to the cell; the file is then expected
                // to hold two COMM frames.
                t2.getCellEditor().stopCellEditing();
            });
            press(t2, 0, 70037);
            // In the picture dialog, text 170011 leads to a file chooser that takes both images,
            // and text 10005 confirms.
            click(Lng.get(170011));
            choose(image("red.jpg", "jpg"), image("green.png", "png"));
            click(Lng.get(10005));
            edt(() -> att.startUpdating());
            awaitProcess();

            ID3v1 a1 = new ID3v1(new MP3File(files[0].getPath())), b1 = new ID3v1(new MP3File(files[1].getPath()));
            assertEquals(asList("Song", 200, "Other", 0), asList(a1.getTitle(), a1.getTrack(), b1.getTitle(), b1.getTrack()));
            ID3v2Reader a2 = new MP3File(files[0].getPath()).getID3v2Reader();
            assertEquals("(17)", new TextFrameParser(a2.readFrame("TCON")[0]).getText());
            assertEquals(2, a2.readFrame("COMM").length);
            // The second APIC frame's description is "green", the name of the second chosen file
            // without its extension.
            assertEquals("green", new APICParser(a2.readFrame("APIC")[1]).getDescription());

            load(att, files);
            assertEquals(200, value(t1, 0, 60006));
            assertEquals("Rock", shown(t2, 0, 70004));
            // Element 0 of the comment value lists the descriptions of both comments.
            assertEquals(asList("AudioTT", "note"), ((Vector) value(t2, 0, 70001)).get(0));
            // Element 2 of the picture value lists the picture descriptions in file order.
            assertEquals(asList("red", "green"), ((Vector) value(t2, 0, 70037)).get(2));

            // Ctrl held while exporting exports all embedded pictures
            press(t2, 0, 70037);
            // Waits for the picture dialog by its title, text 170001.
            JDialog d = await(JDialog.class, o -> Lng.get(170001).equals(o.getTitle()));
            // A Ctrl key press is sent to the dialog before its export button (text 170013) is
            // clicked.
            edt(() -> d.dispatchEvent(new KeyEvent(d, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED)));
            click(Lng.get(170013));
            File dir = tmp.newFolder("export");
            choose(dir);
            // Polls up to 100 times at 50 ms, about five seconds, for both exported files.
            for (int i = 0; i < 100 && dir.list().length < 2; i++) sleep(50);
            assertEquals(asList(20, 30), asList(ImageIO.read(new File(dir, "red.jpg")).getHeight(), ImageIO.read(new File(dir, "green.png")).getWidth()));
            click(Lng.get(10006));
        } finally {
            // The window is disposed even when an assertion fails, so it does not outlive the
            // test.
            edt(() -> att.dispose());
        }
    }
}
