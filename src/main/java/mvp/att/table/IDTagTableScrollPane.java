/*
 * Wraps a single-selection JTable over an ExtendedIDTagTableModel in a scroll pane and picks each
 * column's editor, renderer, width, minimum width and description. It does this by comparing the
 * column's header text with localized Lng identifiers and branching on the tag version (1 or 2).
 * When a column is added to the column model, the listener gives it a sort-aware header renderer
 * and then calls adjustColumn, which pulls the renderer, editor and, if enabled, the preferred
 * width from the overridable lookup methods. Mouse releases on the header and cells go to
 * tableMouseReleased, which either toggles the model's sort or opens the TableConfiguration dialog
 * or popup.
 */
package mvp.att.table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import mvp.att.Lng;
import mvp.mp3.id3v1.GenreHandler;
import mvp.util.Norm;

/**
 * <p>The standardized table for the table editor.</p>
 * Editors, renderers, widths and descriptions of the columns are provided by
 * separate methods, so they can be overridden.<br>
 * This class is used in components representing tags and only works with an
 * instance of ExtendedIDTagTableModel.
 * <p>
 * @see ExtendedIDTagTableModel
 *
 */

public class IDTagTableScrollPane extends JScrollPane
{
	/**
	 * Replaced in the constructor by the JTable bound to model, so callers of getTable see that
	 * table.
	 */
	public JTable table = new JTable();

	public ExtendedIDTagTableModel model;

	/**
	 * Tag version passed to the constructor; the lookup methods branch on 1 and 2, and any other
	 * value gets only the common columns' settings and the defaults.
	 */
	protected int version;

	/**
	 * When false, which is the default, adjustColumn keeps a column's current preferred width
	 * instead of applying getPreferredWidth.
	 */
	protected boolean widthAutomat = false;

	protected TableConfiguration tableConfiguration;

	public IDTagTableScrollPane(ExtendedIDTagTableModel tableModel, int tagVersion)
	{
		super();

		version = tagVersion;

		model = tableModel;

		tableConfiguration = new TableConfiguration(this, tagVersion);

		table = new JTable(model)
		{
			// Silently ignores any model that is not an ExtendedIDTagTableModel, so casts of
			// table.getModel() in renderers such as LabelRenderer hold.
			public void setModel(TableModel model)
			{
				if(model instanceof ExtendedIDTagTableModel)
				{
					super.setModel(model);
				}
			}
		};

		table.setModel(model);

		// With auto-resize off, columns keep the widths set by adjustColumn, and the scroll pane
		// scrolls horizontally when the columns are wider than the viewport.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// Only one whole row can be selected at a time.
		table.setColumnSelectionAllowed(false);

		table.setRowSelectionAllowed(true);

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		table.getColumnModel().addColumnModelListener(new TableColumnModelListener()
		{
			public void columnAdded(TableColumnModelEvent e)
			{
				// The event's to-index is a view index; the column is then looked up by its name,
				// which JTable.getColumn matches against column identifiers.
				TableColumn column = table.getColumn(table.getColumnName(e.getToIndex()));

				// Every column added after construction gets a fresh header renderer followed by
				// its editor, renderer and width.
				setColumnHeaderRenderer(column);
				adjustColumn(column);
			}

			public void columnRemoved(TableColumnModelEvent e)
			{
			}

			public void columnMoved(TableColumnModelEvent e)
			{
			}

			public void columnMarginChanged(ChangeEvent e)
			{
			}

			public void columnSelectionChanged(ListSelectionEvent e)
			{
			}
		});

		// sorting and fast access to column configuration
		table.getTableHeader().addMouseListener(new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e)
			{
				tableMouseReleased(e, true);
			}
		});

		// fast access to column configuration
		table.addMouseListener(new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e)
			{
				tableMouseReleased(e, false);
			}
		});

		// Covers the columns already present at construction, because the listener above only sees
		// later additions; adjustColumn is not applied to these columns here.
		setColumnHeaderRenderers();

		setViewportView(table);
	}

	/**
	 * Turns the automatic adjustment of column widths on or off.
	 * @param value                         true - turn this adjustment on,
	 *                                      false - turn it off
	 * @see #isWidthAutomatEnabled
	 */
	public void setWidthAutomatEnabled(boolean value)
	{
		widthAutomat = value;
	}

	/**
	 * Indicates if column widths are automatically adjusted.
	 * This feature can be enabled and disabled.
	 * @return                              true - if this adjustment is turned on,
	 *                                      false - if turned off
	 * @see #setWidthAutomatEnabled
	 */
	public boolean isWidthAutomatEnabled()
	{
		return widthAutomat;
	}

	public void setColumnHeaderRenderer(TableColumn column)
	{
		column.setHeaderRenderer(new SortedColumnHeaderRenderer());
	}

	public void setColumnHeaderRenderers()
	{
		for (int i = 0; i < table.getColumnCount(); i++)
			setColumnHeaderRenderer(table.getColumnModel().getColumn(i));
	}

	public JTable getTable()
	{
		return table;
	}

	public TableConfiguration getTableConfiguration()
	{
		return tableConfiguration;
	}

	/**
	 * Shared by the header and cell listeners; allowSorting is true only from the header, so a
	 * double-click in the cells never sorts.
	 */
	protected void tableMouseReleased(MouseEvent e, boolean allowSorting)
	{
		int columnIndex = table.columnAtPoint(e.getPoint());

		// columnAtPoint returns -1 when the click lies outside every column.
		if (columnIndex == -1)
			return;

		String columnName = table.getColumnName(columnIndex);

		// sorting and configuring
		if (allowSorting && (e.getClickCount() > 0) && (e.getClickCount() % 2 == 0) && (e.getButton() == MouseEvent.BUTTON1))
		{
			// Any even click count with the left button qualifies, so counts 2 and 4 each toggle
			// once while 3 does nothing; the column must also be sortable in the model.
			if (model.isColumnSortable(columnName))
			{
				// Each toggle sorts opposite to the last direction the model recorded for this
				// column.
				boolean lastSortDirection = model.getLastSortDirection(columnName);
				// The columns Lng.get(60006) and Lng.get(70023), which getCellEditor gives track
				// editors, use the three-argument sortRows with true.
				if (columnName.equals(Lng.get(60006)) || columnName.equals(Lng.get(70023)))
				{
					model.sortRows(columnName, !lastSortDirection, true);
				}
				else
				{
					model.sortRows(columnName, !lastSortDirection);
				}
			}
		}
		// fast access to column configuration dialog
		else if ((e.getClickCount() == 1) && (e.getButton() == MouseEvent.BUTTON2))
		{
			// A single middle-button click, on the header or a cell, opens the dialog.
			tableConfiguration.showColumnConfigurationDialog();
		}
		// fast access to column configuration popup
		else if ((e.getClickCount() == 1) && (e.getButton() == MouseEvent.BUTTON3))
		{
			// A single right-button click opens the popup at the click point in the clicked
			// component and passes the name of the column under the pointer.
			tableConfiguration.showColumnConfigurationPopup(e.getComponent(), e.getX(), e.getY(), columnName);
		}
	}

	/** Sets editor, renderer and column width for shown column.
	 */
	public void adjustColumn(TableColumn column)
	{
		// The header text serves as the column identifier for every lookup, so the lookup methods
		// compare it with the localized Lng strings.
		String columnID = column.getHeaderValue().toString();

		column.setCellRenderer(getCellRenderer(columnID));
		column.setCellEditor(getCellEditor(columnID));
		if (widthAutomat)
			column.setPreferredWidth(getPreferredWidth(columnID));

		adjustColumnOther(column);
	}

	public void adjustColumnOther(TableColumn column)
	{
		String id = column.getHeaderValue().toString();

		// because this identifier is common for all versions we need to handle it
		// here instead of the switch ... case
		if (id.equals(Lng.get(50002)))
		{
			// The Lng.get(50002) column is registered with the model as a firing identifier for
			// every version; returning here skips the version switch.
			model.addFiringIdentifier(id);
			return;
		}

		// special actions for columns with special treatments
		switch(version)
		{
			// Version 1 columns get no extra treatment; only version 2 sets minimum widths and
			// registers Lng.get(70037) as a firing identifier.
			case 2:
					// Minimum widths keep the user from shrinking these columns below 100 or 40
					// pixels.
					if (id.equals(Lng.get(70001)))
						column.setMinWidth(100);

					else if (id.equals(Lng.get(70028)) ||
					         id.equals(Lng.get(70029)) ||
					         id.equals(Lng.get(70030)) ||
					         id.equals(Lng.get(70031)) ||
					         id.equals(Lng.get(70032)) ||
					         id.equals(Lng.get(70033)) ||
					         id.equals(Lng.get(70034)) ||
					         id.equals(Lng.get(70035)))
						column.setMinWidth(40);

					else if (id.equals(Lng.get(70037)))
						model.addFiringIdentifier(id);

			break;
		}
	}

	/** Gets editor for shown column.
	 */
	public TableCellEditor getCellEditor(TableColumn column)
	{
		// Each TableColumn overload of the lookup methods delegates this way, using the header
		// text as the identifier.
		return getCellEditor(column.getHeaderValue().toString());
	}

	/** Gets editor for shown column.
	 */
	public TableCellEditor getCellEditor(String id)
	{
		// common columns
		if (id.equals(Lng.get(50001)))
			return (new FileNameEditor(table));
		else if (id.equals(Lng.get(50002)))
			return (new CheckBoxEditor());

		// Common identifiers are checked before the version, so they map the same way in both
		// versions; identifiers that match nothing fall through to a plain TextFieldEditor.
		switch(version)
		{
			case 1: // ID3v1
					// These text columns share a 30-character cap with no minimum (minChars -1).
					// The Lng.get(60004) column takes digits only with both limits at four, so a
					// non-empty entry shorter than four characters is refused at stopCellEditing
					// and shows the Lng.get(80021) tooltip.
					if (id.equals(Lng.get(60001)) ||
					    id.equals(Lng.get(60002)) ||
					    id.equals(Lng.get(60003)) ||
					    id.equals(Lng.get(60005)))
					{
						return (new RestrictedTextFieldEditor(30));
					}
					else if (id.equals(Lng.get(60004)))
						return (new RestrictedTextFieldEditor(4, 4, Lng.get(80021), true));
					else if	(id.equals(Lng.get(60006)))
						return (new ID1TrackEditor());
					else if (id.equals(Lng.get(60007)))
					{
						// Sorting works on a copy, so GenreHandler.genres stays unchanged.
						// Example: genres {"Rock", "Blues"} become {"", "Rock", "Blues"} and sort
						// to {"", "Blues", "Rock"}, which puts the empty choice first.
						String[] sortedGenres = new String[GenreHandler.genres.length + 1];
						sortedGenres[0] = new String();
						for (int i = 0; i < GenreHandler.genres.length; i++)
							sortedGenres[i + 1] = GenreHandler.genres[i];
						Arrays.sort(sortedGenres);
						return (new ComboBoxEditor(sortedGenres));
					}
			break;

			case 2: // ID3v2
					if (id.equals(Lng.get(70001)))
						return (new ID2COMMEditor(table));
					else if (id.equals(Lng.get(70011)))
					{
						// An empty entry is inserted at index 0 of the returned list, ahead of the
						// sorted language names.
						ArrayList languages = Norm.getISO_639_2_SortedLanguages();
						languages.add(0, "");
						return (new ComboBoxEditor(languages.toArray()));
					}
					else if	(id.equals(Lng.get(70004)))
						return (new ID2GenreEditor());
					else if	(id.equals(Lng.get(70023)))
						return (new ID2TrackEditor());
					else if (id.equals(Lng.get(70016)) || id.equals(Lng.get(70027)))
						return (new RestrictedTextFieldEditor(4, 4, Lng.get(80021), true));
					else if (id.equals(Lng.get(70028)) ||
					         id.equals(Lng.get(70029)) ||
					         id.equals(Lng.get(70030)) ||
					         id.equals(Lng.get(70031)) ||
					         id.equals(Lng.get(70032)) ||
					         id.equals(Lng.get(70033)) ||
					         id.equals(Lng.get(70034)) ||
					         id.equals(Lng.get(70035)))
					{
						return (new ID2WebEditor(table));
					}
					else if (id.equals(Lng.get(70037)))
						return (new ID2APICEditor(table));
			break;
		}
		return (new TextFieldEditor());
	}

	/** Gets renderer for shown column.
	 */
	public TableCellRenderer getCellRenderer(TableColumn column)
	{
		return getCellRenderer(column.getHeaderValue().toString());
	}

	/** Gets renderer for shown column.
	 */
	public TableCellRenderer getCellRenderer(String id)
	{
		// common columns
		if (id.equals(Lng.get(50001)))
			return (new FileNameRenderer());
		else if (id.equals(Lng.get(50002)))
			return (new CheckBoxRenderer());

		// Follows the same common-then-version order as getCellEditor; TrackRenderer serves the
		// track columns of both versions, and LabelRenderer is the fallback.
		switch(version)
		{
			case 1: // ID3v1
					if (id.equals(Lng.get(60006)))
						return (new TrackRenderer());
			break;

			case 2: // ID3v2
					if (id.equals(Lng.get(70001)))
						return (new ID2COMMRenderer());
					else if (id.equals(Lng.get(70004)))
						return (new ID2GenreRenderer());
					else if (id.equals(Lng.get(70023)))
						return (new TrackRenderer());
					else if (id.equals(Lng.get(70028)) ||
					         id.equals(Lng.get(70029)) ||
					         id.equals(Lng.get(70030)) ||
					         id.equals(Lng.get(70031)) ||
					         id.equals(Lng.get(70032)) ||
					         id.equals(Lng.get(70033)) ||
					         id.equals(Lng.get(70034)) ||
					         id.equals(Lng.get(70035)))
						return (new ID2WebRenderer());
					else if (id.equals(Lng.get(70037)))
						return (new ID2APICRenderer());
			break;
		}
		return (new LabelRenderer());
	}

	/** Gets preferred column width for shown column.
	 */
	public int getPreferredWidth(TableColumn column)
	{
		return getPreferredWidth(column.getHeaderValue().toString());
	}

	/** Gets preferred column width for shown column.
	 */
	public int getPreferredWidth(String id)
	{
		// common columns
		if (id.equals(Lng.get(50001)))
			return (200);
		else if (id.equals(Lng.get(50002)))
			return (20);

		// Widths are in pixels. A version 2 column not listed here, such as Lng.get(70011), gets
		// the 150 fallback.
		switch(version)
		{
			case 1: // ID3v1
					if (id.equals(Lng.get(60004)))
						return (40);
					else if (id.equals(Lng.get(60006)))
						return (30);
					else if	(id.equals(Lng.get(60007)))
						return (75);
			break;

			case 2: // ID3v2
					if (id.equals(Lng.get(70001)))
						return (250);
					else if (id.equals(Lng.get(70004)))
						return (75);
					else if (id.equals(Lng.get(70023)))
						return (40);
					else if (id.equals(Lng.get(70016)) || id.equals(Lng.get(70027)))
					  	return (40);
					else if (id.equals(Lng.get(70037)))
						return (25);
			break;
		}

		// used for the remaining columns
		return (150);
	}

	/** Gets description for shown column.
	 */
	public String getDescription(TableColumn column)
	{
		return getDescription(column.getHeaderValue().toString());
	}

	/** Gets description for shown column.
	 */
	public String getDescription(String id)
	{
		// common columns
		if (id.equals(Lng.get(50001)))
			return (Lng.get(90007));
		else if (id.equals(Lng.get(50002)))
			return (Lng.get(90008));

		// Identifiers without a description, and any version other than 1 or 2, return this empty
		// string.
		String des = new String();

		switch(version)
		{
			case 1: // ID3v1
					if (id.equals(Lng.get(60001)))
						des = Lng.get(90009);
					else if (id.equals(Lng.get(60002)))
						des = Lng.get(90010);
					else if (id.equals(Lng.get(60003)))
						des = Lng.get(90011);
					else if (id.equals(Lng.get(60004)))
						des = Lng.get(90012);
					else if (id.equals(Lng.get(60005)))
						des = Lng.get(90013);
					else if (id.equals(Lng.get(60006)))
						des = Lng.get(90014);
					else if (id.equals(Lng.get(60007)))
						des = Lng.get(90015);
			break;

			case 2: // ID3v2
					if (id.equals(Lng.get(70001)))
						des = Lng.get(90016);
					else if (id.equals(Lng.get(70002)))
						des = Lng.get(90017);
					else if (id.equals(Lng.get(70003)))
						des = Lng.get(90018);
					else if (id.equals(Lng.get(70004)))
						des = Lng.get(90019);
					else if (id.equals(Lng.get(70005)))
						des = Lng.get(90020);
					else if (id.equals(Lng.get(70006)))
						des = Lng.get(90021);
					else if (id.equals(Lng.get(70007)))
						des = Lng.get(90022);
					else if (id.equals(Lng.get(70008)))
						des = Lng.get(90023);
					else if (id.equals(Lng.get(70009)))
						des = Lng.get(90024);
					else if (id.equals(Lng.get(70010)))
						des = Lng.get(90025);
					else if (id.equals(Lng.get(70011)))
						des = Lng.get(90026);
					else if (id.equals(Lng.get(70012)))
						des = Lng.get(90027);
					else if (id.equals(Lng.get(70013)))
						des = Lng.get(90028);
					else if (id.equals(Lng.get(70014)))
						des = Lng.get(90029);
					else if (id.equals(Lng.get(70015)))
						des = Lng.get(90030);
					else if (id.equals(Lng.get(70016)))
						des = Lng.get(90031);
					else if (id.equals(Lng.get(70017)))
						des = Lng.get(90032);
					else if (id.equals(Lng.get(70018)))
						des = Lng.get(90033);
					else if (id.equals(Lng.get(70019)))
						des = Lng.get(90034);
					else if (id.equals(Lng.get(70020)))
						des = Lng.get(90035);
					else if (id.equals(Lng.get(70021)))
						des = Lng.get(90036);
					else if (id.equals(Lng.get(70022)))
						des = Lng.get(90037);
					else if (id.equals(Lng.get(70023)))
						des = Lng.get(90038);
					else if (id.equals(Lng.get(70024)))
						des = Lng.get(90039);
					else if (id.equals(Lng.get(70025)))
						des = Lng.get(90040);
					else if (id.equals(Lng.get(70026)))
						des = Lng.get(90041);
					else if (id.equals(Lng.get(70036)))
						des = Lng.get(90051);
					else if (id.equals(Lng.get(70027)))
						des = Lng.get(90042);
					else if (id.equals(Lng.get(70028)))
						des = Lng.get(90043);
					else if (id.equals(Lng.get(70029)))
						des = Lng.get(90044);
					else if (id.equals(Lng.get(70030)))
						des = Lng.get(90045);
					else if (id.equals(Lng.get(70031)))
						des = Lng.get(90046);
					else if (id.equals(Lng.get(70032)))
						des = Lng.get(90047);
					else if (id.equals(Lng.get(70033)))
						des = Lng.get(90048);
					else if (id.equals(Lng.get(70034)))
						des = Lng.get(90049);
					else if (id.equals(Lng.get(70035)))
						des = Lng.get(90050);
					else if (id.equals(Lng.get(70037)))
						des = Lng.get(90052);
			break;
		}

		return (des);
	}

	/**
	 * A new instance is created for each column by setColumnHeaderRenderer, and every call
	 * rebuilds the panel from scratch.
	 */
	class SortedColumnHeaderRenderer extends JPanel implements TableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			// The same panel is returned on every paint, so the previous labels and arrow must be
			// cleared first.
			removeAll();

			// render the exploded column name
			StringTokenizer st = new StringTokenizer((String)value, "\r\n");
			// Each CR- or LF-separated piece of the header text becomes one centered label in a
			// one-column grid with as many rows as pieces; for example, a header containing one
			// line break gives two rows.
			JPanel labelPanel = new JPanel();
			labelPanel.setLayout(new GridLayout(st.countTokens(), 1));
			while (st.hasMoreElements())
			{
				JLabel label = new JLabel((String)st.nextElement(), SwingConstants.CENTER);
				// Labels take the header background, foreground and font from the look and feel.
				LookAndFeel.installColorsAndFont(label, "TableHeader.background", "TableHeader.foreground", "TableHeader.font");
				labelPanel.add(label);
			}
			setLayout(new BorderLayout());
			add(labelPanel, BorderLayout.CENTER);

			String columnName = table.getColumnName(column);

			// Sort state is read from the enclosing pane's model field rather than from the table
			// argument.
			if (model.isColumnSortable(columnName))
			{
				// The arrow points south when the model's last direction for this column is true
				// and north otherwise, and it sits west of the labels.
				BasicArrowButton bab = new BasicArrowButton(model.getLastSortDirection(columnName) ? SwingConstants.SOUTH : SwingConstants.NORTH);
				bab.setBorder(new EmptyBorder(1, 1, 1, 1));
				add(bab, BorderLayout.WEST);
			}
			LookAndFeel.installBorder(this, "TableHeader.cellBorder");
			setToolTipText(columnName);

			return (this);
		}
	}
}
