/*
 * Holds cell background and foreground colors for four states (editable, not editable, disabled
 * and extra row), each with plain, selected and focused variants. Editable colors, and disabled
 * backgrounds, come from UIManager table keys; the rest are fixed RGB values.
 */
package mvp.att.table;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Colors used for the table cells.
 *
 */

public interface TableColors
{
	/* editable cells */
	public static final Color EDITABLE_CELL_BG = UIManager.getColor("Table.background");
	/**
	 * UIManager values are read once, when the interface is first initialized, so a later
	 * look-and-feel change does not update them.
	 */
	public static final Color EDITABLE_CELL_FG = UIManager.getColor("Table.foreground");
	public static final Color EDITABLE_CELL_SELECTED_BG = UIManager.getColor("Table.selectionBackground");
	public static final Color EDITABLE_CELL_SELECTED_FG = UIManager.getColor("Table.selectionForeground");
	public static final Color EDITABLE_CELL_FOCUSED_BG = UIManager.getColor("Table.focusCellBackground");
	public static final Color EDITABLE_CELL_FOCUSED_FG = UIManager.getColor("Table.focusCellForeground");
	/* not editable cells */
	public static final Color NOT_EDITABLE_CELL_BG = new Color(255, 255, 200);
	public static final Color NOT_EDITABLE_CELL_FG = Color.BLACK;
	public static final Color NOT_EDITABLE_CELL_SELECTED_BG = new Color(255, 255, 0);
	public static final Color NOT_EDITABLE_CELL_SELECTED_FG = Color.BLACK;
	/**
	 * Focused non-editable cells keep the plain non-editable background.
	 */
	public static final Color NOT_EDITABLE_CELL_FOCUSED_BG = new Color(255, 255, 200);
	public static final Color NOT_EDITABLE_CELL_FOCUSED_FG = Color.BLACK;
	/* disabled cells */
	public static final Color DISABLED_CELL_BG = UIManager.getColor("Table.background");
	/**
	 * Disabled text is light gray in every state except selection, where it turns white on the
	 * selection background.
	 */
	public static final Color DISABLED_CELL_FG = new Color(210, 210, 210);
	public static final Color DISABLED_CELL_SELECTED_BG = UIManager.getColor("Table.selectionBackground");
	public static final Color DISABLED_CELL_SELECTED_FG = Color.WHITE;
	public static final Color DISABLED_CELL_FOCUSED_BG = UIManager.getColor("Table.focusCellBackground");
	public static final Color DISABLED_CELL_FOCUSED_FG = new Color(210, 210, 210);
	/* cells in extra rows */
	public static final Color EXTRA_ROW_CELL_BG = new Color(255, 255, 0);
	public static final Color EXTRA_ROW_CELL_FG = new Color(0, 0, 0);
	/**
	 * Extra rows keep the same yellow background and black text when selected, so selection does
	 * not change their look; focus lightens the background.
	 */
	public static final Color EXTRA_ROW_CELL_SELECTED_BG = new Color(255, 255, 0);
	public static final Color EXTRA_ROW_CELL_SELECTED_FG = new Color(0, 0, 0);
	public static final Color EXTRA_ROW_CELL_FOCUSED_BG = new Color(255, 255, 200);
	public static final Color EXTRA_ROW_CELL_FOCUSED_FG = new Color(0, 0, 0);
}
