package mvp.att.table;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * CheckBoxRenderer - renderer for boolean cells (tag flag column)
 * <br>extends {@link javax.swing.JCheckBox}<br>
 * implements {@link javax.swing.table.TableCellRenderer}<br>
 */
public class CheckBoxRenderer
        extends JCheckBox
        implements TableCellRenderer {

    public CheckBoxRenderer() {
        super();
        // Opaque, so the background colors set by TableColorsInstaller are painted.
        setOpaque(true);
        // The border is painted so the focus border set by TableColorsInstaller shows.
        setBorderPainted(true);
        setBorderPaintedFlat(true);
        setHorizontalAlignment(JCheckBox.CENTER);
    }


    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        ExtendedIDTagTableModel model = (ExtendedIDTagTableModel) table.getModel();
        // As in CheckBoxEditor, a non-editable row shows a disabled box.
        boolean editable = TableColorsInstaller.installComponentColors(this, isSelected, hasFocus, row, model);
        setEnabled(editable);

        // The string form is compared, as CheckBoxEditor does. Null leaves the box clear.
        boolean select = false;
        if (value != null) select = value.toString().equals("true");
        setSelected(select);

        return this;
    }
}
