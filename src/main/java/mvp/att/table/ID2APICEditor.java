package mvp.att.table;

import java.awt.Component;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.UIManager;

import mvp.att.table.components.APICFrame;
import mvp.att.table.components.APICFrameListener;

/**
 * ID2APICEditor - ID2.* tag tableTable APIC (attached picture) column editor
 * <br>extends {@link mvp.att.table.AbstractTableCellEditor}<br>
 * implements {@link mvp.att.table.components.APICFrameListener}<br>
 */
public class ID2APICEditor
        extends AbstractTableCellEditor
        implements APICFrameListener {

    protected APICFrame apic;
    protected DefaultListSelectionModel model;
    protected int row;


    /**
     * Creates ID2APICEditor
     *
     * @param table - main table
     */
    public ID2APICEditor(JTable table) {
        // Kept so that the edited row can be selected again after a picture edit. The table must
        // use a DefaultListSelectionModel.
        model = (DefaultListSelectionModel) table.getSelectionModel();
        apic = new APICFrame();
        apic.setFont(UIManager.getFont("Table.font"));
        apic.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
        apic.addAPICFrameListener(this);
    }


    /**
     * Returns edited picture data
     *
     * @return data <code>Vector</code>
     */
    public Object getCellEditorValue() {
        return apic.getData();
    }


    /**
     * Returns APIC cell editor.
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
        // The row is remembered for the reselection in apicEditingStopped.
        this.row = row;
        ExtendedIDTagTableModel model = (ExtendedIDTagTableModel) table.getModel();
        // Colours are installed as for a focused, selected cell. The return value tells whether
        // the row may be edited.
        boolean editable = TableColorsInstaller.installComponentColors(apic, true, true, row, model);
        apic.setReadOnly(!editable);

        if (value != null) {
            // The cell value is the picture data Vector. Null gives the frame no data.
            apic.setData((Vector) value);
        } else {
            apic.setData(null);
        }

        return apic;
    }


    //***************************************************************************
    // APICFrameListener implementation
    //***************************************************************************
    /**
     * Called when editing canceled in a apic.
     */
    public void apicEditingCanceled() {
        super.cancelCellEditing();
    }

    /**
     * Called when editing stopped in a apic.
     */
    public void apicEditingStopped() {
        super.stopCellEditing();
        // reselect current row
        model.clearSelection();
        model.setSelectionInterval(row, row);
    }
}
