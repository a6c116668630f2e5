package mvp.att.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import mvp.att.table.components.PowerLabelRenderer;

/**
 * ID2GenreRenderer - renderer for the ID2.* genre column
 * <br>extends {@link mvp.att.table.components.PowerLabelRenderer}<br>
 * implements {@link javax.swing.table.TableCellRenderer}<br>
 */
public class ID2GenreRenderer
        extends PowerLabelRenderer
        implements TableCellRenderer {

    public ID2GenreRenderer() {
        super();
        setOpaque(true);
        setFont(UIManager.getFont("Table.font"));
    }


    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        ExtendedIDTagTableModel model = (ExtendedIDTagTableModel) table.getModel();
        TableColorsInstaller.installComponentColors(this, isSelected, hasFocus, row, model);

        if (value == null) {
            setText(new String());
        } else {
            // The stored form, such as "(17)", is shown as the genre name.
            setText(ID2GenreParser.parseGenre(value));
        }

        return this;
    }
}
