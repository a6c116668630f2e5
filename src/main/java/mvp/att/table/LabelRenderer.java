/*
 * Default cell renderer: an opaque label in the table font, so the per-cell background from
 * TableColorsInstaller is painted, showing the value's toString or empty text for null.
 */
package mvp.att.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import mvp.att.table.components.PowerLabelRenderer;

/**
 * A default text renderer for columns without a special renderer.
 *
 */

public class LabelRenderer extends PowerLabelRenderer implements TableCellRenderer
{
	public LabelRenderer()
	{
		super();
		setOpaque(true);
		setFont(UIManager.getFont("Table.font"));
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// The cast requires the table's model to be an ExtendedIDTagTableModel, which the scroll
		// pane's table enforces.
		ExtendedIDTagTableModel model = (ExtendedIDTagTableModel)table.getModel();

		TableColorsInstaller.installComponentColors(this, isSelected, hasFocus, row, model);

		if (value == null)
			setText(new String());
		else
			setText(value.toString());

		return (this);
	}
}
