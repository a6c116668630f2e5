package mvp.att.table.components;

import javax.swing.JPanel;

/**
 * PowerPanelRenderer - panel component for the table cell renderers made of several
 * components. Subclasses set the layout and add the children.
 * <br>extends {@link javax.swing.JPanel}<br>
 */
public class PowerPanelRenderer extends JPanel {

    /**
     * Creates an empty panel renderer component.
     */
    public PowerPanelRenderer() {
        super();
    }
}
