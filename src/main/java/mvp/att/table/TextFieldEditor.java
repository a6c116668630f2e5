/*
 * Text-field cell editor for the tag table: for each edited cell it decides through the table
 * colours installer whether the field is editable, fills it with the cell value, and returns the
 * trimmed text as the edited value.
 */
package mvp.att.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class TextFieldEditor extends AbstractTableCellEditor {

    protected JTextField field = new JTextField();


    /** Creates a new instance of TextFieldEditor */
    public TextFieldEditor() {
        field.setFont(UIManager.getFont("Table.font"));
        field.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Pressing Enter commits the edit when the field is editable and cancels it
                // otherwise.
                if (field.isEditable()) stopCellEditing();
                else cancelCellEditing();
            }
        });
    }


    public java.lang.Object getCellEditorValue() {
        // Surrounding spaces are never stored.
        return field.getText().trim();
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        ExtendedIDTagTableModel model = (ExtendedIDTagTableModel)table.getModel();
        // The boolean result for this row and model decides whether the field can be edited.
        boolean editable = TableColorsInstaller.installComponentColors(field, true, true, row, model);
        field.setEditable(editable);
        // The field is reused for every cell, so a null value must clear the previous cell's text.
        if (value == null) field.setText(new String());
        else field.setText(value.toString());
        return field;
    }

}
