/*
 * Draws an attached-picture cell as a centred label: TableColorsInstaller picks the colours from
 * the row and its selected and focused state, and the text is the size of the first inner Vector
 * of the cell value, or blank.
 */
package mvp.att.table;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import mvp.att.table.components.PowerLabelRenderer;

/**
 * ID2APICRenderer - renderer for APIC attached pictures tag
 * <br>extends {@link mvp.att.table.components.PowerLabelRenderer}<br>
 * implements {@link javax.swing.table.TableCellRenderer}<br>
 */
public class ID2APICRenderer
        extends PowerLabelRenderer
        implements TableCellRenderer {

    public ID2APICRenderer() {
        super();
        // The label must be opaque, or the background colour set by TableColorsInstaller would not
        // be painted.
        setOpaque(true);
        setFont(UIManager.getFont("Table.font"));
        setHorizontalAlignment(SwingConstants.CENTER);
    }


    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {

        ExtendedIDTagTableModel model = (ExtendedIDTagTableModel) table.getModel();
        TableColorsInstaller.installComponentColors(this, isSelected, hasFocus, row, model);

        if (value == null) {
            setText("");
        } else {
            // The value must be a Vector whose element 0 is itself a Vector; a size of 3 shows
            // "3", and an empty inner Vector leaves the cell blank, as a null value does.
            int size = ((Vector) ((Vector) value).get(0)).size();
            if (size > 0) {
                setText(Integer.toString(size));
            } else {
                setText("");
            }
        }

        return this;
    }
}
