/*
 * Drives the comment and picture cell editors of a version-2 tag table with real Swing events,
 * checking the cell value and what its renderer shows after each step. Each test builds a one-row
 * table with table() and starts editing with editor(). Actions that may open a modal dialog are
 * queued with later(), so the test thread stays free to await() the dialog and fill or close it.
 */
package mvp.att.table.components;

import static java.util.Arrays.asList;
import static mvp.att.table.TableFixture.*;
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.Vector;
import javax.imageio.ImageIO;
import javax.swing.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

import mvp.att.Lng;
import mvp.att.table.ID2COMMRenderer;
import mvp.mp3.MP3File;
import mvp.mp3.TestMP3;

public class CommentsPicturesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void setUp() {
        install();
    }

    @After
    public void closeWindows() {
        // await() searches every window, so disposing all of them after each test keeps a dialog
        // or frame from an earlier test from being found.
        edt(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    }

    /** A comment cell as ATT loads it: descriptions, texts, language codes, shown index. */
    private static Vector comments(String des, String text, String lng, int shown) {
        // Splitting on commas gives parallel vectors, so the i-th description, text and language
        // form one comment; comments("a,b", "first,second", "eng,deu", 1) yields
        // [[a,b],[first,second],[eng,deu],1].
        return new Vector(asList(new Vector(asList(des.split(","))), new Vector(asList(text.split(","))),
                new Vector(asList(lng.split(","))), shown));
    }

    private JTable table(Object... pairs) throws Exception {
        // The row layout follows pane(): file and tag flag first, then the column id/value pairs
        // shifted two places; with no pairs the row holds only file and flag.
        Object[] row = new Object[pairs.length + 2];
        row[0] = new MP3File(TestMP3.create(tmp.getRoot(), "a.mp3", 2).getPath());
        row[1] = Boolean.TRUE;
        System.arraycopy(pairs, 0, row, 2, pairs.length);
        return pane(2, row).table;
    }

    /** Presses the choose button and releases the mouse over this row of the popup. */
    private static void pick(Multiframe mf, int row) {
        // The release is queued because choosing a popup row can open the modal comment dialog,
        // which would block a call made through edt().
        mouse(mf.chooseLabel, MouseEvent.MOUSE_PRESSED);
        later(() -> {
            Rectangle r = mf.popupContents.list.getCellBounds(row, row);
            // The release lands two pixels inside the row's top-left corner, so it hits that row
            // and not its neighbour.
            mf.popupContents.list.dispatchEvent(new MouseEvent(mf.popupContents.list, MouseEvent.MOUSE_RELEASED,
                    System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
        });
    }

    /** Fills the shown comment dialog and presses OK; false when the duplicate message came. */
    private static boolean fill(String des, String language, String text) {
        Multiframe.EditorDialog d = await(Multiframe.EditorDialog.class, o -> true);
        edt(() -> {
            if (des != null) d.descriptionField.setText(des);
            if (language != null) d.languageCombo.setSelectedItem(language);
            d.commentArea.setText(text);
        });
        later(() -> d.getRootPane().getDefaultButton().doClick());
        // This check is queued behind the click, and a modal message box keeps pumping events, so
        // it runs either after the dialog closed (accepted) or while the refusal message is up.
        if (!edt(() -> d.isShowing())) return true;
        assertEquals(Lng.get(80014), closeMessage(Lng.get(80013)));
        // A refused entry leaves the dialog open, so the Cancel button (message 10006) dismisses
        // it.
        edt(() -> find(d, JButton.class, b -> Lng.get(10006).equals(b.getText())).doClick());
        return false;
    }

    @Test
    public void commentCellAddsChoosesEditsAndDeletesComments() throws Exception {
        JTable t = table(70001, comments("a", "first", "eng", 0));
        Multiframe mf = (Multiframe) editor(t, 0, 70001);
        pick(mf, 0);
        // Popup row 0 opens the dialog for a new comment; the added one becomes the shown one,
        // index 1, and German is stored as deu.
        assertTrue(fill("b", "German", "second"));
        assertEquals(comments("a,b", "first,second", "eng,deu", 1), value(t, 0, 70001));
        ID2COMMRenderer r = edt(() -> (ID2COMMRenderer) t.prepareRenderer(t.getCellRenderer(0, col(t, 70001)), 0, col(t, 70001)));
        assertEquals(asList("2", "second"), asList(r.countLabel.getText(), r.commentField.getText()));

        // Each action commits the cell and ends editing, so editing restarts before the next step
        // on the same Multiframe.
        editor(t, 0, 70001);
        // Popup row 1 picks comment index 0, one below the row number, because row 0 opens the
        // new-comment dialog.
        pick(mf, 1);
        assertEquals(comments("a,b", "first,second", "eng,deu", 0), value(t, 0, 70001));

        editor(t, 0, 70001);
        later(() -> mf.editLabel.dispatchEvent(new MouseEvent(mf.editLabel, MouseEvent.MOUSE_RELEASED,
                System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
        Multiframe.EditorDialog d = await(Multiframe.EditorDialog.class, o -> true);
        assertEquals("first", edt(() -> d.commentArea.getText()));
        // Passing null keeps the description and language the dialog filled in from the shown
        // comment.
        assertTrue(fill(null, null, "changed"));
        assertEquals(comments("a,b", "changed,second", "eng,deu", 0), value(t, 0, 70001));

        editor(t, 0, 70001);
        mouse(mf.deleteLabel, MouseEvent.MOUSE_PRESSED);
        mouse(mf.deleteLabel, MouseEvent.MOUSE_RELEASED);
        // Deleting drops the shown comment, index 0, and the remaining one becomes index 0.
        assertEquals(comments("b", "second", "deu", 0), value(t, 0, 70001));
    }

    @Test
    public void commentsOfOneDescriptionKeepTheirOrderSoDeleteRemovesTheShownOne() throws Exception {
        JTable t = table(70001, comments("note,note", "Duplikat,Zweiter", "fra,deu", 1));
        Multiframe mf = (Multiframe) editor(t, 0, 70001);
        assertEquals("Zweiter", edt(() -> mf.commentField.getText()));
        mouse(mf.deleteLabel, MouseEvent.MOUSE_PRESSED);
        mouse(mf.deleteLabel, MouseEvent.MOUSE_RELEASED);
        // Although both comments share the description "note", the one at the shown index 1 is
        // deleted, not the first match.
        assertEquals(comments("note", "Duplikat", "fra", 0), value(t, 0, 70001));
    }

    private static long clickHandlers() {
        // The toolkit hands back its listeners wrapped in proxies, so each is unwrapped before the
        // type test.
        return edt(() -> asList(Toolkit.getDefaultToolkit().getAWTEventListeners(AWTEvent.MOUSE_EVENT_MASK)).stream()
                .filter(l -> ((AWTEventListenerProxy) l).getListener() instanceof Multiframe.GlobalMouseClickHandler).count());
    }

    @Test
    public void commentCellListensToMousePressesOnlyWhileItIsShown() throws Exception {
        // Comparing against a baseline rather than zero keeps handlers registered elsewhere from
        // affecting the count.
        long before = clickHandlers();
        JTable t = table(70001, comments("a", "first", "eng", 0));
        editor(t, 0, 70001);
        assertEquals(before + 1, clickHandlers());
        edt(() -> t.getCellEditor().cancelCellEditing());
        assertEquals(before, clickHandlers());
        editor(t, 0, 70001);
        assertEquals(before + 1, clickHandlers());
    }

    @Test
    public void commentWithTheDescriptionAndLanguageOfAnotherIsRefused() {
        Multiframe mf = edt(() -> new Multiframe(new Vector(asList("d", "e")), new Vector(asList("x", "y")), new Vector(asList("eng", "xx"))));
        // "xx" is no known language, like the unspecified one
        String[][] tries = {{"d", "English", "refused"}, {"e", Lng.get(80015), "refused"}, {"d", "German", ""}, {"D", "English", ""}};
        for (String[] des : tries) {
            later(() -> mf.createNewComment());
            // fill() returns true when the comment is accepted, which must match an empty
            // expectation; "D" passing shows descriptions are compared case-sensitively.
            assertEquals(des[2].isEmpty(), fill(des[0], des[1], "z"));
        }
        // the edited comment itself does not count
        edt(() -> {
            // Makes the existing d/eng comment the shown one, so editComment() edits it.
            for (int i = 0; i < mf.getCommentCount(); i++)
                if (mf.des.get(i).equals("d") && mf.lng.get(i).equals("eng")) mf.showComment(i);
        });
        later(() -> mf.editComment());
        assertTrue(fill("d", "English", "x2"));
        // Two starting comments plus the two accepted tries give 4; the edit adds none.
        assertEquals(4, mf.getCommentCount());
    }

    private File image(String name, String format, int width, int height) throws Exception {
        File f = new File(tmp.getRoot(), name);
        // mkdirs lets a name such as "x/red.png" create its subfolder.
        f.getParentFile().mkdirs();
        // ImageIO.write returns false when it has no writer for the format, which would leave no
        // file to pick.
        assertTrue(ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, f));
        return f;
    }

    private static APICFrame.APICEditorDialog open(APICFrame apic, File... images) {
        // The editor dialog is modal, so the click is queued and the dialog then awaited.
        later(() -> apic.doClick());
        APICFrame.APICEditorDialog d = await(APICFrame.APICEditorDialog.class, o -> true);
        if (images.length > 0) {
            later(() -> d.addImageButton.doClick());
            choose(images);
        }
        return d;
    }

    private static Object[] descriptions(APICFrame.APICEditorDialog d) {
        return edt(() -> {
            Object[] des = new Object[d.imageList.getRowCount()];
            for (int i = 0; i < des.length; i++) des[i] = d.imageList.getValueAt(i, 0);
            return des;
        });
    }

    @Test
    public void pictureCellAddsTypesDescribesRemovesAndZoomsPictures() throws Exception {
        JTable t = table();
        APICFrame.APICEditorDialog d = open((APICFrame) editor(t, 0, 70037),
                image("red.jpg", "jpg", 120, 80), image("green.png", "png", 60, 90), image("blue.gif", "gif", 40, 40));
        // Descriptions default to the file names without their extensions.
        assertEquals(asList("red", "green", "blue"), asList(descriptions(d)));
        // The last added picture stays selected, and the width label shows its 40 pixels.
        assertEquals(asList(2, "40 " + Lng.get(170016)), edt(() -> asList(d.imageList.getSelectedRow(), d.imageWidthLabel.getText())));
        assertNotNull(d.imageLabel.getIcon());
        String[] zooms = {"120%", "100%", "80%"};
        // Zoom in from 100% gives 120%; two zoom-outs then go down 20 points each, to 100% and
        // 80%.
        JButton[] buttons = {d.zoomInButton, d.zoomOutButton, d.zoomOutButton};
        for (int i = 0; i < zooms.length; i++) {
            JButton b = buttons[i];
            assertEquals(zooms[i], edt(() -> { b.doClick(); return d.imageZoomPercentageLabel.getText(); }));
        }
        assertEquals("100%", edt(() -> { d.actualSizeButton.doClick(); return d.imageZoomPercentageLabel.getText(); }));
        assertEquals("100%", edt(() -> { d.bestFitButton.doClick(); return d.imageZoomPercentageLabel.getText(); }));
        // Gives row 0 the type from message 160003 and the description Front, then removes row 1,
        // the green picture.
        edt(() -> {
            d.imageList.getSelectionModel().setSelectionInterval(0, 0);
            d.imageTypeCombo.setSelectedItem(Lng.get(160003));
            d.imageList.editCellAt(0, 0);
            ((JTextField) d.imageList.getEditorComponent()).setText("Front");
            assertTrue(d.imageList.getCellEditor().stopCellEditing());
            d.imageList.getSelectionModel().setSelectionInterval(1, 1);
            d.removeImageButton.doClick();
        });
        // The button labelled by message 10005 writes the pictures back to the cell; the empty
        // edt() call waits until that queued click has run.
        click(Lng.get(10005));
        edt(() -> {});
        Vector data = (Vector) value(t, 0, 70037);
        // Elements 1 to 3 hold types, descriptions and a number per picture: 3 for the picture
        // given the chosen type, 0 for the untouched one.
        assertEquals(asList(asList("JPG", "GIF"), asList("Front", "blue"), asList(3, 0)), data.subList(1, 4));
        assertEquals("2", shown(t, 0, 70037));

        // Ctrl held: remove all, then Cancel keeps the cell
        APICFrame.APICEditorDialog d2 = open((APICFrame) editor(t, 0, 70037));
        assertEquals(0, (int) edt(() -> {
            // With the Ctrl press dispatched first, remove empties the whole list instead of
            // dropping one row.
            d2.dispatchEvent(new KeyEvent(d2, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
            d2.removeImageButton.doClick();
            return d2.imageList.getRowCount();
        }));
        click(Lng.get(10006));
        edt(() -> {});
        assertEquals("2", shown(t, 0, 70037));
    }

    @Test
    public void pictureDescriptionUsedByAnotherIsRefused() throws Exception {
        APICFrame apic = edt(() -> new APICFrame());
        edt(() -> apic.setData(null));
        // The second red image has the same base name, so it gets the suffix " (2)".
        APICFrame.APICEditorDialog d = open(apic, image("red.jpg", "jpg", 8, 8), image("x/red.png", "png", 8, 8), image("blue.png", "png", 8, 8));
        assertEquals(asList("red", "red (2)", "blue"), asList(descriptions(d)));
        // Queued, since a refused description opens a modal message box.
        later(() -> {
            d.imageList.editCellAt(2, 0);
            ((JTextField) d.imageList.getEditorComponent()).setText("red");
            d.imageList.getCellEditor().stopCellEditing();
        });
        assertEquals(Lng.get(170029), closeMessage(Lng.get(170030)));
        assertTrue(edt(() -> {
            // After the refusal the cell is still editing; empty descriptions are then accepted on
            // two rows, so an empty one does not clash with another.
            boolean editing = d.imageList.isEditing();
            ((JTextField) d.imageList.getEditorComponent()).setText("");
            assertTrue(d.imageList.getCellEditor().stopCellEditing());
            d.imageList.getSelectionModel().setSelectionInterval(1, 1);
            d.imageList.editCellAt(1, 0);
            ((JTextField) d.imageList.getEditorComponent()).setText("");
            assertTrue(d.imageList.getCellEditor().stopCellEditing());
            return editing;
        }));
        assertEquals(asList("red", "", ""), apic.getData().get(2));
    }
}
