package mvp.att.table.components;

import javax.swing.JLabel;

/**
 * PowerLabelRenderer - label component for the table cell renderers
 * <br>extends {@link javax.swing.JLabel}<br>
 */
public class PowerLabelRenderer extends JLabel {

    /**
     * Creates an empty label renderer component.
     */
    public PowerLabelRenderer() {
        super();
    }
}
