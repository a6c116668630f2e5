package mvp.att.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.UIManager;

import mvp.mp3.id3v1.GenreHandler;
import mvp.swing.GuessingTextField;

/**
 * ID2GenreEditor - ID2.* genre editor (with fast guessing in table)
 * <br>extends {@link mvp.att.table.AbstractTableCellEditor}<br>
 */
public class ID2GenreEditor extends AbstractTableCellEditor {
    protected GuessingTextField field;


    /**
     * Creates genre editor
     */
    public ID2GenreEditor() {
        // The field offers guesses from the known genre names.
        field = new GuessingTextField(GenreHandler.genres);
        field.setFont(UIManager.getFont("Table.font"));
        field.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Enter in a read-only field cancels, so nothing is written back for rows that are
                // not editable.
                if (field.isEditable()) {
                    stopCellEditing();
                } else {
                    cancelCellEditing();
                }
            }
        });
    }


    /**
     * Returns genre
     *
     * @return genre <code>String</code>
     */
    public Object getCellEditorValue() {
        String genre = field.getText().trim();
        int genreIndex = GenreHandler.getGenreIndex(genre);
        // 255 means the text is not a known genre
        if (genreIndex != 255) {
            // A known genre is stored by number: index 17 is stored as "(17)".
            genre = "(" + genreIndex + ")";

        } else if (genre.length() > 0 && genre.charAt(0) == '(') {
            // Unknown text starting with '(' gets an extra '(' so parseGenre does not read it as a
            // number. "(Largo)" is stored as "((Largo)".
            genre = "(" + genre;
        }
        return genre;
    }


    /**
     * Returns genre cell editor.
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
        ExtendedIDTagTableModel model = (ExtendedIDTagTableModel) table.getModel();
        // Colours are installed as for a focused, selected cell, and the return value decides
        // whether the field is editable.
        boolean editable = TableColorsInstaller.installComponentColors(field, true, true, row, model);
        field.setEditable(editable);

        if (value == null) {
            field.setText(new String());
        } else {
            // The stored form, such as "(17)", is turned back into the readable name for editing.
            field.setText(ID2GenreParser.parseGenre(value));
        }

        return field;
    }
}
