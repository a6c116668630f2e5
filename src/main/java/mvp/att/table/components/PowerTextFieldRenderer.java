package mvp.att.table.components;

import javax.swing.JTextField;

/**
 * PowerTextFieldRenderer - text field component for the table cell renderers
 * <br>extends {@link javax.swing.JTextField}<br>
 */
public class PowerTextFieldRenderer extends JTextField {

    /**
     * Creates an empty text field renderer component.
     */
    public PowerTextFieldRenderer() {
        super();
    }
}
