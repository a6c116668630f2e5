package mvp.att.table;

import java.awt.Component;

import javax.swing.JTable;

/**
 * ID2GenreRenderer - renderer for the ID2.* genre column
 * <br>extends {@link mvp.att.table.LabelRenderer}<br>
 */
public class ID2GenreRenderer extends LabelRenderer {

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        // The stored form, such as "(17)", is shown as the genre name.
        if (value != null) value = ID2GenreParser.parseGenre(value);

        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
