package mvp.att.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import mvp.att.Lng;
import mvp.att.table.components.PowerLabelRenderer;

/**
 * TrackRenderer - renderer for the track columns of ID1.* and ID2.* tag tables
 * <br>extends {@link mvp.att.table.components.PowerLabelRenderer}<br>
 * implements {@link javax.swing.table.TableCellRenderer}<br>
 */
public class TrackRenderer
        extends PowerLabelRenderer
        implements TableCellRenderer {

    public TrackRenderer() {
        super();
        setOpaque(true);
        setFont(UIManager.getFont("Table.font"));
    }


    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        ExtendedIDTagTableModel model = (ExtendedIDTagTableModel) table.getModel();
        TableColorsInstaller.installComponentColors(this, isSelected, hasFocus, row, model);

        if (row == model.getRowCount() - 1) {
            // last row with the numberate button: shows the button label
            if (value == null) {
                setText(Lng.get(80001));
            } else {
                setText(value.toString());
            }
        } else {
            // A track of 0 is shown as empty, as in the track editors.
            if (value == null || value.toString().equals("0")) {
                setText(new String());
            } else {
                setText(value.toString());
            }
        }

        return this;
    }
}
