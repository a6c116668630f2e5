package mvp.att.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import mvp.util.BrowserLauncher;

/**
 * ID2WebEditor - web links cell editor for tag table
 * <br>extends {@link mvp.att.table.AbstractTableCellEditor}<br>
 */
public class ID2WebEditor
        extends AbstractTableCellEditor {

    protected JPanel panel;
    protected JLabel label;
    protected JTextField field;
    protected ExtendedIDTagTableModel model;


    /**
     * Creates web editor
     *
     * @param table - main table
     */
    public ID2WebEditor(JTable table) {
        model = (ExtendedIDTagTableModel) table.getModel();

        label = new JLabel();
        label.setBorder(new EmptyBorder(0, 0, 0, 2));
        // The icon changes on press and changes back on release.
        label.setIcon(new ImageIcon(getClass().getResource("/mvp/img/web01.gif")));
        label.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent me) {
                label.setIcon(new ImageIcon(
                        getClass().getResource("/mvp/img/web01.gif")));
                // Editing is committed before the browser opens, so the text is saved even if
                // opening fails. An IOException is ignored.
                stopCellEditing();

                // opens site
                String urlLink = field.getText();
                // An empty link opens nothing.
                if (urlLink.length() > 0) {
                    try {
                        BrowserLauncher.openUrl(urlLink);
                    } catch (IOException ioe) {
                    }
                }
            }

            public void mousePressed(MouseEvent me) {
                label.setIcon(new ImageIcon(
                        getClass().getResource("/mvp/img/web_pressed01.gif")));
            }
        });

        field = new JTextField();
        field.setFont(UIManager.getFont("Table.font"));
        // The panel carries the focus border, so the field has none.
        field.setBorder(null);
        field.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Enter in a read-only field cancels, so nothing is written back.
                if (field.isEditable()) {
                    stopCellEditing();
                } else {
                    cancelCellEditing();
                }
            }
        });

        panel = new JPanel();
        panel.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
        panel.setLayout(new BorderLayout());
        panel.add(field, BorderLayout.CENTER);
        panel.add(label, BorderLayout.WEST);
    }


    /**
     * Returns link
     *
     * @return link <code>String</code>
     */
    public Object getCellEditorValue() {
        // The stored link is the trimmed text.
        return field.getText().trim();
    }


    /**
     * Returns cell editor.
     *
     * @param table      - the <code>JTable</code> that is asking the editor to edit; can be
     *                   <code>null</code>
     * @param value      - the value of the cell to be edited; it is up to the specific editor to interpret
     *                   and draw the value; i.e. if the value is <code>true</code>, the editor
     *                   might draw a "checkmark"
     * @param isSelected - true if the cell is to be rendered with highlighting
     * @param row        - the row of the cell being edited
     * @param column     - the column of the cell being edited
     * @return the component for this editing session
     */
    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column) {
        // The editor is coloured as a focused, selected cell of this row.
        setComponentsBackground(TableColorsInstaller.getComponentBackground(true, true, row, model));
        setComponentsForeground(TableColorsInstaller.getComponentForeground(true, true, row, model));
        // This must run after setComponentsForeground, which resets the field colour. Links turn
        // blue except in the disabled focused colour, which is compared by identity.
        if (field.getForeground() != TableColors.DISABLED_CELL_FOCUSED_FG) {
            field.setForeground(Color.BLUE);  // links are blued
        }

        // Rows the model marks as not editable can still open their link but cannot change it.
        field.setEditable(model.isRowEditable(row));

        if (value == null) {
            field.setText("");
        } else {
            field.setText(value.toString());
        }

        return panel;
    }


    /**
     * Sets components cells background.
     *
     * @param bg background
     */
    public void setComponentsBackground(Color bg) {
        // Panel, field and label get the same colour so the cell looks uniform.
        panel.setBackground(bg);
        field.setBackground(bg);
        label.setBackground(bg);
    }


    /**
     * Sets components foreground
     *
     * @param fg foreground
     */
    public void setComponentsForeground(Color fg) {
        panel.setForeground(fg);
        field.setForeground(fg);
        label.setForeground(fg);
    }
}
