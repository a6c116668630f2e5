package mvp.att.table;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * ID2TrackEditor - new track (with number of tracks in album)editor for tag table
 * <br>extends {@link mvp.att.table.ID1TrackEditor}<br>
 */
public class ID2TrackEditor extends ID1TrackEditor {


    /**
     * Creates editor
     */
    public ID2TrackEditor() {
        super();
        // The document lets through only digits and a single '/'.
        field.setDocument(new ID2TrackFieldDocument());
    }


    /**
     * Stops current cell editing.
     * Fires <code>editingStopped</code> event to all registered listeners and
     * returns <code>true</code>.
     *
     * @return true
     *         if editing may be stopped
     */
    public boolean stopCellEditing() {
        if (table == null) {
            String text = field.getText();

            // text  with track part of TRCK field
            int breakPoint = text.indexOf('/');
            // Both parts lose their leading zeros. "03/012" becomes "3/12", "/12" becomes "0/12",
            // and "5/" becomes "5".
            if (breakPoint >= 0) {
                String track = trimTrackData(text.substring(0, breakPoint));
                String total = trimTrackData(text.substring(breakPoint + 1, text.length()));
                if (total.length() == 0) {
                    text = track;
                } else {
                    if (track.length() == 0) track = "0";
                    text = track + "/" + total;
                }

            } else {
                // text with full field data
                text = trimTrackData(text);
            }

            field.setText(text);
            // Unlike ID1TrackEditor, there is no range check here, and a text edit is always
            // committed.
            fireEditingStopped();
            return true;

        } else {
            // last row with the numberate button
            fireEditingStopped();
            ExtendedIDTagTableModel model = (ExtendedIDTagTableModel) table.getModel();
            // The total excludes the extra row. With 3 data rows the tracks become "1/3", "2/3"
            // and "3/3". Turning numbering off clears them to "".
            int rowsCount = model.getRowCount() - 1;
            for (int i = 0; i < rowsCount; i++) {
                if (model.isRowEditable(i)) {
                    Object value = numberate ? (i + 1) + "/" + rowsCount : "";
                    model.setValueAt(value, i, model.getColumnIndex(column));
                }
            }
            model.fireTableDataChanged();
            return true;
        }
    }


    /**
     * Document filtering the track text field
     */
    private class ID2TrackFieldDocument
            extends PlainDocument {

        public void insertString(int offs, String str, AttributeSet a)
                throws BadLocationException {

            // cheks string
            int count = str.length();
            // If any character is not allowed, the whole insertion is refused with a beep.
            for (int i = 0; i < count; i++) {
                char c = str.charAt(i);
                if (!Character.isDigit(c) && c != '/') {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }

                //'/' inserted
                if (c == '/') {
                    // The check for an existing '/' looks at the text already in the document
                    // and at the part of the inserted string before this one.
                    String s = super.getText(0, super.getLength()) + str.substring(0, i);
                    // track containts '/' already
                    if (s.indexOf('/') >= 0) {
                        Toolkit.getDefaultToolkit().beep();
                        return;
                    }
                }
            }

            // Insert into text field
            super.insertString(offs, str, a);
        }
    }
}
