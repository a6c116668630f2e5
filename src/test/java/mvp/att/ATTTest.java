/*
 * Checks the program's startup and language switching end to end. Each test clears ATT.prefs and
 * queues answers with answer(). It then calls ATT.main, the ATT constructor or a menu action, and
 * compares the recorded dialog messages and choice lists with what it expects. It also checks the
 * built window's menus, tabs, buttons and table columns. Packs written by pack() go into the lng
 * directory next to English.lng, so the language chooser lists them; tearDown deletes them and
 * disposes every window, so later tests start from the same state.
 */
package mvp.att;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The startup jobs, run from the repository root with lng/English.lng. Dialogs the program shows
 * are answered by a timer on the event thread, and their messages are recorded.
 */
public class ATTTest {
    /**
     * Message of the language chooser; a test expects it in messages once for each time the
     * chooser appears.
     */
    private static final String CHOOSER = "Select the most appropriate language:";
    /**
     * Message of each dialog the timer handled, in the order the dialogs were answered.
     */
    private final List<Object> messages = new ArrayList<Object>();
    /**
     * Choice-list entries of every input dialog the timer handled, gathered across dialogs and
     * never cleared within a test.
     */
    private final List<Object> offered = new ArrayList<Object>();
    /**
     * Consumed one entry per dialog. A String is set as the selected value of a chooser, an
     * Integer becomes the pressed button, and null or an empty queue presses OK.
     */
    private final LinkedList<Object> answers = new LinkedList<Object>();
    private final List<File> packs = new ArrayList<File>();
    /**
     * Only showing dialogs whose first content component is a JOptionPane are handled; any other
     * window is left alone.
     */
    private final Timer answerer = new Timer(50, e -> {
        for(Window w : Window.getWindows()){
            if(w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane){
                JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                // A pane whose value is already set was answered on an earlier tick and is still
                // closing; skipping it keeps one dialog from taking two answers.
                if(pane.getValue() != JOptionPane.UNINITIALIZED_VALUE) continue;
                messages.add(pane.getMessage());
                Object answer = answers.isEmpty() ? null : answers.removeFirst();
                // Selection values are non-null only for input dialogs with a choice list. For
                // example, answer "English" makes that entry the input value before the pane is
                // closed.
                if(pane.getSelectionValues() != null){
                    offered.addAll(Arrays.asList(pane.getSelectionValues()));
                    if(answer != null) pane.setInputValue(answer);
                }
                // Setting the value closes the dialog. An Integer answer such as NO_OPTION is
                // passed as the pressed button; a String or null counts as OK.
                pane.setValue(answer instanceof Integer ? answer : Integer.valueOf(JOptionPane.OK_OPTION));
            }
        }
    });

    @Before
    public void setUp() throws Exception {
        // Without stored preferences every test starts as a first run, unless the test saves
        // preferences itself.
        ATT.prefs.clear();
        // Started before the test body, so dialogs opened by modal calls on the test thread get
        // answered while that thread is blocked.
        answerer.start();
    }

    @After
    public void tearDown() {
        answerer.stop();
        // Disposing every window keeps one test's frames and dialogs out of the next test's
        // Window.getWindows() scan.
        for(Window w : Window.getWindows()) w.dispose();
        // Removes the packs written into lng so later tests' choosers do not offer them.
        for(File f : packs) f.delete();
    }

    /**
     * Answers are consumed in the order the dialogs appear, one per dialog.
     */
    private void answer(Object... a){
        answers.addAll(Arrays.asList(a));
    }

    private File pack(String name, String text) throws Exception {
        // Written into the real lng directory rather than a temporary one, so the program's
        // chooser finds it.
        File f = new File("lng", name);
        packs.add(f);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    private static List<String> columns(JTable t){
        List<String> l = new ArrayList<String>();
        for(int i=0;i<t.getColumnCount();i++) l.add(t.getColumnName(i));
        return l;
    }

    private static List<String> tabs(JTabbedPane p){
        List<String> l = new ArrayList<String>();
        for(int i=0;i<p.getTabCount();i++) l.add(p.getTitleAt(i));
        return l;
    }

    /**
     * Walks the component tree depth first and collects, in component order, the text of every
     * component of the given type. Only JLabel and AbstractButton subtypes work here; any other
     * type would fail the cast.
     */
    private static List<String> texts(Container c, Class type, List<String> l){
        for(Component k : c.getComponents()){
            if(type.isInstance(k)) l.add(k instanceof JLabel ? ((JLabel) k).getText() : ((AbstractButton) k).getText());
            if(k instanceof Container) texts((Container) k, type, l);
        }
        return l;
    }

    @Test
    public void firstStartAsksForLanguageThenShowsWindowWithDefaultColumnsAndWelcome() throws Exception {
        // "English" answers the chooser; null answers the following welcome message (text 10004)
        // with OK.
        answer("English", null);
        ATT.main(new String[0]);
        assertTrue(offered.contains("English"));
        // Lng.get(10004) is read after main has installed English.lng, so it is the English
        // welcome text.
        assertEquals(Arrays.asList(CHOOSER, Lng.get(10004)), messages);
        ATT att = ATT.att;
        assertEquals("English.lng", Lng.installedPack.getName());
        assertEquals(Arrays.asList("File", "Edit", "Help"), texts(att.getJMenuBar(), JMenu.class, new ArrayList<String>()));
        assertEquals(Arrays.asList("File browser", "Details"), tabs(att.tabbedPane01));
        assertEquals(Arrays.asList("ID3v1", "ID3v2"), tabs(att.tabbedPane02));
        assertEquals(Arrays.asList("Interrupt", "Refresh", "Update"), texts(att.panel02, AbstractButton.class, new ArrayList<String>()));
        assertEquals(Arrays.asList("File", "Tag", "Title", "Artist", "Album", "Year", "Track", "Genre", "Comment"), columns(att.id1Table));
        assertEquals(Arrays.asList("File", "Tag", "Title", "Album artist", "Artist", "Album", "Year", "Track", "Pictures",
                                   "Artist URL", "Genre", "Comment"), columns(att.id2Table));
    }

    @Test
    public void savedPreferencesOpenTheWindowDirectlyWithTheStoredPack() throws Exception {
        // Saving the preferences of a window built for English.lng stores that pack and the
        // first-run flag, so main shows no dialog at all.
        new ATT("English.lng").savePreferences(); // what Exit does before System.exit
        ATT.main(new String[0]);
        assertEquals(new ArrayList<Object>(), messages);
        assertEquals("English.lng", Lng.installedPack.getName());
        assertFalse(ATT.prefs.getBoolean("FirstRun", true));
    }

    @Test
    public void malformedPackIsRefusedAndTheChooserComesBack() throws Exception {
        // The second line's key is not a number, so installing the pack fails.
        pack("Bad.lng", "50001=File\nnot a number=x\n");
        // Three dialogs follow: the chooser gets "Bad", null confirms the error message, and the
        // second chooser gets "English".
        answer("Bad", null, "English");
        new ATT(null);
        assertTrue(offered.containsAll(Arrays.asList("Bad", "English")));
        assertEquals(Arrays.asList(CHOOSER, "This language pack contains errors.\nSelect another language pack!", CHOOSER), messages);
        assertEquals("English.lng", Lng.installedPack.getName());

        messages.clear();
        answer("English");
        // Naming the malformed pack directly still falls back to the chooser, which is answered
        // once and shows no error message.
        new ATT("Bad.lng");
        assertEquals(Arrays.asList(CHOOSER), messages);
    }

    @Test
    public void languageChangeRebuildsWindowAndKeepsColumnLayoutById() throws Exception {
        String english = new String(Files.readAllBytes(new File("lng/English.lng").toPath()), "UTF-8");
        // The multiline regex puts "Zz " before the text of every numbered line; for example
        // "50001=File" becomes "50001=Zz File".
        final File zz = pack("Zz.lng", english.replaceAll("(?m)^(\\d+)=", "$1=Zz "));
        final ATT old = ATT.att = new ATT("English.lng");
        // The saved layout holds column names. After the switch the test expects the translated
        // names of the same ids, which shows the names were mapped back to ids.
        old.id1ScrollPane.getTableConfiguration().setTableColumns(new String[]{"File", "Tag", "Artist", "Year"});
        // The width set here on the old Artist column is expected back as the preferred width of
        // the new window's column 2.
        old.id1Table.getColumnModel().getColumn(2).setWidth(123);
        // changeLanguagePack runs on the event thread and replaces ATT.att with a new window.
        SwingUtilities.invokeAndWait(() -> old.changeLanguagePack(zz));
        ATT att = ATT.att;
        assertNotSame(old, att);
        assertEquals("Zz.lng", Lng.installedPack.getName());
        assertEquals(Arrays.asList("Zz File", "Zz Edit", "Zz Help"), texts(att.getJMenuBar(), JMenu.class, new ArrayList<String>()));
        assertEquals(Arrays.asList("Zz File", "Zz Tag", "Zz Artist", "Zz Year"), columns(att.id1Table));
        assertEquals(123, att.id1Table.getColumnModel().getColumn(2).getPreferredWidth());
        // The ID3v2 table was not reconfigured, so it keeps its twelve default columns, now with
        // translated names.
        assertEquals(12, att.id2Table.getColumnCount());
        assertEquals("Zz Album artist", att.id2Table.getColumnName(3));
    }

    @Test
    public void helpWithoutLocalPageAsksAndAboutShowsPackTexts() throws Exception {
        final ATT att = new ATT("English.lng");
        // NO_OPTION answers the question that the first item of the menu at index 3 brings up
        // (text 20017).
        answer(Integer.valueOf(JOptionPane.NO_OPTION));
        SwingUtilities.invokeAndWait(() -> att.getJMenuBar().getMenu(3).getItem(0).doClick());
        assertEquals(Arrays.asList(Lng.get(20017)), messages);

        // The about dialog is built but never shown; its labels must include the pack name and
        // texts 10001 and 10002.
        List<String> about = texts(new AboutATTDialog(att).getContentPane(), JLabel.class, new ArrayList<String>());
        assertTrue(about.containsAll(Arrays.asList("English", Lng.get(10001), Lng.get(10002))));
    }
}
