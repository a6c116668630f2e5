package mvp.att.table;

import java.awt.Component;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import mvp.att.Lng;
import mvp.att.table.components.MultiframePowerRenderer;

/**
 * ID2COMMRenderer - renderer for comments cells of the tag table
 * <br>extends {@link mvp.att.table.components.MultiframePowerRenderer}<br>
 * implements {@link javax.swing.table.TableCellRenderer}<br>
 * implements {@link mvp.att.table.TableColors}<br>
 */
public class ID2COMMRenderer
        extends MultiframePowerRenderer
        implements TableCellRenderer, TableColors {


    /**
     * Returns comments cell renderer
     *
     * @param table        the <code>JTable</code>
     * @param value        the value to assign to the renderer component
     * @param isSelected   true if the cell is to be rendered with the selection highlighted;
     *                     otherwise false
     * @param hasFocus     true if the cell is focused
     * @param row          the row index of the cell being drawn. When drawing the header,
     *                     the value of <code>row</code> is -1
     * @param column       the column index of the cell being drawn
     * @return the component used for drawing the cell.
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        // sets basic border
        setBorder(new EmptyBorder(1, 1, 1, 1));

        // calculates cell state
        ExtendedIDTagTableModel model = (ExtendedIDTagTableModel) table.getModel();
        // State code: 1 plain, 2 selected or focused, 3 selected and focused. The sign turns
        // negative on the extra last row, so a focused, selected extra cell gives -3.
        int s = 1;
        s += isSelected ? 1 : 0;
        s += hasFocus ? 1 : 0;
        s *= (row == model.getRowCount() - 1) ? -1 : 1;
        // Editable and disabled are worked out only for data rows. Extra-row cells stay false.
        boolean editable = false;
        boolean disabled = false;

        if (s > 0) {
            editable = model.isRowEditable(row);

            // checks is field disabled or not
            if (editable) {
                // The cell in the column named by Lng.get(50002) flags the row. Only its text
                // "false" marks it disabled, and a null cell counts as enabled.
                Object o = model.getValueAt(row, Lng.get(50002));
                disabled = (o == null) ? false : o.toString().equals("false");
            }
        }

        // sets icons
        if ((s > 0) && disabled) {
            deleteLabel.setIcon(new ImageIcon(getClass().getResource("/mvp/img/comm_delete_disabled.gif")));
            editLabel.setIcon(new ImageIcon(getClass().getResource("/mvp/img/comm_edit_disabled.gif")));
            chooseLabel.setIcon(new ImageIcon(getClass().getResource("/mvp/img/comm_choose_disabled.gif")));
        } else {
            deleteLabel.setIcon(new ImageIcon(getClass().getResource("/mvp/img/comm_delete.gif")));
            editLabel.setIcon(new ImageIcon(getClass().getResource("/mvp/img/comm_edit.gif")));
            chooseLabel.setIcon(new ImageIcon(getClass().getResource("/mvp/img/comm_choose.gif")));
        }

        // sets colors
        switch (s) {

            // Only the focused states swap in the focus border. All other states keep the empty
            // border set above.
            case -3:
                // focused in extra row
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                setComponentsForeground(EXTRA_ROW_CELL_FOCUSED_FG);
                setComponentsBackground(EXTRA_ROW_CELL_FOCUSED_BG);
                break;

            case -2:
                // selected in extra row
                setComponentsForeground(EXTRA_ROW_CELL_SELECTED_FG);
                setComponentsBackground(EXTRA_ROW_CELL_SELECTED_BG);
                break;

            case -1:
                // extra row
                setComponentsForeground(EXTRA_ROW_CELL_FG);
                setComponentsBackground(EXTRA_ROW_CELL_BG);
                break;

            // Priority is not editable, then disabled, then editable. The same order repeats in
            // the selected and focused cases.
            case 1:
                // normal rendering
                if (!editable) {
                    setComponentsBackground(NOT_EDITABLE_CELL_BG);
                    setComponentsForeground(NOT_EDITABLE_CELL_FG);
                } else if (disabled) {
                    setComponentsBackground(DISABLED_CELL_BG);
                    setComponentsForeground(DISABLED_CELL_FG);
                } else {
                    setComponentsBackground(EDITABLE_CELL_BG);
                    setComponentsForeground(EDITABLE_CELL_FG);
                }
                break;

            case 2:
                // selected
                if (!editable) {
                    setComponentsBackground(NOT_EDITABLE_CELL_SELECTED_BG);
                    setComponentsForeground(NOT_EDITABLE_CELL_SELECTED_FG);
                } else if (disabled) {
                    setComponentsBackground(DISABLED_CELL_SELECTED_BG);
                    setComponentsForeground(DISABLED_CELL_SELECTED_FG);
                } else {
                    setComponentsBackground(EDITABLE_CELL_SELECTED_BG);
                    setComponentsForeground(EDITABLE_CELL_SELECTED_FG);
                }
                break;

            case 3:
                // focused
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                if (!editable) {
                    setComponentsBackground(NOT_EDITABLE_CELL_FOCUSED_BG);
                    setComponentsForeground(NOT_EDITABLE_CELL_FOCUSED_FG);
                } else if (disabled) {
                    setComponentsBackground(DISABLED_CELL_FOCUSED_BG);
                    setComponentsForeground(DISABLED_CELL_FOCUSED_FG);
                } else {
                    setComponentsBackground(EDITABLE_CELL_FOCUSED_BG);
                    setComponentsForeground(EDITABLE_CELL_FOCUSED_FG);
                }
        }


        if (value != null) {
            Vector v = (Vector) value;
            // Element 3 is the shown-comment index. A negative index blanks both the text and the
            // count.
            int selectedComm = ((Integer) v.get(3)).intValue();

            if (selectedComm < 0) {
                commentField.setText("");
                countLabel.setText("");

            } else {
                // Element 1 holds the comment texts, and element 0's size is shown as the number
                // of comments.
                commentField.setText((String) ((Vector) v.get(1)).get(selectedComm));
                countLabel.setText(Integer.toString(((Vector) v.get(0)).size()));
            }

        } else {
            commentField.setText("");
            countLabel.setText("");
        }

        return this;
    }
}
