/*
 * Drives the main window through its jobs on MP3 files that the tests build in a temporary folder:
 * loading from the file browser, updating, refreshing, copying tags between the ID3v1 and ID3v2
 * tables, deleting rows and keeping the layout across restarts. Each test gets a fresh window
 * built on the event thread with cleared preferences and the English pack. Table cells are read
 * and written through column names taken from the pack by id, so the ids act as column keys. Jobs
 * run off the event thread, so every job call is followed by await(), and results are checked by
 * rereading the files from disk.
 */
package mvp.att;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import mvp.att.table.ExtendedIDTagTableModel;
import mvp.mp3.MP3File;
import mvp.mp3.TestMP3;
import mvp.mp3.id3v2.ID3v2Writer;
import mvp.mp3.id3v2.frames.APICParser;
import mvp.mp3.id3v2.frames.COMMParser;
import mvp.mp3.id3v2.frames.Frame;
import mvp.mp3.id3v2.frames.TextFrameParser;
import mvp.mp3.id3v2.frames.WritableAPIC;
import mvp.mp3.id3v2.frames.WritableCOMM;
import mvp.mp3.id3v2.frames.WritableFrame;
import mvp.mp3.id3v2.frames.WritableTextFrame;
import mvp.mp3.id3v2.frames.WritableURLFrame;

/**
 * The main window's jobs, run through ATT with the English pack on MP3 files made here. The load,
 * update, refresh and copy workers are awaited through the progress bar's process flag.
 */
public class ATTJobsTest {
    /**
     * Each test gets its own empty folder, which JUnit deletes afterwards, so created and damaged
     * files never reach another test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * await() and shownDialog() poll with no limit of their own; this rule ends a test that would
     * otherwise hang.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    private ATT att;

    @Before
    public void open() throws Exception {
        // Clears what an earlier test may have saved, such as the layout round trip, so every
        // window starts from the defaults.
        ATT.prefs.clear();
        att = newATT();
    }

    @After
    public void close() throws Exception {
        // Disposes dialogs as well as the main window, so shownDialog() in the next test cannot
        // find a leftover one.
        edt(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    }

    private static ATT newATT() throws Exception {
        // A one-element array lets the lambda hand out the window, since a lambda may only capture
        // effectively final locals.
        ATT[] a = new ATT[1];
        edt(() -> a[0] = new ATT("English.lng"));
        return a[0];
    }

    private static void edt(Runnable r) throws Exception {
        // invokeAndWait blocks until the code has run, and rethrows a failed assertion wrapped in
        // InvocationTargetException, so assertions inside edt blocks still fail the test.
        SwingUtilities.invokeAndWait(r);
    }

    /** Waits until the running load, update, refresh or copy has finished. */
    private void await() throws Exception {
        while (att.progressBar.isProcessRunning()) Thread.sleep(20);
        // Events are handled in order, so this empty call returns only after everything the
        // finished worker queued for the tables has been handled.
        edt(() -> {});
    }

    private void load(boolean append, File... files) throws Exception {
        edt(() -> att.fileBrowserFilesSelected(files, append));
        await();
    }

    private File mp3(String name) throws Exception {
        // Twenty audio frames; a file stripped of its tags must come back to exactly FRAME_LENGTH
        // * 20 bytes.
        return TestMP3.create(tmp.getRoot(), name, 20);
    }

    private static MP3File reread(File f) throws Exception {
        // A new MP3File reads the file again, so assertions see what is on disk rather than the
        // window's state.
        return new MP3File(f.getPath());
    }

    /** Gives the text of the file's first ID3v2 frame of that ID, or null. */
    private static String v2(File f, String id) throws Exception {
        Frame[] frames = reread(f).getID3v2Reader().readFrame(id);
        return frames.length == 0 ? null : new TextFrameParser(frames[0]).getText();
    }

    private static void writeV2(File f, WritableFrame... frames) throws Exception {
        // Writes version 3 tags, the same version the update is expected to leave.
        ID3v2Writer w = reread(f).getID3v2Writer(3);
        for (WritableFrame frame : frames) w.add(frame);
        w.update();
    }

    private static WritableTextFrame text(String id, String text) {
        return new WritableTextFrame(id, text, 3);
    }

    private static int row(ExtendedIDTagTableModel m, String name) {
        // Stops before the last row, which holds the numberate button rather than a file. Returns
        // -1 for a missing name, so callers assert -1 to prove a row is gone.
        for (int i = 0; i < m.getRowCount() - 1; i++)
            if (m.getValueAt(i, Lng.get(50001)).equals(name)) return i;
        return -1;
    }

    private static Object get(ExtendedIDTagTableModel m, String name, int id) {
        return m.getValueAt(row(m, name), Lng.get(id));
    }

    private static void set(ExtendedIDTagTableModel m, String name, int id, Object value) throws Exception {
        // Both the row lookup and the edit run on the event thread, as a table edit would.
        edt(() -> m.setValueAt(value, row(m, name), Lng.get(id)));
    }

    /**
     * Searches depth first, each component before its children, so get(0) is the first match in
     * that order.
     */
    private static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) found.addAll(find((Container) child, type));
        }
        return found;
    }

    /** Waits for the dialog that the updating thread shows. */
    private static JDialog shownDialog() throws Exception {
        JDialog dialog = null;
        // Polls until some dialog is showing; the update thread opens it on its own, so there is
        // nothing to wait on directly.
        while (dialog == null) {
            Thread.sleep(20);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) dialog = (JDialog) w;
        }
        Thread.sleep(300); // lets the updating thread settle in the modal dialog before it is read and closed
        edt(() -> {});
        return dialog;
    }

    private static Object[] items(JList list) {
        Object[] o = new Object[list.getModel().getSize()];
        for (int i = 0; i < o.length; i++) o[i] = list.getModel().getElementAt(i);
        // Sorted, so assertions do not depend on the order in which the window filled the list.
        Arrays.sort(o);
        return o;
    }

    private static Vector comments(String[] des, String[] text, String[] lng, int selected) {
        // The comment cell holds four parts: descriptions, texts and languages, with equal index
        // per comment, then the index of the selected comment.
        return new Vector(Arrays.asList(new Vector(Arrays.asList(des)), new Vector(Arrays.asList(text)),
            new Vector(Arrays.asList(lng)), Integer.valueOf(selected)));
    }

    @Test
    public void loadFromBrowserFillsBothTablesSkipsNonMP3AndAppendsWithoutRepeats() throws Exception {
        File a = mp3("a.mp3");
        // a gets both tags: an ID3v1 tag with track 5 and genre Rock, and ID3v2 text, URL, comment
        // and picture frames.
        reread(a).getID3v1().writeTag("Song A", "Artist A", "Album A", "1999", "v1 note", 5, "Rock");
        File png = tmp.newFile("cover.png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        writeV2(a, text("TIT2", "Title A"), new WritableURLFrame("WOAR", "http://a.example", 3),
            new WritableCOMM("eng", "note", "Hello", 3), new WritableAPIC(png, "front", 3, 3));
        File b = mp3("b.mp3");
        // A file with the .mp3 ending but no audio; the browser lists it, yet loading must leave
        // it out.
        FileOutputStream out = new FileOutputStream(tmp.newFile("bad.mp3"));
        out.write("not audio at all".getBytes());
        out.close();
        // Not an .mp3 file, so the expected list below must not contain it.
        tmp.newFile("notes.txt");

        // Choosing the folder lists its .mp3 files; Enter on the selected ones loads them.
        edt(() -> {
            assertTrue(att.browser.setSelectedDirectory(tmp.getRoot()));
            JList list = find(att.browser, JList.class).get(0);
            assertArrayEquals(new Object[]{a.getPath(), b.getPath(), new File(tmp.getRoot(), "bad.mp3").getPath()}, items(list));
            list.setSelectionInterval(0, 2);
            // Calls the listeners directly, because a key event posted to a window that is not
            // shown might never be delivered.
            for (KeyListener l : list.getKeyListeners())
                l.keyReleased(new KeyEvent(list, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        });
        await();

        ExtendedIDTagTableModel m1 = att.id1TableModel, m2 = att.id2TableModel;
        // Two rows for a and b plus the button row; bad.mp3 got no row.
        assertEquals(3, m1.getRowCount());
        assertEquals(3, m2.getRowCount());
        // The flag column is true where the file has that tag and false where it has none, as for
        // b.
        assertEquals(Boolean.TRUE, get(m1, "a.mp3", 50002));
        assertEquals("Song A", get(m1, "a.mp3", 60001));
        assertEquals("v1 note", get(m1, "a.mp3", 60005));
        assertEquals(Integer.valueOf(5), get(m1, "a.mp3", 60006));
        assertEquals("Rock", get(m1, "a.mp3", 60007));
        assertEquals(Boolean.FALSE, get(m1, "b.mp3", 50002));
        assertNull(get(m1, "b.mp3", 60001));
        assertEquals(Boolean.TRUE, get(m2, "a.mp3", 50002));
        assertEquals("Title A", get(m2, "a.mp3", 70009));
        assertEquals("http://a.example", get(m2, "a.mp3", 70031));
        assertEquals(comments(new String[]{"note"}, new String[]{"Hello"}, new String[]{"eng"}, 0), get(m2, "a.mp3", 70001));
        // The picture cell holds lists of file paths, formats and descriptions, with one entry per
        // picture.
        Vector pictures = (Vector) get(m2, "a.mp3", 70037);
        assertEquals(Arrays.asList(a.getPath()), pictures.get(0));
        assertEquals(Arrays.asList("PNG"), pictures.get(1));
        assertEquals(Arrays.asList("front"), pictures.get(2));
        assertEquals(Boolean.FALSE, get(m2, "b.mp3", 50002));

        // A file row shows its details; the statistics count the loaded files.
        edt(() -> att.id1Table.setRowSelectionInterval(row(m1, "a.mp3"), row(m1, "a.mp3")));
        assertEquals("a.mp3", att.detailsPanel.l_FileName.getText());
        assertEquals("128 kbps", att.detailsPanel.l_Bitrate.getText());
        // Only a and b count; the unreadable file is not among the loaded ones.
        assertEquals(2, att.detailsPanel.filesCount);

        File c = mp3("c.mp3");
        // Appending a again must not add a second row for it, while c goes in at index 2, ahead of
        // the button row.
        load(true, a, c);
        assertEquals(4, m1.getRowCount());
        assertEquals(4, m2.getRowCount());
        assertEquals(2, row(m1, "c.mp3"));
        assertEquals(2, row(m2, "c.mp3"));
        assertEquals(3, att.detailsPanel.filesCount);
    }

    @Test
    public void scanOfSubfoldersFillsTheListAndHandsItsFilesOverOnTheEventThread() throws Exception {
        File sub = tmp.newFolder("sub");
        TestMP3.create(sub, "b.mp3", 20);
        mp3("a.mp3");
        JList list = find(att.browser, JList.class).get(0);
        JTree tree = find(att.browser, JTree.class).get(0);
        List<Boolean> onEventThread = new Vector<Boolean>();
        edt(() -> {
            assertTrue(att.browser.setSelectedDirectory(sub));
            // Both listeners record whether they ran on the event thread: one for the list's new
            // model, one for the hand-over of the files.
            list.addPropertyChangeListener("model", e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
            att.browser.addFileBrowserListener((files, append) -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
            att.browser.setScanSubfoldersCheckBoxSelected(true);
            // Selecting the parent folder scans it and its subfolder; autoload hands both files over.
            tree.setSelectionPath(tree.getSelectionPath().getParentPath());
        });
        while (onEventThread.size() < 2) Thread.sleep(20);
        await();
        assertEquals(Arrays.asList(true, true), onEventThread);
        assertEquals(2, list.getModel().getSize());
        // Both files, one from each folder, plus the button row.
        assertEquals(3, att.id1TableModel.getRowCount());
    }

    @Test
    public void updateWritesEditsOfBothTablesAndRemovesUntickedTags() throws Exception {
        File a = mp3("a.mp3");
        File b = mp3("b.mp3");
        // b starts with both tags so that unticking its flags below must remove them.
        reread(b).getID3v1().writeTag("Old", "", "", "", "", 0, "");
        writeV2(b, text("TIT2", "Old"));
        load(false, a, b);
        ExtendedIDTagTableModel m1 = att.id1TableModel, m2 = att.id2TableModel;
        set(m1, "a.mp3", 50002, Boolean.TRUE);
        set(m1, "a.mp3", 60001, "New title");
        set(m1, "a.mp3", 60002, "New artist");
        set(m1, "a.mp3", 60006, "7");
        set(m1, "a.mp3", 60007, "Jazz");
        set(m2, "a.mp3", 50002, Boolean.TRUE);
        set(m2, "a.mp3", 70009, "Long new title");
        set(m2, "a.mp3", 70023, "7/9");
        set(m1, "b.mp3", 50002, Boolean.FALSE);
        set(m2, "b.mp3", 50002, Boolean.FALSE);

        edt(() -> att.startUpdating());
        await();

        MP3File ra = reread(a);
        assertTrue(ra.getID3v1().tag());
        assertEquals("New title", ra.getID3v1().getTitle());
        assertEquals("New artist", ra.getID3v1().getArtist());
        // The table's text "7" must end up as the ID3v1 track number 7.
        assertEquals(7, ra.getID3v1().getTrack());
        assertEquals("Jazz", ra.getID3v1().getGenre());
        assertEquals(3, ra.getID3v2Header().getVersion());
        assertEquals("Long new title", v2(a, "TIT2"));
        assertEquals("7/9", v2(a, "TRCK"));
        Frame[] comm = ra.getID3v2Reader().readFrame("COMM");
        assertEquals(1, comm.length);
        // The update adds a comment with this description even though no comment was edited, and
        // the table shows it afterwards.
        assertEquals("AudioTT", new COMMParser(comm[0]).getDescription());
        assertEquals("AudioTT", ((Vector) ((Vector) get(m2, "a.mp3", 70001)).get(0)).get(0));
        edt(() -> att.id1Table.setRowSelectionInterval(row(m1, "a.mp3"), row(m1, "a.mp3")));
        // The first audio frame moved when the tags were written; the details must show the new
        // position.
        assertEquals(Integer.toString(ra.getFirstAudioFrameHeaderPosition()), att.detailsPanel.l_FirstFrame.getText());
        assertEquals(1, att.detailsPanel.id3v2);

        MP3File rb = reread(b);
        assertFalse(rb.isID3v1Available());
        assertFalse(rb.isID3v2Available());
        // With both tags gone only the twenty audio frames remain.
        assertEquals(TestMP3.FRAME_LENGTH * 20, rb.length());
    }

    @Test
    public void languageColumnShowsTheLanguageOfAKnownCodeAndUpdateWritesItsCode() throws Exception {
        File a = mp3("a.mp3"), b = mp3("b.mp3");
        writeV2(a, text("TLAN", "deu"));
        writeV2(b, text("TLAN", "xyz"));
        load(false, a, b);
        // A known code is shown as the English language name; an unknown code is shown as it is.
        assertEquals("German", get(att.id2TableModel, "a.mp3", 70011));
        assertEquals("xyz", get(att.id2TableModel, "b.mp3", 70011));
        set(att.id2TableModel, "b.mp3", 70011, "French");
        edt(() -> att.startUpdating());
        await();
        assertEquals("deu", v2(a, "TLAN"));
        // Of the codes of a language, Norm lists the terminology code first, so "French" is stored
        // as "fra".
        assertEquals("fra", v2(b, "TLAN"));
    }

    @Test
    public void updateKeepsThePictureThatFollowsOneOfAnUnknownFormat() throws Exception {
        File a = mp3("a.mp3"), bmp = tmp.newFile("x.bmp"), jpg = tmp.newFile("c.jpg");
        Files.write(bmp.toPath(), new byte[]{'B', 'M', 1, 2});
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        // The first picture's format is expected to be unknown, while the second is a real JPEG
        // with picture type 3.
        writeV2(a, new WritableAPIC(bmp, "bitmap", 0, 3), new WritableAPIC(jpg, "front", 3, 3));
        load(false, a);
        set(att.id2TableModel, "a.mp3", 70009, "Title");
        edt(() -> att.startUpdating());
        await();
        Frame[] apic = reread(a).getID3v2Reader().readFrame("APIC");
        // Only the JPEG may survive, and with its exact bytes, so the unknown picture must not
        // take the following picture with it.
        assertEquals(1, apic.length);
        assertEquals("front", new APICParser(apic[0]).getDescription());
        assertArrayEquals(Files.readAllBytes(jpg.toPath()), new APICParser(apic[0]).getPictureBytes());
    }

    @Test
    public void vanishedFileIsReportedAndTheNextFileIsStillWritten() throws Exception {
        File a = mp3("a.mp3"), b = mp3("b.mp3"), c = mp3("c.mp3");
        load(false, a, b, c);
        for (String name : new String[]{"b.mp3", "c.mp3"}) {
            set(att.id1TableModel, name, 50002, Boolean.TRUE);
            set(att.id1TableModel, name, 60001, "v1 " + name);
            set(att.id2TableModel, name, 50002, Boolean.TRUE);
            set(att.id2TableModel, name, 70009, "v2 " + name);
        }
        // The file vanishes after loading, while its row still exists.
        assertTrue(a.delete());

        edt(() -> att.startUpdating());
        JDialog dialog = shownDialog();
        List<JList> lists = find(dialog, JList.class);
        // Both lists in the dialog must name the vanished file and nothing else.
        assertArrayEquals(new Object[]{"a.mp3"}, items(lists.get(0)));
        assertArrayEquals(new Object[]{"a.mp3"}, items(lists.get(1)));
        Component listPane = SwingUtilities.getAncestorOfClass(JScrollPane.class, lists.get(0));
        // The list's pane must get its full preferred size rather than being squeezed by the
        // dialog.
        assertEquals(listPane.getPreferredSize(), listPane.getSize());
        JDialog shown = dialog;
        edt(() -> shown.dispose());
        await();

        // Once the dialog closes, the vanished file's row is gone from both tables.
        assertEquals(-1, row(att.id1TableModel, "a.mp3"));
        assertEquals(-1, row(att.id2TableModel, "a.mp3"));
        for (File f : new File[]{b, c}) {
            assertEquals("v1 " + f.getName(), reread(f).getID3v1().getTitle());
            assertEquals("v2 " + f.getName(), v2(f, "TIT2"));
        }
    }

    @Test
    public void updateNamesTheFilesItCouldNotWriteAndDoesNotCallItFinished() throws Exception {
        File a = mp3("a.mp3"), b = mp3("b.mp3"), c = mp3("c.mp3");
        writeV2(a, text("TIT2", "Side A"), text("TRCK", "A1"));
        load(false, a, b, c);
        // ID3v1 holds only a track number, so the update must fail for a's ID3v1 tag.
        edt(() -> att.startCopying2To1()); // gives a's ID3v1 row the track "A1", which an ID3v1 tag cannot hold
        await();
        for (String name : new String[]{"b.mp3", "c.mp3"}) {
            set(att.id2TableModel, name, 50002, Boolean.TRUE);
            set(att.id2TableModel, name, 70009, "v2 " + name);
        }
        // b becomes a folder, so both of its tags fail to write; its ID3v1 tag fails too, though
        // it was not edited.
        assertTrue(b.delete() && b.mkdir()); // a folder in b's place cannot be written, even by root

        edt(() -> att.startUpdating());
        JDialog dialog = shownDialog();
        assertArrayEquals(new Object[]{"a.mp3 (v1)", "b.mp3 (v1)", "b.mp3 (v2)"}, items(find(dialog, JList.class).get(0)));
        edt(() -> dialog.dispose());
        await();

        // The failed ID3v1 write leaves a without an ID3v1 tag, while c is still written.
        assertFalse(reread(a).isID3v1Available());
        assertEquals("v2 c.mp3", v2(c, "TIT2"));
        // The bar shows pack text 140003 after an update with failures.
        assertEquals(Lng.get(140003), att.progressBar.getString());
    }

    @Test
    public void updateGetsPastAReadOnlyRowWhoseFileCanNoLongerBeRead() throws Exception {
        File a = mp3("a.mp3"), b = mp3("b.mp3");
        load(false, a, b);
        set(att.id2TableModel, "b.mp3", 50002, Boolean.TRUE);
        set(att.id2TableModel, "b.mp3", 70009, "v2 b");
        // Load leaves a file it cannot write read-only; a folder in its place cannot be read, even by root.
        edt(() -> att.id2TableModel.setRowEditable(false, row(att.id2TableModel, "a.mp3")));
        // The row is read-only and its file has become unreadable; the update must still go on to
        // write b.
        assertTrue(a.delete() && a.mkdir());

        edt(() -> att.startUpdating());
        await();
        assertEquals("v2 b", v2(b, "TIT2"));
    }

    @Test
    public void refreshRereadsFilesAndDropsDeletedAndUnreadableOnes() throws Exception {
        File a = mp3("a.mp3"), b = mp3("b.mp3"), c = mp3("c.mp3");
        load(false, a, b, c);
        assertTrue(a.delete());
        // Deleted and unreadable files must both drop out on refresh.
        assertTrue(c.delete() && c.mkdir()); // a folder in its place cannot be read, even by root
        // Changed outside the window; refresh must show the new title.
        reread(b).getID3v1().writeTag("Outside", "", "", "", "", 0, "");
        edt(() -> att.startRefreshing());
        await();
        assertEquals(2, att.id1TableModel.getRowCount());
        assertEquals(2, att.id2TableModel.getRowCount());
        assertEquals("Outside", get(att.id1TableModel, "b.mp3", 60001));
        // Only b counts as a file, and only b has an ID3v1 tag.
        assertEquals(1, att.detailsPanel.filesCount);
        assertEquals(1, att.detailsPanel.id3v1);
    }

    @Test
    public void copyFollowsItsRulesInEachDirection() throws Exception {
        File a = mp3("a.mp3"), b = mp3("b.mp3");
        writeV2(a, text("TIT2", "A title that is longer than thirty"), text("TPE1", "Artist"),
            text("TPE2", "Album Artist"), text("TRCK", "3/12"), text("TCON", "(17)"),
            new WritableCOMM("eng", "first", "One", 3), new WritableCOMM("eng", "second", "Two", 3));
        writeV2(b, text("TPE1", "Artist B"), text("TRCK", "300"), text("TCON", "Not a genre"));
        load(false, a, b);
        ExtendedIDTagTableModel m1 = att.id1TableModel, m2 = att.id2TableModel;
        set(m2, "a.mp3", 70001, comments(new String[]{"first", "second"}, new String[]{"One", "Two"}, new String[]{"eng", "eng"}, 1));

        edt(() -> att.startCopying2To1());
        await();
        assertEquals(Boolean.TRUE, get(m1, "a.mp3", 50002));
        // ID3v1 fields hold 30 characters: the 34-character title is cut to its first 30.
        assertEquals("A title that is longer than th", get(m1, "a.mp3", 60001));
        // TPE2 is preferred over TPE1 when both are present; b, with TPE1 only, gets "Artist B".
        assertEquals("Album Artist", get(m1, "a.mp3", 60002));
        // "3/12" keeps only the track number; "(17)" becomes Rock, entry 17 of the ID3v1 genre
        // list.
        assertEquals("3", get(m1, "a.mp3", 60006));
        assertEquals("Rock", get(m1, "a.mp3", 60007));
        assertEquals("Two", get(m1, "a.mp3", 60005));
        assertEquals("Artist B", get(m1, "b.mp3", 60002));
        assertEquals("45", get(m1, "b.mp3", 60006));
        // A genre name outside the ID3v1 list leaves the cell empty rather than storing genre 255.
        assertNull(get(m1, "b.mp3", 60007));
        assertNull(get(m1, "b.mp3", 60005));

        set(m1, "b.mp3", 60001, "v1 title");
        set(m1, "b.mp3", 60005, "v1 note");
        set(m1, "b.mp3", 60007, "Jazz");
        edt(() -> att.startCopying1To2());
        await();
        assertEquals("v1 title", get(m2, "b.mp3", 70009));
        assertEquals("Artist B", get(m2, "b.mp3", 70018));
        assertEquals("45", get(m2, "b.mp3", 70023));
        assertEquals("Jazz", get(m2, "b.mp3", 70004));
        // A comment copied from ID3v1 gets an empty description and language, and is the selected
        // one.
        assertEquals(comments(new String[]{""}, new String[]{"v1 note"}, new String[]{""}, 0), get(m2, "b.mp3", 70001));

        // The copies are written by the next update.
        edt(() -> att.startUpdating());
        await();
        assertEquals("Album Artist", reread(a).getID3v1().getArtist());
        assertEquals(3, reread(a).getID3v1().getTrack());
        assertEquals("v1 title", v2(b, "TIT2"));
        assertEquals("Jazz", v2(b, "TCON"));
    }

    @Test
    public void deleteKeyRemovesTheRowFromBothTablesAndTheStatistics() throws Exception {
        load(false, mp3("a.mp3"), mp3("b.mp3"));
        edt(() -> {
            int row = row(att.id1TableModel, "a.mp3");
            att.id1Table.setRowSelectionInterval(row, row);
            for (KeyListener l : att.id1Table.getKeyListeners())
                l.keyPressed(new KeyEvent(att.id1Table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
        });
        assertEquals(-1, row(att.id1TableModel, "a.mp3"));
        assertEquals(-1, row(att.id2TableModel, "a.mp3"));
        assertEquals(0, row(att.id2TableModel, "b.mp3"));
        // The statistics drop the deleted file along with its rows.
        assertEquals(1, att.detailsPanel.filesCount);
    }

    @Test
    public void layoutAndWindowRoundTripThroughThePreferences() throws Exception {
        edt(() -> {
            att.id1TableModel.setColumns(new String[]{Lng.get(50001), Lng.get(60002), Lng.get(60001)});
            TableColumnModel columns = att.id1Table.getColumnModel();
            // Widths 110, 111 and 112 tell the columns apart after the restart.
            for (int i = 0; i < 3; i++) columns.getColumn(i).setPreferredWidth(110 + i);
            att.setBounds(30, 40, 700, 500);
            att.setVisible(true);
            att.splitPane01.setDividerLocation(210);
            att.tabbedPane02.setSelectedIndex(1);
            att.browser.setSelectedDirectory(tmp.getRoot());
            att.browser.setAutoloadCheckBoxSelected(false);
            att.browser.setAppendCheckBoxSelected(true);
        });
        edt(() -> {
            att.savePreferences();
            att.dispose();
        });

        // A new window must restore everything from the saved preferences.
        att = newATT();
        edt(() -> {
            assertEquals(Arrays.asList(Lng.get(50001), Lng.get(60002), Lng.get(60001)), att.id1TableModel.getAllColumns());
            for (int i = 0; i < 3; i++)
                assertEquals(110 + i, att.id1Table.getColumnModel().getColumn(i).getPreferredWidth());
            // Only the ID3v1 columns were changed; the ID3v2 table keeps its default layout, with
            // the title column third.
            assertEquals(Lng.get(70009), att.id2TableModel.getColumnName(2));
            assertEquals(new Rectangle(30, 40, 700, 500), att.getBounds());
            assertEquals(210, att.splitPane01.getDividerLocation());
            assertEquals(1, att.tabbedPane02.getSelectedIndex());
            assertEquals(tmp.getRoot(), att.browser.getSelectedDirectory());
            assertFalse(att.browser.isAutoloadCheckBoxSelected());
            assertTrue(att.browser.isAppendCheckBoxSelected());
        });
    }

    @Test
    public void storedColumnThatThePackLacksIsLeftOutAndTheOtherWidthsStay() throws Exception {
        edt(() -> att.dispose());
        // Stored as "id.width;" entries; id 99999 has no text in the pack.
        ATT.prefs.put("ID3v1TableColumns", "50001.111;99999.10;60002.123;");
        att = newATT();
        edt(() -> {
            assertEquals(Arrays.asList(Lng.get(50001), Lng.get(60002)), att.id1TableModel.getAllColumns());
            // The unknown column is dropped and the next column moves up to index 1, keeping its
            // width of 123.
            assertEquals(123, att.id1Table.getColumnModel().getColumn(1).getPreferredWidth());
        });
    }
}
