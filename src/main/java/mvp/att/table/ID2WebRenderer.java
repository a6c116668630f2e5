package mvp.att.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import mvp.att.Lng;
import mvp.att.table.components.PowerLabelRenderer;
import mvp.att.table.components.PowerPanelRenderer;
import mvp.att.table.components.PowerTextFieldRenderer;

/**
 * This class represent table cell renderer of type ID2Web. This cell have two
 * components label and textfield.
 * <p>
 * Renderer reads model data coresponding to current row. Row from model is 
 * taken from getModel data in getTableCellRendererComponent method
 * </p>
 * <p>
 * Aditionl data that is read for this cell component is the column
 * named by Lng.get(50002); a value of "false" marks the row as disabled.
 * </p> 
 * @see PowerLabelRenderer 
 * @see PowerTextFieldRenderer
 * @see ExtendedIDTagTableModel
 */
public class ID2WebRenderer extends PowerPanelRenderer 
									implements TableCellRenderer, TableColors {
	
	/** Component for displaying data is type of PowerTextFieldRenderer */									
	protected PowerTextFieldRenderer field;
	/** Component for displaying label is type of PowerLabelRenderer */
	protected PowerLabelRenderer label = new PowerLabelRenderer();
	
	public ID2WebRenderer() {
		label.setBorder(new EmptyBorder(0, 0, 0, 2));	
		field = new PowerTextFieldRenderer();
		field.setBorder(null);
		setLayout(new BorderLayout());
		add(field, BorderLayout.CENTER);
		add(label, BorderLayout.WEST);
	}
	
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// This one panel is reused for every cell, so the border is reset on each call. Only the
		// focused cases replace it.
		setBorder(new EmptyBorder(1, 1, 1, 1));		
		// The table's model must be an ExtendedIDTagTableModel, or this cast fails.
		ExtendedIDTagTableModel model = (ExtendedIDTagTableModel) table.getModel();
		// The sign marks the last model row, which is the extra row, and the size counts 1 plus
		// selection plus focus. Selected and focused on the last row gives (1+1+1)*-1 = -3. Focus
		// without selection also gives 2, so that cell is drawn as selected.
		int s = ( 1 + ((isSelected) ? 1 : 0) + ((hasFocus) ? 1 : 0) )  *
				((row == model.getRowCount() - 1) ?  - 1 : 1);
		boolean editable = false;
		boolean disabled = false;
		// Editable and disabled are read only for ordinary rows, so the extra row always gets the
		// enabled icon and extra-row colors.
		if (s > 0) {
			editable = model.isRowEditable(row);
			if (editable) {
				// Only the exact, case-sensitive text "false" disables the row. A null or any
				// other value leaves it enabled.
				Object o = model.getValueAt(row, Lng.get(50002));
				if (o != null) {
					disabled = o.toString().equals("false");
				}
			}
		}
		if (s > 0 && disabled) {
			label.setIcon( new ImageIcon(getClass().getResource("/mvp/img/web_disabled01.gif")));
		} else {
			label.setIcon( new ImageIcon(getClass().getResource("/mvp/img/web01.gif")));
		}
		switch (s) {
			case -3 : //extra row focused
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
				setComponentsForeground(Color.BLUE);
				setComponentsBackground(EXTRA_ROW_CELL_FOCUSED_BG);
				break;
			case -2 : //extra row selected
				setComponentsForeground(Color.BLUE);
				setComponentsBackground(EXTRA_ROW_CELL_SELECTED_BG);
				break;
			case -1 : //extra row
				setComponentsForeground(Color.BLUE);
				setComponentsBackground(EXTRA_ROW_CELL_BG);
				break;
			case 1 : //not selected and not focused
				if (!editable) {
					setComponentsBackground(NOT_EDITABLE_CELL_BG);
					setComponentsForeground(Color.BLUE);
				} else if (disabled) {
					setComponentsBackground(DISABLED_CELL_BG);
					setComponentsForeground(DISABLED_CELL_FG);
				} else {
					setComponentsBackground(EDITABLE_CELL_BG);
					setComponentsForeground(Color.BLUE);
				}
				break;
			case 2 : //selected
				if (!editable) {
					setComponentsBackground(NOT_EDITABLE_CELL_SELECTED_BG);
					setComponentsForeground(Color.BLUE);
				} else if (disabled) {
					setComponentsBackground(DISABLED_CELL_SELECTED_BG);
					setComponentsForeground(DISABLED_CELL_SELECTED_FG);
				} else {
					setComponentsBackground(EDITABLE_CELL_SELECTED_BG);
					setComponentsForeground(Color.BLUE);	
				}
				break;
			case 3 : //focused
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
				if (!editable) {
					setComponentsBackground(NOT_EDITABLE_CELL_FOCUSED_BG);
					setComponentsForeground(Color.BLUE);
				} else if (disabled) {
					setComponentsBackground(DISABLED_CELL_FOCUSED_BG);
					setComponentsForeground(DISABLED_CELL_FOCUSED_FG);
				} else {
					setComponentsBackground(EDITABLE_CELL_FOCUSED_BG);
					setComponentsForeground(Color.BLUE);	
				}
				break;
		}
		// Text is set on every call so a reused field never shows the previous cell's value.
		if (value == null) {
			field.setText("");
		} else {
			field.setText(value.toString());
		}
	return this;
	}
	
	/**
	 * The panel and both children get the same color so the cell looks like one surface.
	 */
	protected void setComponentsBackground(Color bg) {
		super.setBackground(bg);
		field.setBackground(bg);
		label.setBackground(bg);
	}
	
	protected void setComponentsForeground(Color fg) {
		super.setForeground(fg);
		field.setForeground(fg);
		label.setForeground(fg);
	}

}
