package mvp.att.table;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.UIManager;

import mvp.att.table.components.Multiframe;
import mvp.att.table.components.MultiframeListener;

/**
 * ID2COMMEditor - multiframe text editor for tag table comments cell
 * <br>extends {@link mvp.att.table.AbstractTableCellEditor}<br>
 * implements {@link mvp.att.table.components.MultiframeListener}<br>
 */
public class ID2COMMEditor
        extends AbstractTableCellEditor
        implements MultiframeListener {

    protected Multiframe multiframe;
    protected ExtendedIDTagTableModel model;


    /**
     * Creates comment text editor
     *
     * @param table - main table
     */
    public ID2COMMEditor(JTable table) {
        // The model is taken once, so this editor must stay with the table it was built for.
        model = (ExtendedIDTagTableModel) table.getModel();
        multiframe = new Multiframe();
        multiframe.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
        multiframe.addMultiframeListener(this);
    }


    /**
     * Return comment data
     *
     * @return <code>Vector</code>
     */
    public Object getCellEditorValue() {
        // The shown-comment index is appended last, so the value keeps the layout read below:
        // three Vectors, then the index at position 3.
        Vector v = multiframe.getCommentsData();
        v.add(new Integer(multiframe.getShowedComment()));
        return v;
    }


    /**
     * Returns comment cell editor.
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
        // The editor is always coloured as a focused, selected cell of this row.
        multiframe.setComponentsBackground(TableColorsInstaller.getComponentBackground(true, true, row, model));
        multiframe.setComponentsForeground(TableColorsInstaller.getComponentForeground(true, true, row, model));
        // Rows the model marks as not editable open read-only.
        multiframe.setReadOnly(!model.isRowEditable(row));

        if (value != null) {
            Vector v = (Vector) value;
            // The Vectors are cloned so that changes in the multiframe reach the model only
            // through the editor value.
            multiframe.setCommentsData(
                    (Vector) ((Vector) v.get(0)).clone(),
                    (Vector) ((Vector) v.get(1)).clone(),
                    (Vector) ((Vector) v.get(2)).clone());
            int showedComment = ((Integer) v.get(3)).intValue();
            // A negative index means no comment is selected, so the multiframe's current choice is
            // left as it is.
            if (showedComment >= 0) multiframe.showComment(showedComment);

        } else {
            // A null cell starts with no comments at all.
            multiframe.setCommentsData(new Vector(), new Vector(), new Vector());
        }

        return multiframe;
    }


    //***************************************************************************
    // MultiframeListener implementation
    //***************************************************************************
    /**
     * Called when data of the multiframe changed (comment,descriptor and etc).<br>
     * Stops cell editing. 
     */
    public void multiframeDataChanged() {
        // Every change is committed at once, so the model never lags behind the multiframe.
        super.stopCellEditing();
    }

    /**
     * Called when selection of the multiframe changed.<br>
     * Stops cell editing.
     *
     * @param index - index of the selected comment
     */
    public void multiframeSelectionChanged(int index) {
        // A selection change is committed too, because the shown index is part of the cell value.
        super.stopCellEditing();
    }
}
