package mvp.att.table;

import java.awt.Component;

import javax.swing.JTable;

import mvp.att.Lng;

/**
 * TrackRenderer - renderer for the track columns of ID1.* and ID2.* tag tables
 * <br>extends {@link mvp.att.table.LabelRenderer}<br>
 */
public class TrackRenderer extends LabelRenderer {

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        if (row == table.getModel().getRowCount() - 1) {
            // last row with the numberate button: shows the button label
            if (value == null) value = Lng.get(80001);
        } else if (value != null && value.toString().equals("0")) {
            // A track of 0 is shown as empty, as in the track editors.
            value = null;
        }

        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
