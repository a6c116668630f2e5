/*
 * A panel that shows one entry at a time from three index-aligned string vectors, des, comm and
 * lng: a count label, a delete icon, a read-only field with the shown comm text, and edit and
 * choose icons. A press on the choose icon opens a popup list of des entries below or above the
 * panel. Picking a row there shows that entry, and the top row opens a modal EditorDialog that
 * adds a new entry. sortComments keeps the vectors ordered by des, and showedCommIndex follows the
 * shown entry through sorts, removals and dialogs, with -1 meaning none. Registered
 * MultiframeListeners are told of selection and data changes.
 */
package mvp.att.table.components;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.EventListenerList;

import mvp.att.Lng;
import mvp.att.table.TableColors;
import mvp.util.Norm;

public class Multiframe extends JPanel {

    /**
     * Holds listeners only under the MultiframeListener.class key, which getMultiframeListeners
     * reads back.
     */
    protected EventListenerList listenerList = new EventListenerList();
    /**
     * Index into des, comm and lng of the entry in commentField, or -1 when none is shown or a new
     * entry is being created in the dialog.
     */
    protected int showedCommIndex = -1;
    /**
     * Number of popup rows, top row included, shown before the list scrolls.
     */
    protected int maximumRowCount = 8;

    /**
     * All three always have equal size, and entry i is the triple at index i. setCommentsData
     * stores the caller's vectors and later calls change them in place until a sort replaces them
     * with new ones.
     */
    protected Vector des, comm, lng;
    /**
     * When set, delete, new entries and saving are blocked, but the popup and the editor, with
     * disabled fields, still open.
     */
    protected boolean readOnly;

    protected JLabel countLabel;
    protected JLabel deleteLabel;
    protected JTextField commentField;
    protected JLabel editLabel;
    protected JLabel chooseLabel;

    protected Popup popup;
    /**
     * Non-null exactly while the popup is open, so it doubles as the open flag that the global
     * handler toggles on.
     */
    protected PopupContents popupContents;
    protected GlobalMouseClickHandler globalMouseClickHandler = new GlobalMouseClickHandler();

    public Multiframe() {
	this(new Vector(), new Vector(), new Vector());
    }

    public Multiframe(Vector des, Vector comm, Vector lng) {
	super.setOpaque(true);

	deleteLabel = new JLabel();
	deleteLabel.setOpaque(true);
	deleteLabel.setIcon(new ImageIcon(getClass().getResource(
	                                                         "/mvp/img/comm_delete.gif")));
	deleteLabel.addMouseListener(new MouseAdapter() {
	    @Override
	    public void mousePressed(MouseEvent e) {
		deleteLabel.setIcon(new ImageIcon(getClass().getResource(
		                                                         "/mvp/img/comm_delete_pressed.gif")));
	    }

	    @Override
	    public void mouseReleased(MouseEvent e) {
		deleteLabel.setIcon(new ImageIcon(getClass().getResource(
		                                                         "/mvp/img/comm_delete.gif")));
		// Delete acts only while an entry is shown and editing is allowed, and listeners hear of
		// the change after the removal.
		if (showedCommIndex >= 0 && !readOnly) {
		    removeComment(showedCommIndex);
		    fireMultiframeDataChanged();
		}
	    }
	});

	editLabel = new JLabel();
	editLabel.setOpaque(true);
	editLabel.setIcon(new ImageIcon(getClass().getResource(
	                                                       "/mvp/img/comm_edit.gif")));
	editLabel.addMouseListener(new MouseAdapter() {
	    @Override
	    public void mousePressed(MouseEvent e) {
		editLabel.setIcon(new ImageIcon(getClass().getResource(
		                                                       "/mvp/img/comm_edit_pressed.gif")));
	    }

	    @Override
	    public void mouseReleased(MouseEvent e) {
		editLabel.setIcon(new ImageIcon(getClass().getResource(
		                                                       "/mvp/img/comm_edit.gif")));
		// The editor opens in read-only mode too, and the dialog then disables its fields and OK
		// button.
		if (showedCommIndex >= 0)
		    editComment();
	    }
	});

	chooseLabel = new JLabel();
	chooseLabel.setOpaque(true);
	chooseLabel.setIcon(new ImageIcon(getClass().getResource(
	                                                         "/mvp/img/comm_choose.gif")));
	// Only the icon is swapped here, because opening and closing the popup is done by
	// GlobalMouseClickHandler, which sees the same press at toolkit level.
	chooseLabel.addMouseListener(new MouseAdapter() {
	    @Override
	    public void mousePressed(MouseEvent e) {
		chooseLabel.setIcon(new ImageIcon(getClass().getResource(
		                                                         "/mvp/img/comm_choose_pressed.gif")));
	    }

	    @Override
	    public void mouseReleased(MouseEvent e) {
		chooseLabel.setIcon(new ImageIcon(getClass().getResource(
		                                                         "/mvp/img/comm_choose.gif")));
	    }
	});

	commentField = new JTextField();
	commentField.setEditable(false);
	commentField.setPreferredSize(new Dimension(125, 15));
	commentField.setBorder(null);

	countLabel = new JLabel();
	countLabel.setFont(commentField.getFont());
	countLabel.setOpaque(true);
	countLabel.setBorder(new EmptyBorder(0, 4, 0, 0));

	JPanel westPanel = new JPanel();
	// Zero rows with two columns lets the grid grow by rows while keeping the two labels side by
	// side at equal width.
	westPanel.setLayout(new GridLayout(0, 2));
	westPanel.add(countLabel);
	westPanel.add(deleteLabel);

	JPanel eastPanel = new JPanel();
	eastPanel.setLayout(new GridLayout(0, 2));
	eastPanel.add(editLabel);
	eastPanel.add(chooseLabel);

	super.setLayout(new BorderLayout());
	super.add(westPanel, "West");
	super.add(commentField, "Center");
	super.add(eastPanel, "East");

	// Validates and cleans the initial data. With the no-argument constructor this just clears the
	// field and count.
	setCommentsData(des, comm, lng);
    }

    /**
     * The global listener is registered only while the component is displayable, so the toolkit
     * does not keep a discarded component; it is added again when the component is shown again.
     */
    @Override
    public void addNotify() {
	super.addNotify();
	// listen for mouse click anywhere on screen,
	// e.g. to test whether multiframe button has been pressed
	Toolkit.getDefaultToolkit().addAWTEventListener(
	                                                globalMouseClickHandler,
	                                                AWTEvent.MOUSE_EVENT_MASK);
    }

    /**
     * An open popup is closed too, since no press can close it once the listener is gone.
     */
    @Override
    public void removeNotify() {
	Toolkit.getDefaultToolkit().removeAWTEventListener(globalMouseClickHandler);
	hidePopup();
	super.removeNotify();
    }

    public void setReadOnly(boolean value) {
	this.readOnly = value;
    }

    public boolean isReadOnly() {
	return this.readOnly;
    }

    public void setCommentsData(Vector des, Vector comm, Vector lng) {
	// Precondition: equal sizes, checked before anything is changed, or IllegalArgumentException.
	if (des.size() != comm.size() || des.size() != lng.size()
	    || lng.size() != comm.size()) {
	    throw new IllegalArgumentException();
	}

	// Cleans the given vectors in place: comm is trimmed, entries whose comm becomes empty are
	// removed from all three, and des and lng of kept entries are trimmed. The i-- revisits the
	// index an entry shifted into. Example: comm [" a", "  ", "b"] ends as ["a", "b"], and des and
	// lng lose their index 1 too. Elements must be Strings, and a null element throws
	// NullPointerException at trim.
	for (int i = 0; i < des.size(); i++) {
	    comm.setElementAt(((String) comm.get(i)).trim(), i);
	    if (((String) comm.get(i)).length() == 0) {
		des.removeElementAt(i);
		comm.removeElementAt(i);
		lng.removeElementAt(i);
		i--;
	    } else {
		des.setElementAt(((String) des.get(i)).trim(), i);
		lng.setElementAt(((String) lng.get(i)).trim(), i);
	    }
	}

	this.des = des;
	this.comm = comm;
	this.lng = lng;

	if (des.size() > 0) {
	    // Sorting first makes showComment(0) show the first entry in des order. Whatever
	    // sortComments remaps from the old showedCommIndex is overwritten right after.
	    sortComments();
	    showComment(0);
	    countLabel.setText(new Integer(des.size()).toString());
	} else {
	    commentField.setText("");
	    countLabel.setText("");
	    showedCommIndex = -1;
	}

    }

    public Vector getCommentsData() {
	// Returns a new Vector of shallow clones in the order des, comm, lng, so callers can change
	// the vectors but share their strings.
	Vector data = new Vector();
	data.add(des.clone());
	data.add(comm.clone());
	data.add(lng.clone());
	return data;
    }

    public void addComment(String des, String comm, String lng) {
	// A blank comm is dropped without notice. des is trimmed, and lng is stored as given.
	comm = comm.trim();
	if (comm.length() == 0)
	    return;

	this.des.add(des.trim());
	this.comm.add(comm);
	this.lng.add(lng);

	countLabel.setText(new Integer(this.des.size()).toString());
	// The new entry is shown at its end index before sorting so that sortComments can remap
	// showedCommIndex to where it lands. Example: des ["b", "d"] plus "c" shows index 2, and the
	// sort puts "c" at 1, so showedCommIndex becomes 1.
	showComment(this.des.size() - 1);
	sortComments();
    }

    public void removeComment(int index) {
	// No bounds check is made, and an invalid index throws from Vector before anything changes.
	// Example: with three entries, removing index 2 shows index 1, and removing the only entry
	// clears the field.
	des.removeElementAt(index);
	comm.removeElementAt(index);
	lng.removeElementAt(index);
	countLabel.setText(new Integer(des.size()).toString());

	// After removal, the entry that moved into index is shown, or the previous one if the last
	// entry was removed. With none left the count is cleared, as setCommentsData leaves it.
	if (index < des.size()) {
	    showComment(index);
	} else if ((index - 1) >= 0) {
	    showComment(index - 1);
	} else {
	    commentField.setText("");
	    countLabel.setText("");
	    showedCommIndex = -1;
	}
    }

    public void showComment(int index) {
	// index must be valid for comm. No listener is notified here.
	commentField.setText(comm.get(index).toString());
	// Puts the caret at the start so the beginning of a long comment is visible in the narrow
	// field.
	commentField.setCaretPosition(0);
	showedCommIndex = index;
    }

    public int getShowedComment() {
	return showedCommIndex;
    }

    public int getCommentCount() {
	return des.size();
    }

    public void setMaximumRowCount(int rows) {
	// Example: 0 or any negative value resets the count to 8.
	if (rows < 1)
	    rows = 8;
	maximumRowCount = rows;
    }

    public int getMaximumRowCount() {
	return maximumRowCount;
    }

    // does not apply to the popup components
    public void setComponentsForeground(Color fg) {
	// Each label is opaque, so each must get the color itself for it to show.
	super.setForeground(fg);
	countLabel.setForeground(fg);
	deleteLabel.setForeground(fg);
	commentField.setForeground(fg);
	editLabel.setForeground(fg);
	chooseLabel.setForeground(fg);
    }

    // does not apply to the popup components
    public void setComponentsBackground(Color bg) {
	super.setBackground(bg);
	countLabel.setBackground(bg);
	deleteLabel.setBackground(bg);
	commentField.setBackground(bg);
	editLabel.setBackground(bg);
	chooseLabel.setBackground(bg);
    }

    protected void showPopup() {
	// Contents are rebuilt on each opening, so the list reflects the current des entries and their
	// order.
	popupContents = new PopupContents();

	int x = getLocationOnScreen().x;
	int y = getLocationOnScreen().y;
	int width = getSize().width;
	// The height comes from the contents, sized to at most maximumRowCount rows, while the width
	// matches this panel.
	int height = popupContents.getPreferredSize().height;

	Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit()
	                                         .getScreenSize());
	int downOverflow = 0;
	int upOverflow = 0;

	// place the popup below, above, or on the side where it overflows less
	if ((downOverflow = (y + getSize().height + height) - screen.height) <= 0) {
	    y += getSize().height;
	} else if ((upOverflow = height - y) > 0) {
	    if (downOverflow <= upOverflow) {
		y += getSize().height;
		height -= downOverflow;
	    } else {
		y = y - height + upOverflow;
		height -= upOverflow;
	    }
	} else {
	    y -= height;
	}

	int rightOverflow;
	// The popup is clamped to the screen width, shifted left when it runs past the right edge, or
	// moved to 0 when the panel starts left of the screen.
	if (width > screen.width) {
	    x = 0;
	    width = screen.width;
	} else if ((rightOverflow = (x + width) - screen.width) > 0) {
	    x -= rightOverflow;
	} else if (x < 0) {
	    x = 0;
	}

	// A shortened height here makes the scroll pane show a scrollbar instead of running off
	// screen.
	popupContents.setPreferredSize(new Dimension(width, height));
	PopupFactory factory = PopupFactory.getSharedInstance();
	// A new Popup is taken from the factory on each opening at the computed screen position.
	popup = factory.getPopup(Multiframe.this, popupContents, x, y);
	popup.show();
    }

    protected void hidePopup() {
	if (((popupContents != null) & (popup != null))) {
	    popup.hide();
	    // Clearing popupContents lets the next press on chooseLabel open the popup again.
	    popupContents = null;
	}
    }

    protected void createNewComment() {
	// With -1 the dialog starts blank and its OK button goes through addComment. The field shows a
	// placeholder text while the dialog is open.
	showedCommIndex = -1;
	commentField.setText(Lng.get(80004));
	// setVisible blocks here until the modal dialog is closed.
	new EditorDialog(Lng.get(80004)).setVisible(true);
    }

    protected void editComment() {
	// In read-only mode the title gets an extra parenthesised note.
	new EditorDialog(Lng.get(80005)
					 + (readOnly ? (" (" + Lng.get(120014) + ") ") : ""))
	.setVisible(true);
    }

    /**
     * Rebuilds the three vectors by insertion, keeping them aligned at each index and ordered by
     * description ignoring case. Empty descriptions go to the end. Each entry is inserted before
     * the first greater description, so equal descriptions keep their prior order.
     * showedCommIndex is remapped to wherever the shown entry lands.
     */
    protected void sortComments() {
	if (des.size() <= 1)
	    return;

	Vector des = new Vector();
	Vector comm = new Vector();
	Vector lng = new Vector();
	String moveIt, ukladam;
	int newShowedCommIndex = -1;

	for (int i = 0; i < this.des.size(); i++) {
	    moveIt = this.des.get(i).toString();
	    // New entries go after the ones already placed unless the loop below finds a spot, and an
	    // empty description never enters the loop.
	    int index = des.size(); // by default insert at the end
	    if (moveIt.length() > 0) { // ukladany comment obsahuje znaky, tak
									// ho porovnavam
		for (int pos = 0; pos < des.size(); pos++) {
		    ukladam = des.get(pos).toString();

		    // insert before the first empty or greater description,
		    // keeping track of where the shown comment ends up
		    if ((ukladam.length() == 0)
			|| (moveIt.compareToIgnoreCase(ukladam) < 0)) {
			// Entries after the shown one are placed once the shown one already has its new spot,
			// so inserting at or before that spot pushes it one place right. Example: new list [a,
			// c] with c shown at 1, and b inserted at 1, moves the shown index to 2.
			if (i > showedCommIndex && pos <= newShowedCommIndex) {
			    newShowedCommIndex++;
			}

			if (i == showedCommIndex) {
			    newShowedCommIndex = pos;
			}
			index = pos;
			break;
		    }
		}
	    }
	    // Appending never shifts the shown entry, and only the shown entry itself can land at the
	    // end here.
	    if (index == des.size()) {
		if (i == showedCommIndex) {
		    newShowedCommIndex = index;
		}
	    }

	    des.insertElementAt(this.des.get(i), index);
	    comm.insertElementAt(this.comm.get(i), index);
	    lng.insertElementAt(this.lng.get(i), index);
	}

	showedCommIndex = newShowedCommIndex;

	// The sorted vectors replace the fields, so the panel no longer refers to the vectors it held
	// before.
	this.des = des;
	this.comm = comm;
	this.lng = lng;
    }

    // MULTIFRAME LISTENER SUPPORT

    public void addMultiframeListener(MultiframeListener ml) {
	// EventListenerList does not reject duplicates, so a listener added twice is called twice.
	listenerList.add(MultiframeListener.class, ml);
    }

    public void removeMultiframeListener(MultiframeListener ml) {
	listenerList.remove(MultiframeListener.class, ml);
    }

    protected MultiframeListener[] getMultiframeListeners() {
	// getListeners returns a new array, so listeners added or removed while an event is being
	// dispatched do not affect that dispatch.
	EventListener[] el = listenerList
	                                 .getListeners(MultiframeListener.class);

	MultiframeListener[] ml = new MultiframeListener[el.length];
	for (int i = 0; i < el.length; i++) {
	    ml[i] = (MultiframeListener) el[i];
	}

	return ml;
    }

    protected void fireMultiframeSelectionChanged(int index) {
	MultiframeListener[] ml = getMultiframeListeners();
	for (int i = 0; i < ml.length; i++) {
	    // index is a position in the current sorted vectors.
	    ml[i].multiframeSelectionChanged(index);
	}
    }

    protected void fireMultiframeDataChanged() {
	MultiframeListener[] ml = getMultiframeListeners();
	for (int i = 0; i < ml.length; i++) {
	    ml[i].multiframeDataChanged();
	}
    }

    // multiframe utility inner classes

    class GlobalMouseClickHandler implements AWTEventListener {

	/**
	 * Receives mouse events from the whole application, not just this panel. A press on
	 * chooseLabel toggles the popup, and any other press closes it unless it falls inside the
	 * popup. With several panels, a press on one panel's chooseLabel closes any other panel's open
	 * popup.
	 */
	public void eventDispatched(AWTEvent event) {
	    MouseEvent me = (MouseEvent) event;
	    if (me.getID() == MouseEvent.MOUSE_PRESSED) {
		if (me.getSource().equals(chooseLabel)) {
		    if (popupContents == null) {
			showPopup();
		    } else {
			hidePopup();
		    }
		} else if (popupContents != null) {
		    try {
			// isAncestorOf covers the list and scrollbars inside the scroll pane, so presses there
			// keep the popup open until the list's mouseReleased acts.
			if (!popupContents.isAncestorOf((Component) me
			                                               .getSource())) {
			    hidePopup();
			}
		    } catch (ClassCastException cce) {
			// source is not a component
		    }
		}
	    }
	}
    }

    /**
     * Scroll pane with a top row for adding an entry, then one row per des entry, so row r above 0
     * stands for entry r-1.
     */
    class PopupContents extends JScrollPane {

	protected JList list;

	protected PopupContents() {
	    super.setBorder(new LineBorder(Color.BLACK));

	    Vector listData = new Vector();

	    listData.add(Lng.get(80003));

	    for (int i = 0; i < des.size(); i++) {
		listData.add(des.get(i));
	    }

	    list = new JList(listData);
	    list.setCellRenderer(new MyListCellRenderer());

	    list.addMouseMotionListener(new MouseMotionAdapter() {
		@Override
		public void mouseMoved(MouseEvent e) {
		    // Selection follows the pointer so the renderer highlights the row under it.
		    list.setSelectedIndex(list.locationToIndex(e.getPoint()));
		}
	    });

	    list.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseReleased(MouseEvent e) {
		    // Example: a release on row 3 shows entry 2 and tells listeners 2. A release on row 0
		    // starts a new entry unless the panel is read-only.
		    hidePopup();
		    int index = list.locationToIndex(e.getPoint());
		    if (--index >= 0) {
			showComment(index);
			fireMultiframeSelectionChanged(index);
		    } else if (!readOnly) {
			createNewComment();
		    }
		}
	    });

	    // Bounds cover rows 0 to min(row count, maximumRowCount) - 1. Example: with
	    // maximumRowCount 8, twenty entries give 21 rows and 8 of them visible, while three
	    // entries give all 4 rows.
	    Rectangle rect = list
	                         .getCellBounds(
	                                        0,
	                                        (listData.size() > maximumRowCount - 1 ? maximumRowCount - 1
	                                                                               : listData.size() - 1));

	    list.setPreferredSize(new Dimension(rect.width, list
	                                                       .getPreferredSize().height));
	    // Two extra pixels leave room for the one-pixel LineBorder at the top and bottom.
	    rect.height += 2;
	    super.setPreferredSize(rect.getSize());

	    super.setViewportView(list);
	}

	class MyListCellRenderer implements ListCellRenderer {

	    public Component getListCellRendererComponent(JList list,
	                                                  Object value, int index, boolean isSelected,
	                                                  boolean cellHasFocus) {

		// Each call builds a new label, so settings from one row never carry over to another.
		JLabel label = new JLabel(value.toString());
		label.setBorder(new EmptyBorder(0, 2, 0, 2));
		label.setOpaque(true);

		if (index == 0) { // touto podmienkou
						  // idem tvarit popup nad
						  // prvym popisom zoznamu
		    label.setHorizontalAlignment(JLabel.CENTER);
		    label.setToolTipText(Lng.get(80016));
		    label.setForeground(list.getForeground());
		    label.setBackground(TableColors.EXTRA_ROW_CELL_BG);
		    // In read-only mode the top row shows no text, and otherwise its selected state wraps
		    // the text in angle brackets.
		    if (readOnly) {
			label.setText(null);
		    }
		    if (isSelected && !readOnly) {
			StringBuffer sb = new StringBuffer();
			sb.append("< ").append(label.getText()).append(" >");
			label.setText(sb.toString());
		    }
		} else {
		    // An empty description is shown as a placeholder text in plain style so it is not
		    // mistaken for real text.
		    if (value.toString().length() == 0) {
			label.setText(Lng.get(80017));
			Font font = label.getFont();
			label.setFont(new Font(font.getName(), Font.PLAIN, font
			                                                       .getSize()));
		    }

		    if (isSelected) {
			label.setForeground(list.getSelectionForeground());
			label.setBackground(list.getSelectionBackground());
		    } else {
			label.setForeground(list.getForeground());
			// Row showedCommIndex + 1 is the entry now in commentField, marked with its own
			// background when the pointer is not on it.
			if (index == showedCommIndex + 1) {
			    label.setBackground(TableColors.EXTRA_ROW_CELL_FOCUSED_BG);
			} else {
			    label.setBackground(list.getBackground());
			}
		    }

		    String language = new String();
		    try {
			// The tooltip names the language of entry index - 1. A code Norm rejects falls back to
			// a fixed Lng text.
			language = Norm.getISO_639_2_Language((String) lng.get(
			                                                        index - 1));
		    } catch (IllegalArgumentException iae) {
			language = Lng.get(80018);
		    }
		    label.setToolTipText(Lng.get(80019) + " " + language);
		}

		return label;
	    }
	}

    }

    /**
     * Modal editor over the frame stored under the UIManager key "ATTFrame". It is filled from the
     * shown entry, or left blank when showedCommIndex is -1, and on OK it writes back through des,
     * comm, lng or addComment.
     */
    class EditorDialog extends JDialog {

	protected JTextField descriptionField;
	protected JComboBox languageCombo;
	protected JTextArea commentArea;

	protected EditorDialog(String title) {
	    super((Frame) UIManager.get("ATTFrame"), true);
	    setTitle(title);
	    setResizable(false);
	    // The close box disposes the dialog as Cancel does, instead of only hiding it.
	    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

	    descriptionField = new JTextField((showedCommIndex > -1 ? des
	                                                                  .get(showedCommIndex).toString() : ""));
	    descriptionField.setEditable(!readOnly);
	    descriptionField.setBackground(UIManager
	                                           .getColor("TextArea.background"));
	    descriptionField.setBorder(null);

	    descriptionField.setToolTipText(Lng.get(80006));
	    descriptionField.setPreferredSize(new Dimension(300,
	                                                    descriptionField.getPreferredSize().height));

	    // create description panel for center
	    JPanel descriptionPanel = new JPanel();
	    descriptionPanel.add(descriptionField);
	    descriptionPanel.setBorder(new TitledBorder(Lng.get(80007)));

	    languageCombo = new JComboBox(getISO_639_2_SortedLanguages());
	    languageCombo.setBorder(new TitledBorder(Lng.get(80008)));
	    languageCombo.setToolTipText(Lng.get(80009));
	    languageCombo.setPreferredSize(new Dimension(200, languageCombo
	                                                          .getPreferredSize().height));

	    // Item 0 of the combo is the unspecified language. An unknown stored code selects it, and
	    // a new entry keeps it as the combo's default first item.
	    if (showedCommIndex > -1) {
		try {
		    languageCombo
		                 .setSelectedItem(Norm
		                                              .getISO_639_2_Language(lng
		                                                                           .get(showedCommIndex)
		                                                                           .toString()));
		} catch (IllegalArgumentException iae) {
		    // nezname si jazyk znenia
		    languageCombo.setSelectedIndex(0);
		}
	    }

	    commentArea = new JTextArea((showedCommIndex > -1 ? comm
	                                                         .get(showedCommIndex).toString() : ""));
	    commentArea.setEditable(!readOnly);
	    commentArea.setLineWrap(true);
	    commentArea.setWrapStyleWord(true);

	    JScrollPane commentScrollPane = new JScrollPane(commentArea);
	    commentScrollPane.setPreferredSize(new Dimension(200, 100));
	    commentScrollPane.setBorder(new TitledBorder(Lng.get(80010)));

	    JPanel centerPanel = new JPanel();
	    centerPanel.setLayout(new GridBagLayout());
	    GridBagConstraints gbc = new GridBagConstraints();
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.insets = new Insets(1, 2, 1, 2); // top,left,bottom,right

	    // Row 0 holds the description and language side by side, and row 1 holds the comment area
	    // spanning both columns.
	    gbc.gridx = 0;
	    centerPanel.add(descriptionPanel, gbc);

	    gbc.gridx = 1;
	    centerPanel.add(languageCombo, gbc);

	    gbc.gridx = 0;
	    gbc.gridy = 1;
	    gbc.gridwidth = 2;
	    centerPanel.add(commentScrollPane, gbc);

	    addWindowListener(new WindowAdapter() {
		@Override
		public void windowClosing(WindowEvent e) {
		    // Runs only for the close box, not for dispose(). A new entry that was never saved
		    // replaces the placeholder with the first entry, or with nothing.
		    if (showedCommIndex < 0) { // dialog closed and I'm
									   // displaying new comment
			if (getCommentCount() > 0) {
			    showComment(0);
			    fireMultiframeSelectionChanged(0);
			} else {
			    commentField.setText("");
			}
		    }
		}
	    });

	    // create cancel button
	    JButton cancelButton = new JButton(Lng.get(10006));
	    cancelButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    dispose();
		    if (showedCommIndex < 0) { // cancel was clicked and I'm
										   // displaying new comment
			if (getCommentCount() > 0) {
			    showComment(0);
			    fireMultiframeSelectionChanged(0);
			} else {
			    commentField.setText("");
			}
		    }
		}
	    });

	    // create ok button
	    JButton okButton = new JButton(Lng.get(10005));
	    // Saving is blocked in read-only mode, while Cancel still closes the dialog.
	    okButton.setEnabled(!readOnly);
	    okButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // Trimmed text is written back so the empty check, the duplicate check and the stored
		    // values all use it.
		    descriptionField.setText(descriptionField.getText().trim());
		    commentArea.setText(commentArea.getText().trim());

		    if (commentArea.getText().length() == 0) {
			JOptionPane.showMessageDialog((Frame) UIManager
			                                               .get("ATTFrame"),
			                              Lng.get(80011), Lng.get(80012),
			                              JOptionPane.INFORMATION_MESSAGE);
			return;
		    }

		    if (checkDataDuplicity()) {
			String lngCode = "";

			try {
			    // Only the first code of the selected language is stored. A language Norm rejects,
			    // such as the unspecified item, leaves the code empty.
			    String[] lngCodes = Norm
			                            .getISO_639_2_LanguageCodes(languageCombo
			                                                                     .getSelectedItem()
			                                                                     .toString());
			    if (lngCodes.length >= 0) {
				lngCode = lngCodes[0]; // kedze iba ten prvy je treba
			    }
			} catch (IllegalArgumentException iae) {
			    // no code for the selected language, keep the empty code
			}

			if (showedCommIndex >= 0) {
			    des.setElementAt(descriptionField.getText(),
			                     showedCommIndex);
			    comm.setElementAt(commentArea.getText(), showedCommIndex);
			    lng.setElementAt(lngCode, showedCommIndex);
			    // Showing the edited index before sortComments lets the sort move showedCommIndex
			    // to the entry's new place.
			    showComment(showedCommIndex);
			    sortComments();
			} else { // creating new comment
			    addComment(descriptionField.getText(), commentArea
			                                                      .getText(), lngCode);
			}

			// Listeners are called only after the data is stored, sorted and the dialog is gone.
			dispose();

			fireMultiframeDataChanged();

		    } else {
			JOptionPane
			           .showMessageDialog((Frame) UIManager
			                                               .get("ATTFrame"),
			                              Lng.get(80013), Lng.get(80014),
			                              JOptionPane.INFORMATION_MESSAGE);
		    }
		}
	    });

	    JPanel buttonPanel = new JPanel();
	    buttonPanel.add(cancelButton);
	    buttonPanel.add(okButton);

	    Container pane = getContentPane();
	    pane.setLayout(new BorderLayout());
	    pane.add(centerPanel, "Center");
	    pane.add(buttonPanel, "South");

	    pack();

	    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    // Centres the packed dialog on the screen.
	    setLocation((screenSize.width - getWidth()) / 2,
	                (screenSize.height - getHeight()) / 2);
	    // Enter in the dialog triggers OK.
	    getRootPane().setDefaultButton(okButton);
	}

	private boolean checkDataDuplicity() { // predstavuje kontrolu toho, ci
											// sa nedublujem popisom a jazykom

	    // collect indexes of all other comments with the same description
	    Vector equivalentDescriptions = new Vector();
	    // Equality is case-sensitive and skips the entry being edited, while sorting ignores case,
	    // so "Note" and "note" with the same language are both accepted.
	    for (int i = 0; i < des.size(); i++) {
		if (showedCommIndex != i) {
		    if (des.get(i).equals(descriptionField.getText())) {
			equivalentDescriptions.add(new Integer(i));
		    }
		}
	    }

	    String lngCode, language;
	    int index;
	    for (int i = 0; i < equivalentDescriptions.size(); i++) {
		index = ((Integer) equivalentDescriptions.get(i)).intValue();
		lngCode = lng.get(index).toString();
		language = "";
		try {
		    language = Norm.getISO_639_2_Language(lngCode);
		} catch (IllegalArgumentException iae) {
		    // comment with the same description has an undefined
		    // language, which collides with the unspecified language
		    if (languageCombo.getSelectedIndex() == 0)
			return false;
		}

		// A clash is an entry with the same description whose language name equals the selected
		// item.
		if (languageCombo.getSelectedItem().toString().equals(language))
		    return false;
	    }

	    // true means no other entry has the same description and language.
	    return true;
	}

	public Object[] getISO_639_2_SortedLanguages() {

	    ArrayList list = Norm.getISO_639_2_SortedLanguages();
	    // This item sits at index 0, which is why index 0 means an unspecified language in the
	    // rest of the dialog.
	    list.add(0, Lng.get(80015)); // adding item for unspecified language
	    return list.toArray();
	}
    }
}
