package mvp.att.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

import mvp.att.Lng;

/**
 * ID1TrackEditor - ID1.* tagTable track column cell editor
 * <br>extends {@link mvp.att.table.RestrictedTextFieldEditor}<br>
 */
public class ID1TrackEditor extends RestrictedTextFieldEditor {
    protected JButton button;
    protected boolean numberate;
    /**
     * Non-null only while the extra last row is being edited; null means the current session is an
     * ordinary text edit. The other methods branch on this field.
     */
    protected JTable table;
    protected String column;

    /**
     * Creates a ID1TrackEditor
     */
    public ID1TrackEditor() {
        super(true);
        button = new JButton();
        button.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                stopCellEditing();
            }
        });

        // The button starts in the numbering state until a value from the extra row says
        // otherwise.
        numberate = true;
    }


    /**
     * Returns new track data
     *
     * @return track object
     */
    public Object getCellEditorValue() {
        // On the extra row the result is the opposite of the button label, so each click stores
        // the toggled state in that cell.
        if (table == null) {
            return super.getCellEditorValue();
        } else {
            // last row with the numberate button
            return numberate ? Lng.get(80002) : Lng.get(80001);
        }
    }


    /**
     * Returns track cell editor.
     *
     * @param table      - the <code>JTable</code> that is asking the editor to edit; can be
     *                   <code>null</code>
     * @param value      - the value of the cell to be edited; it is up to the specific editor to
     *                   interpret
     *                   and draw the value; i.e. if the value is <code>true</code>, the editor
     *                   might draw a "checkmark"
     * @param isSelected - true if the cell is to be rendered with highlighting
     * @param row        - the row of the cell being edited
     * @param column     - the column of the cell being edited
     * @return the component for this editing session
     */
    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column) {
        // The table's last row is the extra row, and it gets the numberate button instead of a
        // text field.
        if (row != (table.getRowCount() - 1)) {
            // row is not the last one
            this.table = null;
            JTextField jtf = (JTextField) super.getTableCellEditorComponent(
                    table, value, isSelected, row, column);
            // A stored track of "0" is shown as an empty field. An empty field is accepted on
            // commit.
            if (value != null && value.toString().equals("0")) {
                jtf.setText("");
            }
            return jtf;
        } else {
            // last row with the numberate button
            this.table = table;
            this.column = table.getColumnName(column);
            if (value != null) {
                // A null value keeps the state left by the previous session.
                numberate = value.toString().equals(Lng.get(80001));
            }
            button.setText(numberate ? Lng.get(80001) : Lng.get(80002));
            button.setFont(table.getFont());
            button.setForeground(TableColors.EXTRA_ROW_CELL_FOCUSED_FG);
            button.setBackground(TableColors.EXTRA_ROW_CELL_FOCUSED_BG);
            return button;
        }
    }


    /**
     * Stops current cell editing.
     * Fires <code>editingStopped</code> event to all registered listeners and
     * returns <code>true</code>, if editing may be stopped.
     * If the track number is not valid, the editing is not stopped
     * and this method returns <code>false</code>.
     *
     * @return true
     *         if editing may be stopped
     */
    public boolean stopCellEditing() {
        // Text edit: the track must be empty or a whole number from 0 to 255.
        if (table == null) {
            String text = field.getText();

            // text with track number
            text = trimTrackData(text);
            field.setText(text);
            if (text.length() == 0) {
                field.setToolTipText(null);
                fireEditingStopped();
                return true;
            } else {
                int value = -1;
                try {
                    value = Integer.parseInt(text);
                } catch (NumberFormatException nfe) {
                    // Editing stays active, with a red border and a tooltip, until the text is
                    // valid or the edit is cancelled.
                    field.setToolTipText(Lng.get(80020));
                    field.setBorder(new LineBorder(new Color(255, 0, 0), 2));
                    return false;
                }
                if (value < 0 || value > 255) {
                    field.setToolTipText(Lng.get(80020));
                    field.setBorder(new LineBorder(new Color(255, 0, 0), 2));
                    return false;
                } else {
                    field.setToolTipText(null);
                    fireEditingStopped();
                    return true;
                }
            }
        } else {
            // last row with the numberate button
            fireEditingStopped();
            ExtendedIDTagTableModel model = (ExtendedIDTagTableModel) table.getModel();
            // The last row is left out because it is the button row.
            for (int i = 0; i < model.getRowCount() - 1; i++) {
                if (model.isRowEditable(i)) {
                    // Numbers run 1..255 and then start again. Row index 254 gets 255 and index
                    // 255 gets 1. Non-editable rows keep their value but still take a place in the
                    // count.
                    Object value = numberate ? new Integer(i + 1 - 255 * (i / 255)) : new Integer(0);
                    model.setValueAt(value, i, model.getColumnIndex(column));
                }
            }
            model.fireTableDataChanged();
            return true;
        }
    }


    /**
     * Trims zeroes from front of a track data string
     *
     * @param s - string with data
     * @return fixed string
     */
    protected String trimTrackData(String s) {
        // A single character is returned unchanged, so "0" stays "0". Empty input also comes back
        // empty.
        if (s.length() == 1) {
            return s;
        }

        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != '0') {
                s = s.substring(i, s.length());
                break;
            } else if (i == s.length() - 1) {
                s = "";
            }
        }
        return s;
    }
}
