/*
 * Lets the user choose, order and size the columns of the tag table for either tag version,
 * through a popup on a column header and a modal two-list dialog. Both paths end in the same
 * column methods. Removal and insertion first rewrite the model's column order to match the
 * current on-screen order, then change the column set, then reapply the saved widths by position,
 * while setTableColumns reapplies them by column name. The candidate column lists are sorted once
 * in the constructor and shared by the popup and the dialog. Columns shown in the table but absent
 * from the version's list are treated as anchored and cannot be removed.
 */
package mvp.att.table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import mvp.att.ATTProgressBar;
import mvp.att.Lng;

/**
 * This class manages the table configuration.
 */
public class TableConfiguration {

    /**
     * Localized names of the columns that can be added or removed when version is 1; the
     * constructor sorts this array in place, so menus and the dialog list them in string order,
     * not in the order written here.
     */
    protected String[] id1Columns = new String[] {
        Lng.get(60001),
        Lng.get(60002),
        Lng.get(60003),
        Lng.get(60004),
        Lng.get(60005),
        Lng.get(60006),
        Lng.get(60007)
    };

    /**
     * Addable and removable column names for version 2; because the constructor sorts the array,
     * the order of the entries here has no effect on what the user sees.
     */
    protected String[] id2Columns = new String[] {
        Lng.get(70001),
        Lng.get(70002),
        Lng.get(70003),
        Lng.get(70004),
        Lng.get(70005),
        Lng.get(70006),
        Lng.get(70007),
        Lng.get(70008),
        Lng.get(70009),
        Lng.get(70010),
        Lng.get(70011),
        Lng.get(70012),
        Lng.get(70013),
        Lng.get(70014),
        Lng.get(70015),
        Lng.get(70016),
        Lng.get(70017),
        Lng.get(70018),
        Lng.get(70019),
        Lng.get(70020),
        Lng.get(70021),
        Lng.get(70022),
        Lng.get(70023),
        Lng.get(70024),
        Lng.get(70025),
        Lng.get(70026),
        Lng.get(70036),
        Lng.get(70027),
        Lng.get(70028),
        Lng.get(70029),
        Lng.get(70030),
        Lng.get(70031),
        Lng.get(70032),
        Lng.get(70033),
        Lng.get(70034),
        Lng.get(70035),
        Lng.get(70037),
    };

    /**
     * Source of the table, its model, preferred widths and column descriptions; most methods fetch
     * the table again through scrollPane.getTable() rather than using the cached field below.
     */
    protected IDTagTableScrollPane scrollPane;
    protected JTable table;
    protected ExtendedIDTagTableModel tableModel;
    /**
     * Picks the column set: 1 uses id1Columns and 2 uses id2Columns; the popup treats any other
     * value like 2, while the dialog and resetTableColumns treat it as having no candidate
     * columns.
     */
    protected int version;
    /**
     * Header name the last popup was opened on, or null when it was opened away from a header; the
     * popup's menu listeners read this field when clicked, so it must not change while the popup
     * is open.
     */
    protected String columnToRemove;


    /**
     * Creates a new instance of TableConfiguration
     */
    public TableConfiguration(IDTagTableScrollPane scrollPane, int version) {
        // Sorting in place means every later lookup sees the sorted arrays; natural String order
        // is case-sensitive, so names starting with capitals sort before lower-case ones.
        Arrays.sort(id1Columns);
        Arrays.sort(id2Columns);
        this.scrollPane = scrollPane;
        table = scrollPane.table;
        tableModel = scrollPane.model;
        this.version = version;
    }


    public void showColumnConfigurationDialog() {
        // Returns without doing anything while the ATTProgressBar registered in UIManager reports
        // dialogOnProcess.
        if (((ATTProgressBar)UIManager.get("ATTProgressBar")).dialogOnProcess())
            return;
        // The dialog is modal, so this call blocks until the user closes it with OK, Cancel or the
        // window button.
        new ColumnConfigurationDialog().setVisible(true);
    }

    public void showColumnConfigurationPopup(Component invoker, int x, int y, String column) {
        if (((ATTProgressBar)UIManager.get("ATTProgressBar")).dialogOnProcess())
            return;
        // Kept in a field rather than a local so the listeners created below can read it when an
        // item is clicked.
        this.columnToRemove = column;
        // Any version other than 1 offers the version 2 names.
        String[] columns = (version == 1) ? id1Columns : id2Columns;
        JPopupMenu popup = new JPopupMenu();
        //Remove item:
        if (columnToRemove != null) {
            JMenuItem removeItem = new JMenuItem(Lng.get(130009));
            removeItem.setIcon(new ImageIcon(getClass().getResource("/mvp/img/minus01.gif")));
            // Starts disabled and is enabled only if the clicked column is one of the version's
            // candidates; anchored columns thus get a disabled item with an explanatory tooltip.
            removeItem.setEnabled(false);
            for (int i=0; i<columns.length; i++) {
                if (columns[i].equals(columnToRemove)) {
                    removeItem.setEnabled(true);
                }
            }
            if (removeItem.isEnabled()) {
                removeItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        removeTableColumn(TableConfiguration.this.columnToRemove);
                    }
                });
            } else {
                removeItem.setToolTipText(Lng.get(130002));
            }
            popup.add(removeItem);
        }
        //Add item(-s):
        JMenu addMenu = new JMenu(Lng.get(130010));
        addMenu.setIcon(new ImageIcon(getClass().getResource("/mvp/img/plus01.gif")));
        // Only candidates not already among the model's columns go into the add submenu, each
        // compared by equals against every model column.
        int tableColumnCount = tableModel.getColumnCount();
        for (int i=0; i<columns.length; i++) {
            boolean found = false;
            for (int j=0; j<tableColumnCount; j++) {
                if (tableModel.getColumnAt(j).equals(columns[i])) {
                    found = true;
                    break;
                }
            }
            if (!found)
                addMenu.add(columns[i]).addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        JMenuItem item = (JMenuItem)evt.getSource();
                        // The menu item's text is the column name itself, so the clicked item's
                        // text is what gets inserted.
                        String columnToInsert = item.getText();
                        // Opened away from a header: the column is appended after the last one.
                        if (TableConfiguration.this.columnToRemove == null)
                            addTableColumn(columnToInsert);
                        else {
                            JTable table = scrollPane.getTable();
                            // The model index of the clicked column is converted to its current
                            // view position, and the new column goes one to its right; for
                            // example, a column shown at view position 2 yields an insertion at 3.
                            int index = table.getColumn(TableConfiguration.this.columnToRemove).getModelIndex();
                            index = table.convertColumnIndexToView(index);
                            insertTableColumn(columnToInsert, ++index);
                        }
                    }});
        }
        // Every candidate is already shown, so the submenu is disabled and its tooltip says why.
        if (addMenu.getItemCount() == 0) {
            addMenu.setEnabled(false);
            addMenu.setToolTipText(Lng.get(130004));
        }
        //Restore width item:
        JMenuItem restoreWidth = new JMenuItem(Lng.get(130005));
        restoreWidth.setIcon(new ImageIcon(getClass().getResource("/mvp/img/restore_width01.gif")));
        restoreWidth.setToolTipText(Lng.get(130006));
        restoreWidth.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                restoreColumnsWidth();
            }
        });
        //Reset item:
        JMenuItem resetTable = new JMenuItem(Lng.get(130007));
        resetTable.setIcon(new ImageIcon(getClass().getResource("/mvp/img/restore_width01.gif")));
        resetTable.setToolTipText(Lng.get(130008));
        resetTable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                resetTableColumns();
            }
        });
        //Create popup and show it:
        popup.add(addMenu);
        popup.addSeparator();
        popup.add(restoreWidth);
        popup.add(resetTable);
        popup.show(invoker, x,y);
    }

    /**
     * Sets every visible column back to the preferred width computed by the scroll pane, leaving
     * the column set and order unchanged.
     */
    public void restoreColumnsWidth() {
        TableColumnModel model = scrollPane.getTable().getColumnModel();
        for (int i=0, columnCount=model.getColumnCount(); i<columnCount; i++) {
            TableColumn column = model.getColumn(i);
            column.setPreferredWidth(scrollPane.getPreferredWidth(column));
        }
    }

    public void resetTableColumns() {
        // The width automat is switched on only while the model's columns are replaced, then
        // switched off again; setTableColumns follows the same order.
        scrollPane.setWidthAutomatEnabled(true);
        switch (version) {
            case 1 : {
                // Both default sets begin with the two names 50001 and 50002, which are in neither
                // candidate list, so the dialog treats them as anchored.
                tableModel.setColumns(new String[] {
                                                  Lng.get(50001),
                                                  Lng.get(50002),
                                                  Lng.get(60001),
                                                  Lng.get(60002),
                                                  Lng.get(60003),
                                                  Lng.get(60004),
                                                  Lng.get(60006),
                                                  Lng.get(60007),
                                                  Lng.get(60005),
                      });
            } break;
            case 2 : {
                tableModel.setColumns(new String[] {
                                                  Lng.get(50001),
                                                  Lng.get(50002),
                                                  Lng.get(70009),
                                                  Lng.get(70019),
                                                  Lng.get(70018),
                                                  Lng.get(70002),
                                                  Lng.get(70027),
                                                  Lng.get(70023),
                                                  Lng.get(70037),
                                                  Lng.get(70031),
                                                  Lng.get(70004),
                                                  Lng.get(70001)
                      });
            } break;
        }
        scrollPane.setWidthAutomatEnabled(false);
    }

    public void setTableColumns(String[] columns) {
        // Converts the array to a Vector and delegates, so both overloads keep widths by name.
        setTableColumns(ExtendedIDTagTableModel.convertToVector(columns));
    }

    public void setTableColumns(Vector columns) {
        // Old widths are read in view order, and names[i] is taken from the same view position, so
        // widths[i] and names[i] describe the same column.
        int[] widths = getTableColumnsWidth();
        String[] names = new String[widths.length];
        JTable table = scrollPane.getTable();
        for (int i=0; i<names.length; i++) {
            names[i] = table.getColumnName(i);
        }
        scrollPane.setWidthAutomatEnabled(true);
        tableModel.setColumns(columns);
        scrollPane.setWidthAutomatEnabled(false);
        TableColumnModel model = table.getColumnModel();
        int columnCount = model.getColumnCount();
        // Each new column whose name existed before gets its old width back; new names keep
        // whatever width the rebuild gave them. For example, if old widths were A=80 and B=120 and
        // the new set is B, C, then B gets 120 and C is left alone.
        for (int i=0; i<columnCount; i++) {
            String name = table.getColumnName(i);
            for (int j=0; j<names.length; j++) {
                if (names[j].equals(name)) {
                    TableColumn column = model.getColumn(i);
                    column.setPreferredWidth(widths[j]);
                    break;
                }
            }
        }
    }

    public void removeTableColumn(String columnName) {
        // Widths are captured in view order before anything changes, because the model rebuild
        // below discards them.
        int[] width = getTableColumnsWidth();
        JTable table = scrollPane.getTable();
        TableColumnModel columnModel = table.getColumnModel();
        // View position of the column to remove, taken before the rewrite; after the rewrite, view
        // and model order coincide, so this position still matches the saved widths.
        int index = columnModel.getColumnIndex(columnName);
        Vector tableColumns = tableModel.getAllColumns();
        String[] newTableColumns = new String[tableColumns.size()];
        // Places each model column at its current view position, so columns the user dragged keep
        // their on-screen order when the model is rebuilt.
        for (int i=0; i<newTableColumns.length; i++)
            newTableColumns[table.convertColumnIndexToView(i)] = 
                    (String)tableColumns.get(i);
        tableModel.setColumns(newTableColumns);
        tableModel.removeColumn(columnName);
        int flag = 0;
        // Copies the saved widths back while skipping the removed slot; with widths 80, 120, 60,
        // 100 and index 1, the remaining three columns get 80, 60 and 100.
        for (int i=0; i<columnModel.getColumnCount(); i++) {
            if (i == index) flag++;
            columnModel.getColumn(i).setPreferredWidth(width[i+flag]);
        }
    }

    public void addTableColumn(String columnName) {
        // Appending is an insertion at the position just past the last column.
        insertTableColumn(columnName, tableModel.getColumnCount());
    }

    public void insertTableColumn(String columnName, int index) {
        // Saved in view order; index is a view position, which equals the model position once the
        // order is rewritten below.
        int[] width = getTableColumnsWidth();
        JTable table = scrollPane.getTable();
        TableColumnModel columnModel = table.getColumnModel();
        Vector tableColumns = tableModel.getAllColumns();
        String[] newTableColumns = new String[tableColumns.size()];
        // Same view-order rewrite as in removeTableColumn, so the saved widths line up with
        // positions.
        for (int i=0; i<newTableColumns.length; i++)
            newTableColumns[table.convertColumnIndexToView(i)] = 
                    (String)tableColumns.get(i);
        tableModel.setColumns(newTableColumns);
        tableModel.insertColumn(columnName, index);
        int flag = 0;
        // Runs over one more column than before; the new column gets its computed preferred width
        // and the others shift past it. With widths 80, 120, 60 and index 1, the result is 80,
        // preferred, 120, 60.
        for (int i=0; i<newTableColumns.length+1; i++) {
            if (i == index) {
                flag++;
                TableColumn column = columnModel.getColumn(i);
                column.setPreferredWidth(scrollPane.getPreferredWidth(column));
            } else columnModel.getColumn(i).setPreferredWidth(width[i-flag]);
        }
    }

    /* Returns table columns width */
    private int[] getTableColumnsWidth() {
        // Uses the current widths, not the preferred ones, so widths the user dragged are what
        // gets restored.
        TableColumnModel model = scrollPane.getTable().getColumnModel();
        int[] width = new int[model.getColumnCount()];
        for (int i=0; i<width.length; i++)
            width[i] = model.getColumn(i).getWidth();
        return width;
    }


    /* Column configuration dialog: */


    protected class ColumnConfigurationDialog extends JDialog {

        /**
         * Candidates not currently shown; divideColumns fills it, and the two lists only ever
         * exchange elements.
         */
        protected DefaultListModel availableModel = new DefaultListModel();
        /**
         * Current table columns in their order; OK turns this list into the new column set.
         */
        protected DefaultListModel shownModel;

        protected JList available = new JList(availableModel);
        protected JList shown;

        protected JButton left;
        protected JButton right;
        protected JButton allLeft;
        protected JButton allRight;
        protected JButton up;
        protected JButton down;

        protected JTextPane des;
        protected JScrollPane desSP;

        /**
         * Shown columns that are not candidates for this version; set once by divideColumns and
         * used to block moving them out of the shown list.
         */
        protected String[] anchoredColumns;


        protected ColumnConfigurationDialog() {
            // The dialog's owner is the Frame registered in UIManager under ATTFrame.
            super((Frame)UIManager.get("ATTFrame"));

            //Creates all GUI components of the dialog:
            JScrollPane availableSP = new JScrollPane(available);
            shownModel = new DefaultListModel();
            shown = new JList(shownModel);
            JScrollPane shownSP = new JScrollPane(shown);
            left = new JButton("<");
            right = new JButton(">");
            allLeft = new JButton("\u00ab");
            allRight = new JButton("\u00bb");
            up = new JButton(Lng.get(90004));
            down = new JButton(Lng.get(90005));
            des = new JTextPane();
            desSP = new JScrollPane(des);
            JButton cancel = new JButton(Lng.get(10006));
            JButton ok = new JButton(Lng.get(10005));

            //Add listeners to the components:
            left.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    moveLeft();
                }
            });
            right.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    moveRight();
                }
            });
            allLeft.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    moveAllLeft();
                }
            });
            allRight.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    moveAllRight();
                }
            });
            up.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    moveUp();
                }
            });
            down.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    moveDown();
                }
            });
            cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });
            ok.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Copies the shown list in order and applies it through setTableColumns, so
                    // columns that stay keep their widths; Cancel only disposes, leaving the table
                    // untouched.
                    Object[] items = shownModel.toArray();
                    String[] columns = new String[items.length];
                    for (int i=0; i<items.length; i++)
                        columns[i] = (String)items[i];
                    setTableColumns(columns);
                    dispose();
                }
            });
            // Single selection lets each move act on exactly one index.
            available.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            available.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    configureButtons();
                    // getSelectedIndex is -1 when the selection is cleared, and then the
                    // description is left as it was.
                    int index = available.getSelectedIndex();
                    if (index >= 0) {
                        String column = availableModel.get(index).toString();
                        desSP.setBorder(new TitledBorder(column+":"));
                        des.setText(scrollPane.getDescription(column));
                        // Resets the caret so the description pane scrolls back to its top for
                        // each new selection.
                        des.setCaretPosition(0);
                    }
                }
            });
            shown.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            shown.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    configureButtons();
                    int index = shown.getSelectedIndex();
                    if (index >= 0) {
                        String column = shownModel.get(index).toString();
                        desSP.setBorder(new TitledBorder(column+":"));
                        des.setText(scrollPane.getDescription(column));
                        des.setCaretPosition(0);
                    }
                }
            });

            //Configure components and their layout:
            left.setFocusPainted(false);
            right.setFocusPainted(false);
            allLeft.setFocusPainted(false);
            allRight.setFocusPainted(false);
            up.setFocusPainted(false);
            down.setFocusPainted(false);
            availableSP.setPreferredSize(new Dimension(150,200));
            availableSP.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            availableSP.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            availableSP.setBorder(new TitledBorder(Lng.get(90002)));
            shownSP.setPreferredSize(new Dimension(150,200));
            shownSP.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            shownSP.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            shownSP.setBorder(new TitledBorder(Lng.get(90003)));
            // Disabled so the text is read-only; the disabled text colour is set to the panel
            // foreground so the description stays readable.
            des.setEnabled(false);
            des.setBackground(UIManager.getColor("Panel.background"));
            des.setDisabledTextColor(UIManager.getColor("Panel.foreground"));
            des.setContentType("text/html");
            // Keeps the pane's own preferred width and fixes its height at 100 pixels.
            desSP.setPreferredSize(new Dimension(desSP.getPreferredSize().width,100));
            desSP.setBorder(new TitledBorder(Lng.get(90006)));

            JPanel horizontalButtonsPanel = new JPanel();
            // Four rows with a computed column count, which puts the four move buttons in one
            // column.
            horizontalButtonsPanel.setLayout(new GridLayout(4,0));
            horizontalButtonsPanel.add(left);
            horizontalButtonsPanel.add(right);
            horizontalButtonsPanel.add(allLeft);
            horizontalButtonsPanel.add(allRight);

            JPanel verticalButtonsPanel = new JPanel();
            verticalButtonsPanel.setLayout(new GridLayout(2,0));
            verticalButtonsPanel.add(up);
            verticalButtonsPanel.add(down);

            JPanel mainPanel = new JPanel();
            mainPanel.setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(4,2,4,2);
            gbc.gridx = 0;
            mainPanel.add(availableSP,gbc);
            gbc.gridx = 1;
            mainPanel.add(horizontalButtonsPanel,gbc);
            gbc.gridx = 2;
            mainPanel.add(shownSP,gbc);
            gbc.gridx = 3;
            mainPanel.add(verticalButtonsPanel,gbc);

            JPanel centerPanel = new JPanel();
            centerPanel.setLayout(new BorderLayout());
            centerPanel.add(mainPanel,BorderLayout.CENTER);
            centerPanel.add(desSP,BorderLayout.SOUTH);

            JPanel southPanel = new JPanel();
            southPanel.add(cancel);
            southPanel.add(ok);

            Container pane = getContentPane();
            pane.setLayout(new BorderLayout());
            pane.add(centerPanel,BorderLayout.CENTER);
            pane.add(southPanel,BorderLayout.SOUTH);

            //Divides columns between available and shown columns:
            divideColumns();

            //Configure buttons and the dialog:
            configureButtons();
            getRootPane().setDefaultButton(ok);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            // The title shows the tag version, for example "(ID3v2)" when version is 2.
            setTitle(Lng.get(90001)+" (ID3v"+version+")");
            setModal(true);
            setResizable(false);
            pack();
            // Centers the dialog on the screen; with a 1920-pixel-wide screen and a 600-pixel-wide
            // dialog, x is 660.
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension dialogSize = getPreferredSize();
            setBounds((screenSize.width-dialogSize.width)/2, (screenSize.height-dialogSize.height)/2, dialogSize.width, dialogSize.height);
        }


        /* Help methods: */


        //Divides columns between available and shown columns:
        protected void divideColumns() {
            //Adds all available ID3 columns:
            String[] columns;
            // Any version other than 1 or 2 leaves no candidates, so every shown column becomes
            // anchored.
            switch (version) {
                case 1: columns = id1Columns; break;
                case 2: columns = id2Columns; break;
                default : columns = new String[]{};
            }
            for (int i=0; i<columns.length; i++) {
                availableModel.addElement(columns[i]);
            }
            //Adds all shown columns:
            JTable table = scrollPane.getTable();
            int columnCount = table.getColumnCount();
            Object[] tableColumns = new Object[columnCount];
            // Shown columns are read in view order, so the dialog starts with the order the user
            // sees.
            for (int i=0; i<columnCount; i++) {
                Object o = table.getColumnName(i);
                tableColumns[i] = o;
                shownModel.addElement(o);
            }
            //Removes shown columns from available columns, the rest is anchored:
            Vector anchoredColumns = new Vector();
            // A shown column found among the candidates is removed from the available list; one
            // not found is anchored. With candidates X, Y, Z and shown columns A, Y, the available
            // list becomes X, Z and A is anchored.
            for (int i=0; i<tableColumns.length; i++) {
                boolean removed = false;
                for (int j=0; j<availableModel.size(); j++) {
                    if (tableColumns[i].equals(availableModel.get(j))) {
                        availableModel.removeElementAt(j);
                        removed = true;
                        break;
                    }
                }
                if (!removed) anchoredColumns.add(tableColumns[i]);
            }
            //Stores anchored (not removable) columns:
            Object[] items = anchoredColumns.toArray();
            String[] names = new String[items.length];
            for (int i=0; i<items.length; i++)
                names[i] = (String)items[i];
            this.anchoredColumns = names;
        }

        //Moves selected element from shown to available list:
        protected void moveLeft() {
            // The left button is enabled only for a selected non-anchored column, which keeps
            // anchored columns in the shown list.
            int index = shown.getSelectedIndex();
            if (index >= 0) {
                Object o = shownModel.remove(index);
                availableModel.addElement(o);
                // Keeps a selection at the same index, or on the new last element if the removed
                // one was last; with three items and index 2 removed, index 1 is selected.
                if (shownModel.size() > 0)
                    if (shownModel.size() > index) shown.setSelectedIndex(index);
                    else shown.setSelectedIndex(--index);
                configureButtons();
            }
        }

        //Moves selected element from available to shown list:
        protected void moveRight() {
            int index = available.getSelectedIndex();
            if (index >= 0) {
                Object o = availableModel.remove(index);
                shownModel.addElement(o);
                // Same selection rule as moveLeft, applied to the available list.
                if (availableModel.size() > 0)
                    if (availableModel.size() > index) available.setSelectedIndex(index);
                    else available.setSelectedIndex(--index);
                configureButtons();
            }
        }

        //Moves all not anchored elements from shown to available list:
        protected void moveAllLeft() {
            // Works on a snapshot array, because elements are removed from the model while the
            // loop runs.
            Object[] o = shownModel.toArray();
            for (int i=0; i<o.length; i++)
                if (!isAnchored(o[i])) {
                    shownModel.removeElement(o[i]);
                    availableModel.addElement(o[i]);
                }
            configureButtons();
        }

        //Moves all elements from available to shown list:
        protected void moveAllRight() {
            // Appends the available columns in list order after the existing shown columns.
            Object[] o = availableModel.toArray();
            availableModel.removeAllElements();
            for (int i=0; i<o.length; i++)
                shownModel.addElement(o[i]);
            configureButtons();
        }

        //Moves selected element in shown list upward:
        protected void moveUp() {
            int index = shown.getSelectedIndex();
            if (index > 0) {
                // Swaps the selected element with the one above and keeps it selected and scrolled
                // into view.
                shownModel.add(index-1,shownModel.remove(index));
                shown.setSelectedIndex(index-1);
                shown.ensureIndexIsVisible(index-1);
                configureButtons();
            }
        }

        //Moves selected element in shown list downward:
        protected void moveDown() {
            int index = shown.getSelectedIndex();
            // The upper bound prevents moving the last element past the end.
            if (index >= 0 && index < shownModel.size()-1) {
                shownModel.add(index+1,shownModel.remove(index));
                shown.setSelectedIndex(index+1);
                shown.ensureIndexIsVisible(index+1);
                configureButtons();
            }
        }

        //Configures enable and disable buttons:
        private void configureButtons() {
            boolean leftEnabled = false;
            // Left is allowed only for a selected shown column that is not anchored.
            if (shown.getSelectedIndex() >= 0)
                if (!isAnchored(shownModel.get(shown.getSelectedIndex())))
                    leftEnabled = true;
            boolean rightEnabled = available.getSelectedIndex() >= 0;
            // Reads anchoredColumns, so divideColumns must run before the first call, which is why
            // the constructor calls it first. With 5 shown and 2 anchored, 3 is greater than 0 and
            // the button is enabled.
            boolean allLeftEnabled = (shownModel.size() - anchoredColumns.length > 0);
            boolean allRightEnabled = availableModel.size() > 0;
            boolean upEnabled = shown.getSelectedIndex() >= 1;
            // Down needs a selection that is not the last element.
            boolean downEnabled = shown.getSelectedIndex() < shownModel.size()-1 && shown.getSelectedIndex() >= 0;
            left.setEnabled(leftEnabled);
            right.setEnabled(rightEnabled);
            allLeft.setEnabled(allLeftEnabled);
            allRight.setEnabled(allRightEnabled);
            up.setEnabled(upEnabled);
            down.setEnabled(downEnabled);
        }

        //Returns true if the column is anchored and can't be deleted:
        protected boolean isAnchored(Object column) {
            // Compares by equals, so a column is matched by its displayed name.
            for (int i=0; i<anchoredColumns.length; i++)
                if (anchoredColumns[i].equals(column)) return true;
            return false;
        }

    }
}
