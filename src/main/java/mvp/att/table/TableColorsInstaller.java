/*
 * Chooses the border, background and foreground for one cell of an ExtendedIDTagTableModel table
 * and applies them to the rendering component. installComponentColors sets the border from the
 * focus flag, then asks the two color lookups for the colors. Both lookups classify the cell the
 * same way: a state number built from selection and focus, negated when the row is the model's
 * last row. For other rows they also read the row's editability and a column value. The colors
 * themselves are constants from TableColors.
 */
package mvp.att.table;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import mvp.att.Lng;

/**
 * Implementing TableColors lets every color constant below be used without qualification.
 */
public class TableColorsInstaller implements TableColors {

    /**
     * Setups cell's border and colors.
     * 
     * @param comp
     *            {@link JComponent} to setup it
     * @param isSelected
     *            if it's selected cell
     * @param hasFocus
     *            if it's focused cell
     * @param row
     *            row of the cell
     * @return {@code true} if the cell's row is editable or is the extra last row
     */
    static public boolean installComponentColors(JComponent comp, boolean isSelected, boolean hasFocus, int row,
            ExtendedIDTagTableModel model) {
        if (hasFocus) {
            comp.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder")); //$NON-NLS-1$
        }
        else {
            // Unfocused cells get a 1-pixel empty margin on every side.
            comp.setBorder(new EmptyBorder(1, 1, 1, 1));
        }

        // Each lookup queries the model again for row count, editability and the column value, so
        // these calls should see the same model state.
        Color back = getComponentBackground(isSelected, hasFocus, row, model);
        Color fore = getComponentForeground(isSelected, hasFocus, row, model);

        comp.setBackground(back);
        comp.setForeground(fore);

        // The last row counts as editable here even though the color lookups never check its
        // editability.
        return model.isRowEditable(row) || row == model.getRowCount() - 1;
    }

    static public Color getComponentForeground(boolean isSelected, boolean hasFocus, int row,
            ExtendedIDTagTableModel model) {
        Color color = null;

        // 1 - plain, 2 - selected or focused, 3 - selected + focused
        int s = 1;
        s += isSelected ? 1 : 0;
        // Each flag adds one, giving 1 to 3; for example, a selected but unfocused cell gets s =
        // 2.
        s += hasFocus ? 1 : 0;

        // if it's the last row it's a "new row" row
        s *= (row == model.getRowCount() - 1 ? -1 : 1);

        boolean editable = false;
        boolean disabled = false;
        // Editability and the disabled value are only looked up for positive states; for the extra
        // row both stay false and are not used.
        if (s > 0) {
            editable = model.isRowEditable(row);
            if (editable) {
                // A row is disabled only when this value's string form is exactly "false"; a null
                // value leaves it enabled.
                Object o = model.getValueAt(row, Lng.get(50002));
                if (o != null) {
                    disabled = o.toString().equals("false"); //$NON-NLS-1$
                }
            }
        }

        switch (s) {
        case 1:
            if (!editable) {
                color = NOT_EDITABLE_CELL_FG;
            }
            else {
                if (disabled) {
                    color = DISABLED_CELL_FG;
                }
                else {
                    color = EDITABLE_CELL_FG;
                }
            }
            break;
        case 2:
            if (!editable) {
                color = NOT_EDITABLE_CELL_SELECTED_FG;
            }
            else {
                if (disabled) {
                    color = DISABLED_CELL_SELECTED_FG;
                }
                else {
                    color = EDITABLE_CELL_SELECTED_FG;
                }
            }
            break;
        case 3:
            if (!editable) {
                color = NOT_EDITABLE_CELL_FOCUSED_FG;
            }
            else {
                if (disabled) {
                    color = DISABLED_CELL_FOCUSED_FG;
                }
                else {
                    color = EDITABLE_CELL_FOCUSED_FG;
                }
            }
            break;
        case -1:
            color = EXTRA_ROW_CELL_FG;
            break;
        case -2:
            color = EXTRA_ROW_CELL_SELECTED_FG;
            break;
        case -3:
            color = EXTRA_ROW_CELL_FOCUSED_FG;
            break;
        // s can only be -3 to -1 or 1 to 3, so this branch is not reached and null would be
        // returned.
        default:
            break;
        }

        return color;
    }

    /**
     * Uses the same classification as getComponentForeground with the _BG constants, so a change
     * to the state rules must be made in both methods.
     */
    static public Color getComponentBackground(boolean isSelected, boolean hasFocus, int row,
            ExtendedIDTagTableModel model) {
        Color color = null;

        // 1 - plain, 2 - selected or focused, 3 - selected + focused
        int s = 1;
        s += isSelected ? 1 : 0;
        s += hasFocus ? 1 : 0;

        // if it's the last row it's a "new row" row
        s *= (row == model.getRowCount() - 1 ? -1 : 1);

        boolean editable = false;
        boolean disabled = false;
        if (s > 0) {
            editable = model.isRowEditable(row);
            if (editable) {
                Object o = model.getValueAt(row, Lng.get(50002));
                if (o != null) {
                    disabled = o.toString().equals("false"); //$NON-NLS-1$
                }
            }
        }

        switch (s) {
        case 1:
            if (!editable) {
                color = NOT_EDITABLE_CELL_BG;
            }
            else {
                if (disabled) {
                    color = DISABLED_CELL_BG;
                }
                else {
                    color = EDITABLE_CELL_BG;
                }
            }
            break;
        case 2:
            if (!editable) {
                color = NOT_EDITABLE_CELL_SELECTED_BG;
            }
            else {
                if (disabled) {
                    color = DISABLED_CELL_SELECTED_BG;
                }
                else {
                    color = EDITABLE_CELL_SELECTED_BG;
                }
            }
            break;
        case 3:
            if (!editable) {
                color = NOT_EDITABLE_CELL_FOCUSED_BG;
            }
            else {
                if (disabled) {
                    color = DISABLED_CELL_FOCUSED_BG;
                }
                else {
                    color = EDITABLE_CELL_FOCUSED_BG;
                }
            }
            break;
        case -1:
            color = EXTRA_ROW_CELL_BG;
            break;
        case -2:
            color = EXTRA_ROW_CELL_SELECTED_BG;
            break;
        case -3:
            color = EXTRA_ROW_CELL_FOCUSED_BG;
            break;
        default:
            break;
        }

        return color;
    }
}
