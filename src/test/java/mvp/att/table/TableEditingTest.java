/*
 * Checks the ID3v1 and ID3v2 tables built by pane() from TableFixture. Each row from row() holds a
 * fresh MP3 file, a tag flag set to true, then the column id and value pairs the test gives. The
 * last table row is an extra row that is not a file row. Cells are edited through the editor each
 * column gets, and the tests check what is stored and what is rendered, including refused input.
 * They also cover filling and numbering from the extra row, sorting by header double-click as a
 * progress-bar process, and the column dialog and header popup. Helpers that touch Swing run on
 * the event thread through edt() or later().
 */
package mvp.att.table;

import static java.util.Arrays.asList;
import static mvp.att.table.TableFixture.*;
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.*;
import java.io.*;
import java.util.Vector;
import javax.swing.*;
import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicArrowButton;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

import mvp.att.ATTProgressBar;
import mvp.att.Lng;
import mvp.mp3.MP3File;
import mvp.mp3.TestMP3;

public class TableEditingTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void setUp() {
        // Runs TableFixture's install() once for the whole class.
        install();
    }

    @After
    public void closeWindows() {
        // Disposing every window after each test keeps await() in the next test from finding a
        // dialog left by this one.
        edt(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    }

    private Object[] row(Object... pairs) throws Exception {
        Object[] row = new Object[pairs.length + 2];
        // The file name is the current number of entries in the temporary folder, so rows get
        // "0.mp3", "1.mp3" and so on, never a repeat.
        row[0] = new MP3File(TestMP3.create(tmp.getRoot(), tmp.getRoot().list().length + ".mp3", 2).getPath());
        row[1] = Boolean.TRUE;
        System.arraycopy(pairs, 0, row, 2, pairs.length);
        return row;
    }

    /** Types the text into the cell and presses Enter; true when editing ended. */
    private static boolean enter(JTable t, int row, int id, String text) {
        JTextField f = (JTextField) editor(t, row, id);
        return edt(() -> {
            f.setText(text);
            f.postActionEvent();
            return !t.isEditing();
        });
    }

    /**
     * A refused value leaves the editor open with a red LineBorder. The edit is cancelled either
     * way, so the next edit starts from a closed editor.
     */
    private static boolean refusedWithRedBorder(JTable t) {
        return edt(() -> {
            boolean red = t.isEditing() && ((LineBorder) ((JTextField) t.getEditorComponent()).getBorder()).getLineColor().equals(Color.RED);
            t.getCellEditor().cancelCellEditing();
            return red;
        });
    }

    private static Object[] column(JTable t, int id) {
        return edt(() -> {
            // getRowCount() - 1 leaves out the extra last row; for example, four file rows give
            // four values.
            Object[] values = new Object[t.getRowCount() - 1];
            for (int i = 0; i < values.length; i++) values[i] = t.getValueAt(i, col(t, id));
            return values;
        });
    }

    /**
     * Each event is posted at the rectangle's centre with later(). The empty edt() call that
     * follows is queued behind them, so it returns only after they have been dispatched.
     */
    private static void mouseAt(Component c, Rectangle r, int button, int clicks, int... ids) {
        for (int id : ids)
            later(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, r.x + r.width / 2, r.y + r.height / 2, clicks, false, button)));
        edt(() -> {});
    }

    private static void header(JTable t, int id, int button, int clicks) {
        // Only a release is sent, and the click count and button decide its meaning: two clicks of
        // button 1 sort, one click of button 2 opens the column dialog, button 3 opens the popup,
        // and zero clicks ends a drag.
        mouseAt(t.getTableHeader(), edt(() -> t.getTableHeader().getHeaderRect(col(t, id))), button, clicks, MouseEvent.MOUSE_RELEASED);
    }

    private static Object[] columns(JTable t) {
        return edt(() -> {
            String[] names = new String[t.getColumnCount()];
            for (int i = 0; i < names.length; i++) names[i] = t.getColumnName(i);
            return names;
        });
    }

    private static Object[] names(int... ids) {
        String[] names = new String[ids.length];
        for (int i = 0; i < ids.length; i++) names[i] = Lng.get(ids[i]);
        return names;
    }

    private static int width(JTable t, int id) {
        return edt(() -> {
            // Lays the table out first, so a preferred width set earlier shows in getWidth().
            t.doLayout();
            return t.getColumnModel().getColumn(col(t, id)).getWidth();
        });
    }

    private static void setWidth(JTable t, int id, int width) {
        edt(() -> {
            t.getColumnModel().getColumn(col(t, id)).setPreferredWidth(width);
            t.doLayout();
        });
    }

    @Test
    public void editsEveryColumnTypeWithTheEditorAndRendererThePanePicks() throws Exception {
        IDTagTableScrollPane p1 = pane(1, row(), row(60001, "Old"));
        JTable t = p1.table;
        // Row 1 becomes read-only while row 0 stays editable.
        edt(() -> p1.model.setRowEditable(false, 1));
        // The 33 characters are cut to 30, the size of the ID3v1 text fields.
        assertTrue(enter(t, 0, 60001, "123456789012345678901234567890XYZ"));
        assertEquals("123456789012345678901234567890", value(t, 0, 60001));
        // A two-digit year keeps the editor open, so enter() returns false; a four-digit year such
        // as 2001 closes it.
        assertFalse(enter(t, 0, 60004, "19"));
        assertTrue(refusedWithRedBorder(t));
        assertTrue(enter(t, 0, 60004, "2001"));
        JComboBox genres = (JComboBox) editor(t, 0, 60007);
        assertEquals("", genres.getItemAt(0));
        // After the empty first entry, each genre name must sort strictly before the next one.
        for (int i = 1; i < genres.getItemCount() - 1; i++)
            assertTrue(genres.getItemAt(i).toString().compareTo(genres.getItemAt(i + 1).toString()) < 0);
        edt(() -> genres.setSelectedItem("Rock"));
        assertEquals("Rock", value(t, 0, 60007));
        JCheckBox flag = (JCheckBox) editor(t, 0, 50002);
        edt(() -> flag.doClick());
        assertEquals(Boolean.FALSE, value(t, 0, 50002));
        // The renderer of column 1, the tag flag, must show the cleared value.
        assertFalse(edt(() -> ((JCheckBox) t.prepareRenderer(t.getCellRenderer(0, 1), 0, 1)).isSelected()));
        // the read-only row
        assertTrue(enter(t, 1, 60001, "New"));
        assertEquals("Old", value(t, 1, 60001));
        assertFalse(((JCheckBox) editor(t, 1, 50002)).isEnabled());

        IDTagTableScrollPane p2 = pane(2, row(70004, "(17)"));
        JTable t2 = p2.table;
        // Adds the column whose name is text 70011, which then edits with a language combo box.
        edt(() -> p2.getTableConfiguration().addTableColumn(Lng.get(70011)));
        assertTrue(enter(t2, 0, 70019, " Band "));
        // Leading and trailing spaces are trimmed before the value is stored.
        assertEquals("Band", value(t2, 0, 70019));
        assertEquals("Rock", shown(t2, 0, 70004));
        JTextField genre = (JTextField) editor(t2, 0, 70004);
        assertEquals("Rock", genre.getText());
        edt(() -> {
            genre.setText("");
            // Typing "ja" one character at a time must complete to the known genre "jazz", which
            // is then stored by its number, "(8)".
            for (char c : "ja".toCharArray()) genre.replaceSelection(String.valueOf(c));
        });
        assertEquals("jazz", genre.getText());
        edt(() -> genre.postActionEvent());
        assertEquals("(8)", value(t2, 0, 70004));
        JComboBox languages = (JComboBox) editor(t2, 0, 70011);
        assertEquals("", languages.getItemAt(0));
        edt(() -> languages.setSelectedItem("English"));
        assertEquals("English", value(t2, 0, 70011));
    }

    @Test
    public void trackEditorsTakeZeroTo255AndDropLeadingZeros() throws Exception {
        JTable t = pane(1, row()).table;
        // 255 is the highest track accepted; 256 is refused with the red border.
        assertTrue(enter(t, 0, 60006, "255"));
        assertEquals("255", shown(t, 0, 60006));
        assertFalse(enter(t, 0, 60006, "256"));
        assertTrue(refusedWithRedBorder(t));
        // Leading zeros are dropped: "0012" becomes "12". Text that is not a number, such as
        // "12a", leaves the cell empty, and 0 is rendered as an empty cell.
        assertTrue(enter(t, 0, 60006, "0012"));
        assertEquals("12", value(t, 0, 60006));
        assertTrue(enter(t, 0, 60006, "12a"));
        assertEquals("", value(t, 0, 60006));
        assertTrue(enter(t, 0, 60006, "0"));
        assertEquals("", shown(t, 0, 60006));
        JTable t2 = pane(2, row()).table;
        // ID3v2 tracks keep the "track/total" form: "5/" loses the empty total, and "/012" becomes
        // "0/12" with its leading zero dropped.
        assertTrue(enter(t2, 0, 70023, "5/"));
        assertEquals("5", value(t2, 0, 70023));
        assertTrue(enter(t2, 0, 70023, "/012"));
        assertEquals("0/12", value(t2, 0, 70023));
    }

    @Test
    public void genreEditorStoresKnownGenresByNumberAndEscapesOtherParentheses() throws Exception {
        JTable t = pane(2, row()).table;
        // Each case is typed text, stored value, then rendered text. A known genre name is stored
        // as its number in parentheses, and text starting with "(" gets an extra "(" in front, so
        // "(17)" is stored as "((17)". Other text is stored as it is.
        String[][] cases = {{"rock", "(17)", "Rock"}, {"(Largo)", "((Largo)", "(Largo)"}, {"Largo", "Largo", "Largo"},
                            {"(17)", "((17)", "(17)"}, {"", "", ""}};
        for (String[] c : cases) {
            assertTrue(enter(t, 0, 70004, c[0]));
            assertEquals(c[1], value(t, 0, 70004));
            assertEquals(c[2], shown(t, 0, 70004));
            assertEquals(c[2], ((JTextField) editor(t, 0, 70004)).getText());
            // editor() reopened the cell to read its text, so the edit is cancelled before the
            // next case.
            edt(() -> t.getCellEditor().cancelCellEditing());
        }
    }

    @Test
    public void extraRowFillsEditableRowsAndItsTrackButtonNumbersThem() throws Exception {
        // Rows 0 to 3 are files with row 1 made read-only, and row 4 is the extra row.
        IDTagTableScrollPane p1 = pane(1, row(), row(60002, "Kept", 60006, 9), row(), row());
        JTable t = p1.table;
        edt(() -> p1.model.setRowEditable(false, 1));
        // Text entered in the extra row goes to every editable row; the read-only row keeps "Kept"
        // and the extra row shows "All" too.
        assertTrue(enter(t, 4, 60002, "All"));
        assertEquals(asList("All", "Kept", "All", "All"), asList(column(t, 60002)));
        assertEquals("All", shown(t, 4, 60002));
        JButton number = (JButton) editor(t, 4, 60006);
        assertEquals(Lng.get(80001), number.getText());
        edt(() -> number.doClick());
        // Numbers follow row position, so the read-only row keeps 9 while rows 2 and 3 get 3 and
        // 4, not 2 and 3.
        assertEquals(asList(1, 9, 3, 4), asList(column(t, 60006)));
        assertEquals(Lng.get(80002), shown(t, 4, 60006));
        // After numbering, the same cell's button turns into the clear button (text 80002), which
        // sets every editable track back to 0.
        JButton clear = (JButton) editor(t, 4, 60006);
        assertEquals(Lng.get(80002), clear.getText());
        edt(() -> clear.doClick());
        assertEquals(asList(0, 9, 0, 0), asList(column(t, 60006)));

        JTable t2 = pane(2, row(), row()).table;
        JButton number2 = (JButton) editor(t2, 2, 70023);
        edt(() -> number2.doClick());
        // In the ID3v2 table the total is added too, for example "1/2" for the first of two rows.
        assertEquals(asList("1/2", "2/2"), asList(column(t2, 70023)));
    }

    @Test
    public void numberingStartsAgainAt1Past255() {
        Object[][] rows = new Object[257][];
        // 257 plain file rows, so the extra row is row 257.
        for (int i = 0; i < rows.length; i++) rows[i] = new Object[]{new File(i + ".mp3"), Boolean.TRUE};
        JTable t = pane(1, rows).table;
        JButton number = (JButton) editor(t, 257, 60006);
        edt(() -> number.doClick());
        // Position i gets (i mod 255) + 1, for example row 254 gives 255, row 255 gives 1 and row
        // 256 gives 2.
        assertEquals(asList(1, 255, 1, 2), asList(value(t, 0, 60006), value(t, 254, 60006), value(t, 255, 60006), value(t, 256, 60006)));
    }

    private static int arrow(JTable t, int id) {
        // Renders the header cell of the column and reads the direction of the arrow button inside
        // it.
        return edt(() -> find(t.getColumnModel().getColumn(col(t, id)).getHeaderRenderer().getTableCellRendererComponent(
                t, Lng.get(id), false, false, -1, col(t, id)), BasicArrowButton.class, b -> true).getDirection());
    }

    @Test
    public void doubleClickOnHeaderSortsTracksByNumberAndAgainReverses() throws Exception {
        JTable t = pane(2, row(70023, "10/12", 70009, "b"), row(70009, "C"), row(70023, "9/12", 70009, "a"), row(70023, "1")).table;
        header(t, 70023, MouseEvent.BUTTON1, 2);
        awaitProcess();
        // Tracks sort by number, not text, so "9/12" comes before "10/12". The row without a track
        // stays last in both directions, and the arrow points SOUTH for ascending and NORTH for
        // descending.
        assertEquals(asList("1", "9/12", "10/12", null), asList(column(t, 70023)));
        assertEquals(SwingConstants.SOUTH, arrow(t, 70023));
        header(t, 70023, MouseEvent.BUTTON1, 2);
        awaitProcess();
        assertEquals(asList("10/12", "9/12", "1", null), asList(column(t, 70023)));
        assertEquals(SwingConstants.NORTH, arrow(t, 70023));
        header(t, 70009, MouseEvent.BUTTON1, 2);
        awaitProcess();
        // Text columns sort without regard to case, so "C" follows "b".
        assertEquals(asList("a", "b", "C", null), asList(column(t, 70009)));
    }

    @Test
    public void rowsStayReadableWhileTheSortRunsAndListenersHearOfItOnTheEventThread() {
        IDTagTableModel model = new IDTagTableModel();
        Vector data = new Vector(), ids = new Vector();
        for (int i = 0; i < 1500; i++) {
            // Values run from "100000" down to "98501", so an ascending sort has to move every
            // later row forward.
            data.add(new Vector(asList(String.valueOf(100000 - i))));
            ids.add(new Vector(asList("T")));
        }
        Vector heardOnEdt = new Vector();
        edt(() -> {
            model.setColumns(new String[]{"T"});
            model.setTableData(data, ids);
            model.addTableModelListener(e -> heardOnEdt.add(SwingUtilities.isEventDispatchThread()));
            model.sortRows(0, true);
        });
        // Each later row moves to place 1, shifting the rows between. The rows around the one
        // being placed are read, as by a table scrolled there.
        ATTProgressBar pb = (ATTProgressBar) UIManager.get("ATTProgressBar");
        while (pb.isProcessRunning()) {
            // Progress times 15 gives the row being placed when progress runs from 0 to 100; for
            // example, 40 means row 600, and rows 585 to 604 are read.
            int at = pb.getValue() * 15;
            for (int i = Math.max(0, at - 15); i < Math.min(1500, at + 5); i++) model.getValueAt(i, 0);
        }
        awaitProcess();
        // Exactly one model event is heard during the whole sort, and it arrives on the event
        // thread.
        assertEquals(asList(true), heardOnEdt);
        // The sort compares text, so "100000" comes first, followed by "98501" up to "99999".
        assertEquals(asList("100000", "98501", "99999"), asList(model.getValueAt(0, 0), model.getValueAt(1, 0), model.getValueAt(1499, 0)));
    }

    @Test
    public void sortOfAColumnMarkedNotSortableStartsNoProcess() {
        IDTagTableModel model = new IDTagTableModel();
        edt(() -> {
            model.setColumns(new String[]{"T"});
            model.setColumnSortable(false, 0);
            model.sortRows(0, true);
        });
        // No process was started, and the column's last sort direction is left false.
        assertFalse(((ATTProgressBar) UIManager.get("ATTProgressBar")).isProcessRunning());
        assertFalse(model.getLastSortDirection(0));
    }

    @Test
    public void releaseEndingAHeaderDragDoesNotSort() throws Exception {
        JTable t = pane(2, row(70023, "10/12"), row(70023, "1")).table;
        // A release with zero clicks, as at the end of a column drag, must leave the row order
        // unchanged.
        header(t, 70023, MouseEvent.BUTTON1, 0);
        awaitProcess();
        assertEquals(asList("10/12", "1"), asList(column(t, 70023)));
    }

    private static TableConfiguration.ColumnConfigurationDialog dialog() {
        return await(TableConfiguration.ColumnConfigurationDialog.class, d -> true);
    }

    @Test
    public void columnDialogMovesAndReordersColumnsKeepingWidthsOrDiscardsOnCancel() throws Exception {
        JTable t = pane(2, row()).table;
        setWidth(t, 70009, 222);
        header(t, 70009, MouseEvent.BUTTON2, 1);
        TableConfiguration.ColumnConfigurationDialog d = dialog();
        assertTrue(edt(() -> {
            // Moves column 70003 to the shown list, where it is appended last, and moves 70023 one
            // place up, in front of 70027.
            d.available.setSelectedValue(Lng.get(70003), false);
            d.right.doClick();
            d.shown.setSelectedValue(Lng.get(70023), false);
            d.up.doClick();
            // The description pane for the selected track column must name its frame, "(TRCK)".
            return d.des.getDocument().getText(0, d.des.getDocument().getLength());
        }).contains("(TRCK)"));
        click(Lng.get(10005));
        edt(() -> {});
        Object[] shown = names(50001, 50002, 70009, 70019, 70018, 70002, 70023, 70027, 70037, 70031, 70004, 70001, 70003);
        assertEquals(asList(shown), asList(columns(t)));
        // The width of 222 set before the dialog survives the reorder.
        assertEquals(222, width(t, 70009));

        header(t, 70009, MouseEvent.BUTTON2, 1);
        TableConfiguration.ColumnConfigurationDialog d2 = dialog();
        // Moving every column left and then cancelling (text 10006) must leave the shown columns
        // as they were.
        edt(() -> d2.allLeft.doClick());
        click(Lng.get(10006));
        edt(() -> {});
        assertEquals(asList(shown), asList(columns(t)));
    }

    @Test
    public void columnDialogKeepsFileAndTagShown() throws Exception {
        IDTagTableScrollPane p = pane(1, row());
        later(() -> p.getTableConfiguration().showColumnConfigurationDialog());
        TableConfiguration.ColumnConfigurationDialog d = dialog();
        assertEquals(asList(names(50001, 50002)), edt(() -> {
            d.allLeft.doClick();
            d.shown.setSelectedIndex(0);
            // File and Tag stay in the shown list. With the first of them selected, both left
            // buttons are disabled.
            assertFalse(d.left.isEnabled() || d.allLeft.isEnabled());
            return asList(d.shownModel.toArray());
        }));
        click(Lng.get(10005));
        edt(() -> {});
        assertEquals(asList(names(50001, 50002)), asList(columns(p.table)));
    }

    private static JMenuItem item(int id) {
        // Waits for the popup item whose text is the given text id.
        return await(JMenuItem.class, i -> Lng.get(id).equals(i.getText()));
    }

    /** Clicks the popup item, which closes the popup. */
    private static void pick(JMenuItem item) {
        edt(() -> {
            item.doClick();
            MenuSelectionManager.defaultManager().clearSelectedPath();
        });
    }

    @Test
    public void headerPopupRemovesAddsRestoresAndResetsColumns() throws Exception {
        JTable t = pane(2, row()).table;
        setWidth(t, 70009, 222);
        header(t, 70018, MouseEvent.BUTTON3, 1);
        // Item 130009 removes the clicked column; other columns keep their widths.
        pick(item(130009));
        assertFalse(asList(columns(t)).contains(Lng.get(70018)));
        assertEquals(222, width(t, 70009));

        header(t, 70009, MouseEvent.BUTTON3, 1);
        JMenu add = (JMenu) item(130010);
        // The submenu of item 130010 adds the chosen column directly right of the clicked one.
        pick(edt(() -> find(add.getPopupMenu(), JMenuItem.class, i -> i.getText().equals(Lng.get(70003)))));
        assertEquals(col(t, 70009) + 1, col(t, 70003));
        assertEquals(222, width(t, 70009));

        header(t, 70009, MouseEvent.BUTTON3, 1);
        pick(item(130005));
        // Item 130005 resets the clicked column's width to 150.
        assertEquals(150, width(t, 70009));

        header(t, 50001, MouseEvent.BUTTON3, 1);
        // Removal is disabled for the File column, and item 130007 restores the default column
        // order with 70003 no longer shown.
        assertFalse(item(130009).isEnabled());
        pick(item(130007));
        assertEquals(asList(names(50001, 50002, 70009, 70019, 70018, 70002, 70027, 70023, 70037, 70031, 70004, 70001)),
                asList(columns(t)));
    }

    @Test
    public void urlCellCommitsOnTheGlobeAndFileNameDoubleClickReportsAFailedOpen() throws Exception {
        String os = System.getProperty("os.name");
        // A failed start loads the process classes with the real name; then BrowserLauncher is
        // sent to the Windows opener, which is missing here, so opening fails.
        try { new ProcessBuilder(new File(tmp.getRoot(), "none").getPath()).start(); } catch (IOException e) {}
        // The changed os.name sends the opener down its Windows path; the real name is restored in
        // finally.
        System.setProperty("os.name", "Windows (test)");
        try {
            JTable t = pane(2, row()).table;
            JPanel web = (JPanel) editor(t, 0, 70031);
            edt(() -> find(web, JTextField.class, f -> true).setText("http://example.org/"));
            JLabel globe = edt(() -> find(web, JLabel.class, l -> true));
            mouse(globe, MouseEvent.MOUSE_PRESSED);
            // Pressing and releasing on the globe label commits the typed URL and closes the
            // editor.
            mouse(globe, MouseEvent.MOUSE_RELEASED);
            assertFalse(edt(() -> t.isEditing()));
            assertEquals("http://example.org/", value(t, 0, 70031));

            // A double-click on the File cell tries to open the file. The failure is reported by a
            // message (text 120012) in a dialog titled with text 120013, and no cell editor is
            // left open.
            mouseAt(t, edt(() -> t.getCellRect(0, col(t, 50001), false)), MouseEvent.BUTTON1, 2, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED);
            assertEquals(Lng.get(120012), closeMessage(Lng.get(120013)));
            assertNull(edt(() -> t.getCellEditor()));
        } finally {
            System.setProperty("os.name", os);
        }
    }
}
