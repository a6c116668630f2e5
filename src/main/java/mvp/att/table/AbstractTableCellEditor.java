package mvp.att.table;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.table.TableCellEditor;

/**
 * AbstractTableCellEditor - common base of the tag table cell editors
 * <br>extends {@link javax.swing.AbstractCellEditor}<br>
 * implements {@link javax.swing.table.TableCellEditor}<br>
 * Subclasses supply getCellEditorValue and getTableCellEditorComponent.
 */
public abstract class AbstractTableCellEditor
        extends AbstractCellEditor
        implements TableCellEditor {

    /** Number of mouse clicks needed to start editing. */
    protected int clickCountToStart = 1;


    /**
     * Sets the number of clicks needed to start editing.
     *
     * @param count - number of clicks
     */
    public void setClickCountToStart(int count) {
        clickCountToStart = count;
    }


    /**
     * Returns true if editing may start. A mouse event needs at least
     * clickCountToStart clicks, any other event starts editing at once.
     *
     * @param anEvent - the event asking for editing
     * @return true if editing may start
     */
    public boolean isCellEditable(EventObject anEvent) {
        if (anEvent instanceof MouseEvent) {
            return ((MouseEvent) anEvent).getClickCount() >= clickCountToStart;
        }
        return true;
    }
}
