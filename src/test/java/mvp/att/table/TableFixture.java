package mvp.att.table;

import java.awt.*;
import java.awt.event.*;
import java.io.*;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import javax.swing.*;
import javax.swing.text.JTextComponent;

import mvp.att.ATTProgressBar;
import mvp.att.Lng;

/**
 * Builds the tag tables as ATT does and drives Swing from the test thread: component work runs on
 * the EDT, calls that open a modal dialog go through later(), and await() finds what is shown.
 */
public class TableFixture {

    /** The English pack and the UIManager entries ATT registers for the tables. */
    public static void install() {
        if (!Lng.installLanguagePack(new File("lng/English.lng"))) throw new IllegalStateException();
        edt(() -> {
            UIManager.put("ATTFrame", new JFrame());
            UIManager.put("ATTProgressBar", new ATTProgressBar());
            for (String key : new String[]{"ATTInterruptButton", "ATTRefreshButton", "ATTUpdateButton"})
                UIManager.put(key, new JButton());
            UIManager.put("ATTID3v1Table", new JTable());
            UIManager.put("ATTID3v2Table", new JTable());
        });
    }

    /** A shown pane with the default columns; a row is {file, tag flag, column id, value, ...}. */
    public static IDTagTableScrollPane pane(int version, Object[]... rows) {
        return edt(() -> {
            IDTagTableScrollPane pane = new IDTagTableScrollPane(new ExtendedIDTagTableModel(), version);
            pane.getTableConfiguration().resetTableColumns();
            Vector data = new Vector(), ids = new Vector();
            for (Object[] row : rows) {
                Vector d = new Vector(), id = new Vector();
                d.add(row[0]); id.add("MP3File");
                d.add(((File) row[0]).getName()); id.add(Lng.get(50001));
                d.add(row[1]); id.add(Lng.get(50002));
                for (int i = 2; i < row.length; i += 2) {
                    id.add(Lng.get(((Integer) row[i]).intValue()));
                    d.add(row[i + 1]);
                }
                data.add(d);
                ids.add(id);
            }
            pane.model.setTableData(data, ids);
            JFrame frame = new JFrame();
            frame.add(pane);
            frame.setSize(1200, 500);
            frame.setVisible(true);
            return pane;
        });
    }

    public static int col(JTable table, int id) {
        return table.getColumnModel().getColumnIndex(Lng.get(id));
    }

    /** Starts editing the cell and returns the editor component. */
    public static Component editor(JTable table, int row, int id) {
        return edt(() -> {
            table.editCellAt(row, col(table, id));
            return table.getEditorComponent();
        });
    }

    public static Object value(JTable table, int row, int id) {
        return edt(() -> table.getValueAt(row, col(table, id)));
    }

    /** Text the cell's renderer shows. */
    public static String shown(JTable table, int row, int id) {
        return edt(() -> {
            Component c = table.prepareRenderer(table.getCellRenderer(row, col(table, id)), row, col(table, id));
            return c instanceof JLabel ? ((JLabel) c).getText() : ((JTextComponent) c).getText();
        });
    }

    public static void mouse(Component c, int id) {
        edt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
    }

    public static void edt(Runnable r) {
        edt(() -> { r.run(); return null; });
    }

    public static <T> T edt(Callable<T> c) {
        Object[] result = new Object[2];
        try {
            SwingUtilities.invokeAndWait(() -> {
                try { result[0] = c.call(); } catch (Throwable t) { result[1] = t; }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (result[1] instanceof Error) throw (Error) result[1];
        if (result[1] != null) throw new RuntimeException((Throwable) result[1]);
        return (T) result[0];
    }

    public static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    /** Waits up to 10 s for a showing component of this type in any window. */
    public static <T extends Component> T await(Class<T> type, Predicate<T> p) {
        for (int i = 0; i < 200; i++) {
            T found = edt(() -> {
                for (Window w : Window.getWindows()) {
                    T t = find(w, type, o -> o.isShowing() && p.test(o));
                    if (t != null) return t;
                }
                return null;
            });
            if (found != null) return found;
            sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    public static <T extends Component> T find(Component c, Class<T> type, Predicate<T> p) {
        if (type.isInstance(c) && p.test(type.cast(c))) return type.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                T t = find(child, type, p);
                if (t != null) return t;
            }
        return null;
    }

    /** Closes the message box showing this text and returns its title. */
    public static String closeMessage(String text) {
        JOptionPane pane = await(JOptionPane.class, o -> text.equals(o.getMessage()));
        return edt(() -> {
            String title = ((java.awt.Dialog) SwingUtilities.getWindowAncestor(pane)).getTitle();
            pane.setValue(JOptionPane.OK_OPTION);
            return title;
        });
    }

    /** Clicks the shown button with this text or tooltip, without waiting. */
    public static void click(String textOrTip) {
        AbstractButton b = await(AbstractButton.class, o -> textOrTip.equals(o.getText()) || textOrTip.equals(o.getToolTipText()));
        later(() -> b.doClick());
    }

    /** Picks these files in the shown file chooser. */
    public static void choose(File... files) {
        JFileChooser chooser = await(JFileChooser.class, o -> true);
        later(() -> {
            if (chooser.isMultiSelectionEnabled()) chooser.setSelectedFiles(files);
            else chooser.setSelectedFile(files[0]);
            chooser.approveSelection();
        });
        edt(() -> {});
    }

    /** Waits until the process of the registered progress bar (a load, sort or update) ends. */
    public static void awaitProcess() {
        for (int i = 0; i < 200 && ((ATTProgressBar) UIManager.get("ATTProgressBar")).isProcessRunning(); i++) sleep(50);
        edt(() -> {});
    }

    public static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
}
