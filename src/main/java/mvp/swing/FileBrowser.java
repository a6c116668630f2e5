/*
 * A Swing panel for browsing folders in a tree on top and picking files from a list below, which
 * hands the chosen files and the append checkbox state to every registered FileBrowserListener.
 * refreshTree puts the file system roots under a hidden root node. refreshNode fills a folder node
 * with its subfolders, and gives a placeholder child to each subfolder that itself holds folders,
 * so it shows an expand handle. Selecting a node rebuilds its File with getFileFromNode and fills
 * the list with refreshList, either synchronously or, with the sub-folder box ticked, on a daemon
 * thread behind a progress dialog. The refreshingNode flag keeps the listeners out while
 * refreshNode edits and reselects nodes.
 */
package mvp.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import mvp.att.ATTProgressBar;
import mvp.att.Lng;

public class FileBrowser extends JPanel {
    /**
     * Label of the hidden root; getFileFromNode starts at path element 1, so this name never
     * becomes part of a file path.
     */
    protected final String ROOT_NAME = "root";
    protected Frame owner;
    /**
     * File endings that listFiles accepts, compared case-insensitively with the end of each path;
     * an empty array accepts every file.
     */
    protected String[] suffixes;
    /**
     * Folder whose files the list shows; null until a node is selected, and refreshList returns at
     * once for null.
     */
    protected File selectedDirectory;
    protected EventListenerList listenerList = new EventListenerList();
    /**
     * True while refreshNode rebuilds a node, so the will-expand and selection listeners ignore
     * the events that refreshNode's own expand causes instead of starting another rebuild.
     */
    protected boolean refreshingNode = false;
    protected JSplitPane split;
    protected JTree tree;
    protected JList list;
    /**
     * With autoloadBox ticked each list refill selects all entries and calls filesSelected;
     * scanSubBox makes refreshList walk sub-folders; appendBox's state is passed on to the
     * listeners.
     */
    protected JCheckBox autoloadBox, scanSubBox, appendBox;
    
    /**
     * Creates the browser.
     */
    public FileBrowser(Frame owner) {
	// An empty suffix array makes listFiles accept every file.
	this(owner, new String[0]);
    }

    /**
     * Creates the browser.
     */
    public FileBrowser(Frame owner, String[] suffixes) {
	super();

	this.owner = owner;
	this.suffixes = suffixes;

	tree = new JTree();
	// Must follow the JTree creation, since refreshTree sets the root on the tree's model.
	refreshTree();

	// With the root hidden, the file system roots appear as the top-level rows.
	tree.setRootVisible(false);

	tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

	// Unfilled folders and folders without subfolders are leaves; they get the closed folder icon
	// so every row still looks like a folder.
	tree.setCellRenderer(new DefaultTreeCellRenderer () {
	    public Icon getLeafIcon() {
		return UIManager.getIcon("Tree.closedIcon");
	    }
	});

	tree.addTreeWillExpandListener(new TreeWillExpandListener() {
	    public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {
		// A valid node is refilled without a further expand, because the tree is already expanding
		// it; an invalid one makes refreshNode climb to a traversable ancestor and expand that.
		if (!refreshingNode) {
		    DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();

		    refreshNode(node, !checkNodeValidity(node));
		}
	    }

	    // Runs even while refreshingNode is set, and only rebuilds a folder that is no longer
	    // traversable.
	    public void treeWillCollapse(TreeExpansionEvent e) throws ExpandVetoException {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();

		if (!checkNodeValidity(node)) refreshNode(node, true);
	    }
	});

	tree.addTreeSelectionListener(new TreeSelectionListener() {
	    public void valueChanged(TreeSelectionEvent e) {
		if (!refreshingNode) {
		    DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();

		    // An invalid top-level node (level 1, a file system root) rebuilds the whole tree;
		    // deeper invalid nodes go through refreshNode, which climbs to a valid ancestor. Roots
		    // start without children, so a collapsed valid root is refilled on selection without
		    // being expanded.
		    if (!checkNodeValidity(node)) {
			if (node.getLevel() == 1) {
			    refreshTree();
			} else {
			    refreshNode(node, true);
			}
		    } else if ((node.getLevel() == 1) && !tree.isExpanded(new TreePath(node.getPath()))) {
			refreshNode(node, false);
		    }

		    // The list follows the clicked node; refreshList returns without change when that
		    // folder cannot be listed.
		    selectedDirectory = getFileFromNode(node);

		    refreshList(selectedDirectory);
		}
	    }
	});

	tree.addMouseListener(new MouseAdapter() {
	    public void mousePressed(MouseEvent e) {
		// Right button only; the popup opens at the press point.
		if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) showTreePopupMenu(e.getX(), e.getY());
	    }
	});

	list = new JList();
	list.setCellRenderer(new BrowserListCellRenderer());

	list.addMouseListener(new MouseAdapter() {
	    public void mouseClicked(MouseEvent me) {
		// Only a left-button double click sends the selected files.
		if ((me.getButton() == MouseEvent.BUTTON1) && (me.getClickCount() == 2)) {
		    filesSelected();
		}
	    }
	});

        list.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent ke) {
                // Enter on key release sends the current selection, like a double click.
                if (KeyEvent.VK_ENTER == ke.getKeyCode()) {
                    filesSelected();
                }
            }
        });

	split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	split.setLeftComponent(new JScrollPane(tree));
	split.setRightComponent(new JScrollPane(list));
	split.setDividerSize(4);
	// In a vertical split the "left" component is the top one, so the tree sits above the file
	// list.
	split.setDividerLocation(150);

	autoloadBox = new JCheckBox(Lng.get(100001));
	autoloadBox.setToolTipText(Lng.get(100010));
	autoloadBox.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// Ticking with an empty list tries to fill it, and the refill then selects and sends
		// everything; with entries present, all are selected and sent at once. Unticking does
		// nothing.
		if (autoloadBox.isSelected()) {
		    if (list.getModel().getSize() == 0) {
			refreshList(selectedDirectory);
		    } else {
			list.getSelectionModel().setSelectionInterval(0, list.getModel().getSize() - 1);
			filesSelected();
		    }
		}
	    }
	});

	scanSubBox = new JCheckBox(Lng.get(100012));
	scanSubBox.setToolTipText(Lng.get(100013));

	appendBox = new JCheckBox(Lng.get(100002));
	appendBox.setToolTipText(Lng.get(100011));

	JPanel p = new JPanel();
	p.setLayout(new GridBagLayout());
	GridBagConstraints gbc = new GridBagConstraints();

	gbc.anchor = GridBagConstraints.WEST;
	gbc.gridy = 0;
	p.add(autoloadBox, gbc);
	gbc.gridy = 1;
	p.add(scanSubBox, gbc);
	gbc.gridy = 2;
	p.add(appendBox, gbc);

	JScrollPane jsp = new JScrollPane(p);
	// Both scroll bars are turned off on this checkbox pane.
	jsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
	jsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

	setLayout(new BorderLayout());

	add(split, BorderLayout.CENTER);
	add(jsp, BorderLayout.SOUTH);
    }

    /**
     * @return the divider location.
     */
    public int getDividerLocation() {
	return split.getDividerLocation();
    }

    /**
     * Sets the divider location.
     */
    public void setDividerLocation(int location) {
	split.setDividerLocation(location);
    }

    /**
     * Sets the selection state of the autoload files checkbox.
     */
    public void setAutoloadCheckBoxSelected(boolean value) {
	autoloadBox.setSelected(value);
    }

    /**
     * @return the selection state of the autoload files checkbox.
     */
    public boolean isAutoloadCheckBoxSelected() {
	return autoloadBox.isSelected();
    }

    /**
     * Sets the selection state of the scan sub-folders checkbox.
     */
    public void setScanSubfoldersCheckBoxSelected(boolean value) {
	scanSubBox.setSelected(value);
    }

    /**
     * @return the selection state of the scan sub-folders checkbox.
     */
    public boolean isScanSubfoldersCheckBoxSelected() {
	return scanSubBox.isSelected();
    }

    /**
     * Sets the selection state of the append checkbox.
     */
    public void setAppendCheckBoxSelected(boolean value) {
	appendBox.setSelected(value);
    }

    /**
     * @return the selection state of the append checkbox.
     */
    public boolean isAppendCheckBoxSelected() {
	return appendBox.isSelected();
    }

    /**
     * @return the currently selected directory in the tree.
     */
    public File getSelectedDirectory() {
	return selectedDirectory;
    }

    /**
     * Selects the given directory in the tree.
     */
    public boolean setSelectedDirectory(File directory) {
	// Non-directories return false and leave the tree as it is.
	if (!directory.isDirectory()) return false;

	// Autoload is switched off during the walk so that selecting each intermediate folder does not
	// send its files; the saved state is restored at the end.
	boolean autoloadSelected = autoloadBox.isSelected();
	autoloadBox.setSelected(false);

	String path = directory.getPath();

	// Splits the path at separators into node labels; the first part keeps its separator so it
	// matches a root's label. On Unix "/home/a" gives "/" (empty text plus separator), "home",
	// then "a" through the last-character branch; a trailing separator adds no final part.
	Vector v = new Vector();
	int lastBreakPoint = 0;
	for (int i=0; i < path.length(); i++) {
	    if (path.charAt(i) == File.separatorChar) {
		String onePart = path.substring(lastBreakPoint, i);

		if (lastBreakPoint == 0) onePart += File.separator;

		v.add(new DefaultMutableTreeNode(onePart));

		lastBreakPoint = i + 1;
	    } else if (i == (path.length() - 1)) {
		v.add(new DefaultMutableTreeNode(path.substring(lastBreakPoint, path.length())));
	    }
	}

	Object[] pathParts = v.toArray();

	// Each longer prefix is selected and expanded in turn; the expansion runs the will-expand
	// listener, which fills that folder's children so the next prefix can be matched in
	// getTreePath.
	for (int i=0; i < pathParts.length; i++) {
	    Object[] particularPath = new Object[i+1];
	    for (int j=0; j < particularPath.length; j++) {
		particularPath[j] = pathParts[j];
	    }

	    TreePath treePath = getTreePath(particularPath);
	    tree.setSelectionPath(treePath);

	    tree.expandPath(treePath);
	}

	tree.scrollPathToVisible(tree.getSelectionPath());

	autoloadBox.setSelected(autoloadSelected);

	return true;
    }

    /**
     * Traverses the tree to find the given path and returns it as a tree path.
     */
    protected TreePath getTreePath(Object[] abstractPath) {
	// Matches labels child by child from the hidden root; a label with no matching child leaves
	// node unchanged and the next label is tried against it, so the result is the deepest node
	// matched.
	DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();

	for (int i=0; i < abstractPath.length; i++) {
	    for (int j=0; j < node.getChildCount(); j++) {
		DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(j);
		if (abstractPath[i].toString().equals(child.toString())) {
		    node = child;

		    break;
		}
	    }
	}

	return new TreePath(node.getPath());
    }

    /**
     * Fills the list with all files of appropriate suffixes in the given folder.
     */
    protected void refreshList(final File f) {
	if (f == null) return;

	if (scanSubBox.isSelected()) {
	    // The progress bar is looked up in UIManager defaults; when startProcessDialog returns
	    // false nothing is listed.
	    final ATTProgressBar pb = (ATTProgressBar) UIManager.get("ATTProgressBar");

	    if (pb.startProcessDialog()) {
		pb.setIndeterminate(true);
		pb.setString(Lng.get(40018));

		Thread t = new Thread(new Runnable() {
                    public void run() {
                        final Vector files = new Vector();
                        Vector dirs = new Vector();

                        // dirs grows while it is walked, because listFiles appends each subfolder
                        // found, so the loop covers the tree breadth first; e.g. [f] becomes [f,
                        // x, y] after f, and x's subfolders join after y. It stops early once the
                        // progress bar asks for interruption.
                        dirs.add(f);
                        for (int i=0; (i < dirs.size()) && !pb.shouldInterruptProcess(); i++) {
                            listFiles((File) dirs.get(i), dirs, files);
                        }

                        // Read once so the message, the list update and the autoload check below
                        // all agree.
                        final boolean shouldInterrupt = pb.shouldInterruptProcess();

                        // Only the scan runs on this thread; the list, its selection, the
                        // listeners and any dialog they open are handled on the event thread.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                // After an interruption the list keeps its previous contents.
                                if (shouldInterrupt) {
                                    pb.setString(Lng.get(140013), true);
                                } else {
                                    pb.setString(Lng.get(140014), true);
                                    list.setListData(files);
                                }

                                pb.setIndeterminate(false);
                                pb.finishProcess();

                                if (!shouldInterrupt && autoloadBox.isSelected()) {
                                    list.getSelectionModel().setSelectionInterval(0, list.getModel().getSize()-1);
                                    filesSelected();
                                }
                            }
                        });
                    }
                });

		t.setPriority(Thread.NORM_PRIORITY);
		// A daemon thread does not keep the JVM running if the program exits mid-scan.
		t.setDaemon(true);
		t.start();
	    }
	} else {
	    // Passing null for dirs skips subfolders; a null result means the folder could not be
	    // listed and the list stays as it was.
	    Vector v = listFiles(f, null, null);

	    if (v == null) return;

	    list.setListData(v);

	    if (autoloadBox.isSelected()) {
		list.getSelectionModel().setSelectionInterval(0, list.getModel().getSize()-1);
		filesSelected();
	    }
	}
    }

    /**
     * Lists files inside the given directory. The directories are added to a vector.
     */
    protected Vector listFiles(File dir, Vector dirs, Vector files) {
	// File.listFiles returns null for a non-directory or on an I/O error.
	File[] childFiles = dir.listFiles();

	if (childFiles == null) return null;

	// A fresh vector only when the caller gave none; the sub-folder scan passes one shared vector
	// that collects across all folders.
	if (files == null) files = new Vector();

	for (int i = 0; i < childFiles.length; ++i) {
	    if (childFiles[i].isFile()) {
		String path = childFiles[i].getPath();

		boolean ok = false;

		// The end of the full path is compared with each suffix ignoring case, e.g. ".mp3" accepts
		// "/a/B.MP3"; the loop keeps checking after a match.
		if (suffixes.length == 0) {
		    ok = true;
		} else {
		    for (int j=0; j<suffixes.length; j++) {
			if (path.substring(path.length() - suffixes[j].length(), path.length()).equalsIgnoreCase(suffixes[j])) {
			    ok = true;
			}
		    }
		}

		if (ok) files.add(path);
	    } else if (childFiles[i].isDirectory() && (dirs != null)) {
                // Subfolders are collected only when the caller supplied a dirs vector.
                dirs.add(childFiles[i]);
	    }
	}

	return files;
    }

    /**
     * Lists all disk partitions.
     */
    protected void refreshTree() {
	// Children hold the File objects themselves, so a root's label is its File.toString(), e.g.
	// "/".
	DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(ROOT_NAME);
	File[] systemRoots = File.listRoots();

	for (int i=0; i < systemRoots.length; i++) {
	    rootNode.add(new DefaultMutableTreeNode(systemRoots[i]));
	}

	((DefaultTreeModel) tree.getModel()).setRoot(rootNode);
    }

    /**
     * Extends the node with folders inside the appropriate folder.
     */
    protected void refreshNode(DefaultMutableTreeNode node, boolean expand) {
	// Set before any change so the listeners ignore the expansion this method causes.
	refreshingNode = true;

	// For an invalid node, a message is shown and the method climbs parents until one is
	// traversable; if the climb runs past the hidden root, getParent gives null and the whole tree
	// is rebuilt instead.
	if (!checkNodeValidity(node)) {
	    JOptionPane.showMessageDialog(owner,
					  Lng.get(100003) + " " + node.toString() + " " + Lng.get(100004),
					  Lng.get(100005), JOptionPane.INFORMATION_MESSAGE);

	    while (!checkNodeValidity(node)) {
		node = (DefaultMutableTreeNode) node.getParent();

		if (node == null) {
		    refreshTree();

		    refreshingNode = false;

		    return; // there must be an error of some sort in the names of roots
		}
	    }
	}

	// Old children, placeholder included, are dropped and the model told before the folder is read
	// again, so stale entries go even when it cannot be listed.
	node.removeAllChildren();

	((DefaultTreeModel) tree.getModel()).nodeStructureChanged(node);

	File f = getFileFromNode(node);
	File[] children = f.listFiles();

	if (children != null) {

	    for (int i = 0; i < children.length; ++i) {

	        // Only directories become nodes, labelled by bare name, so getFileFromNode can rebuild
	        // the path by joining labels.
	        if (children[i].isDirectory()) {
		    DefaultMutableTreeNode child = new DefaultMutableTreeNode(children[i].getName());
		    node.add(child);

		    // Looks one level deeper only to decide on the placeholder, stopping at the first
		    // subfolder; refreshNode later removes the placeholder when that child is filled.
		    File[] grandChildren = children[i].listFiles();

		    if (grandChildren != null) {

			for (int j=0; j < grandChildren.length; j++) {

			    if (grandChildren[j].isDirectory()) {
				// placeholder so the folder shows as expandable
				child.add(new DefaultMutableTreeNode("child"));

				break;
			    }
			}
		    }
	        }
	    }
	}

	// Expanding while the flag is still set keeps the will-expand listener from refilling the node
	// again.
	if (expand) tree.expandPath(new TreePath(node.getPath()));

	// Cleared before reselecting, so the selection listener handles a changed selection, such as
	// after climbing to an ancestor.
	refreshingNode = false;

	tree.setSelectionPath(new TreePath(node.getPath()));
    }

    /**
     * @return true if the file associated with the given node can be used for navigation purposes.
     */
    protected boolean checkNodeValidity(DefaultMutableTreeNode node) {
	return FileSystemView.getFileSystemView().isTraversable(getFileFromNode(node));
    }

    /**
     * @return the file associated with the given node.
     */
    protected File getFileFromNode(DefaultMutableTreeNode node) {
	// Each label below the hidden root is appended with a separator before it; the root's label
	// supplies the drive or leading part of the path.
	TreeNode[] pathNodes = node.getPath();

	StringBuffer path = new StringBuffer();

	for (int i=1; i < pathNodes.length; i++) {
	    path.append(File.separator + pathNodes[i].toString());
	}

	return new File(path.toString());
    }

    /**
     * Shows popup menu at given location in the tree.
     */
    protected void showTreePopupMenu(int x, int y) {
	// The row nearest the pointer is selected first, so the menu and its refresh act on it; this
	// also runs the selection listener.
	int rowIndex = tree.getClosestRowForLocation(x, y);
	tree.setSelectionRow(rowIndex);

	JPopupMenu menu = new JPopupMenu();
	TreePath path = tree.getSelectionPath();

	// The per-folder refresh item appears only when some row is selected.
	if (path != null) {
	    JMenuItem refresh = menu.add(Lng.get(100006) + " " + path.getLastPathComponent().toString());
	    // Icons are loaded as class path resources.
	    refresh.setIcon(new ImageIcon(getClass().getResource("/mvp/img/refresh01.gif")));
	    refresh.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();

		    refreshNode(node, true);

		    selectedDirectory = getFileFromNode(node);

		    refreshList(selectedDirectory);
		}
	    });
	}

	JMenuItem refreshTree = menu.add(Lng.get(100007));
	refreshTree.setIcon(new ImageIcon(getClass().getResource("/mvp/img/refresh_tree01.gif")));
	refreshTree.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// Autoload is held off during the rebuild and the list is emptied, since no folder is
		// selected in the fresh tree.
		boolean wasSelected = autoloadBox.isSelected();

		autoloadBox.setSelected(false);

		refreshTree();

		list.setListData(new Vector());

		autoloadBox.setSelected(wasSelected);
	    }
	});

	menu.show(tree, x, y);
    }

    /**
     * Adds a file browser listener to the listeners list.
     */
    public void addFileBrowserListener(FileBrowserListener bl) {
	listenerList.add(FileBrowserListener.class, bl);
    }

    /**
     * Removes a file browser listener from the listeners list.
     */
    public void removeFileBrowserListener(FileBrowserListener bl) {
	listenerList.remove(FileBrowserListener.class, bl);
    }

    /**
     * @return all file browser's listeners.
     */
    protected FileBrowserListener[] getFileBrowserListeners() {
        // EventListenerList keys listeners by class; the generic array is copied into a typed one.
        EventListener[] el = listenerList.getListeners(FileBrowserListener.class);
        FileBrowserListener[] bl = new FileBrowserListener[el.length];

        for (int i=0; i < el.length; i++) bl[i] = (FileBrowserListener) el[i];

        return bl;
    }

    /**
     * Invoked when the user selects one or more files from the list of files.
     */
    protected void filesSelected() {
	int[] indices = list.getSelectedIndices();

	if (indices.length == 0) return;

	File[] files = new File[indices.length];
	for (int i=0; i<files.length; i++) {
	    String path = list.getModel().getElementAt(indices[i]).toString();

	    files[i] = new File(path);

	    // If any selected file no longer exists, a message is shown, the folder selected in the
	    // tree is refreshed and its list reloaded, and no files are sent, not even those already
	    // checked.
	    if (!files[i].exists()) {
		JOptionPane.showMessageDialog(owner,
						  Lng.get(100008),
						  Lng.get(100009), JOptionPane.INFORMATION_MESSAGE);

		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();

		refreshNode(node, true);

		selectedDirectory = getFileFromNode(node);

		refreshList(selectedDirectory);

		return;
	    }
	}

	if (files.length > 0) {
	    FileBrowserListener[] bl = getFileBrowserListeners();

	    for (int i=0; i < bl.length; i++) {
		// Every listener receives the same array and the current append checkbox state.
		bl[i].fileBrowserFilesSelected(files, appendBox.isSelected());
	    }
	}
    }

    /**
     * The list model holds full paths, which filesSelected needs; the renderer shows only the part
     * after the last separator, e.g. "/a/b.txt" as "b.txt".
     */
    class BrowserListCellRenderer extends JLabel implements ListCellRenderer {
	public BrowserListCellRenderer() {
	    super();

	    setOpaque(true);

	    setFont(UIManager.getFont("Table.font"));
	}

	public Component getListCellRendererComponent(JList list, Object value, int index,
						      boolean isSelected, boolean cellHasFocus) {
	    if (isSelected) {
		setBackground(list.getSelectionBackground());
		setForeground(list.getSelectionForeground());
	    } else {
		setBackground(list.getBackground());
		setForeground(list.getForeground());
	    }

	    if (cellHasFocus) {
		setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
	    } else {
		// A one-pixel empty border keeps unfocused cells the size of the focused one.
		setBorder(new EmptyBorder(1, 1, 1, 1));
	    }

	    String path = (String) value;

	    int breakPoint = path.lastIndexOf(File.separatorChar);
	    String fileName = path.substring(breakPoint+1, path.length());

	    setText(fileName);

	    return this;
	}
    }
}
