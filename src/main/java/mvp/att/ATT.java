/*
 * Swing main window of an ID3 tag editor, with a file browser and a details panel on the left and
 * two tag tables (ID3v1 and ID3v2) on the right. Files picked in the browser are read on a daemon
 * worker thread into parallel value and column-name vectors, which are then loaded into the two
 * ExtendedIDTagTableModel instances. Each table ends in a totals row, so every file loop stops at
 * getRowCount()-1. Update, refresh and the copies between tables also run on worker threads, which
 * ATTProgressBar admits one at a time and which poll its interrupt flag. Window, browser and
 * column layout are kept in Preferences, with columns stored by language-independent identifier so
 * a pack change can rebuild the frame.
 */
package mvp.att;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import mvp.att.table.ExtendedIDTagTableModel;
import mvp.att.table.ID2GenreParser;
import mvp.att.table.IDTagTableScrollPane;
import mvp.mp3.MP3File;
import mvp.mp3.NoMP3FormatException;
import mvp.mp3.id3v1.GenreHandler;
import mvp.mp3.id3v1.ID3v1;
import mvp.mp3.id3v2.ID3v2Reader;
import mvp.mp3.id3v2.ID3v2Writer;
import mvp.mp3.id3v2.TooBigValueException;
import mvp.mp3.id3v2.UnsupportedVersionException;
import mvp.mp3.id3v2.frames.APICParser;
import mvp.mp3.id3v2.frames.COMMParser;
import mvp.mp3.id3v2.frames.Frame;
import mvp.mp3.id3v2.frames.TextFrameParser;
import mvp.mp3.id3v2.frames.URLFrameParser;
import mvp.mp3.id3v2.frames.WritableAPIC;
import mvp.mp3.id3v2.frames.WritableCOMM;
import mvp.mp3.id3v2.frames.WritableTextFrame;
import mvp.mp3.id3v2.frames.WritableURLFrame;
import mvp.swing.FileBrowser;
import mvp.swing.FileBrowserListener;
import mvp.util.BrowserLauncher;
import mvp.util.Norm;

/**
 * Main frame of AudioTT, an ID3 tag editor for MP3 files.
 */
public class ATT extends JFrame implements FileBrowserListener{
    /**
     * The frame on screen. main sets it, and changeLanguagePack disposes it and stores the rebuilt
     * frame here, so a reference held elsewhere can point at a disposed frame.
     */
    public static ATT att;
    
    //user preferences
    protected static Preferences prefs = Preferences.userRoot().node("AudioTT");
    
    //system components
    protected JSplitPane splitPane01;
    /**
     * Left half of splitPane01, with one tab for the file browser and one for the details panel,
     * added in initComponents.
     */
    protected JTabbedPane tabbedPane01;
    protected FileBrowser browser;
    /**
     * Shows the file selected in either table plus statistics over the loaded files. The remove,
     * update and refresh paths keep those statistics in step with the table rows.
     */
    protected MP3DetailsPanel detailsPanel;
    protected JPanel panel01;
    
    //custom components
    protected JTabbedPane tabbedPane02;
    /**
     * Owns id1Table and its column configuration, which initTablePreferences falls back to when no
     * stored layout applies. It is built with 1, and id2ScrollPane with 2.
     */
    protected IDTagTableScrollPane id1ScrollPane;
    protected JTable id1Table;
    protected IDTagTableScrollPane id2ScrollPane;
    protected JTable id2Table;
    protected JPanel panel02;
    protected JButton interruptButton;
    /**
     * Coordinates background work. startProcessDialog admits one process at a time, every worker
     * loop polls shouldInterruptProcess, and finishProcess ends the run. Menu actions and key
     * handlers check dialogOnProcess before touching the tables.
     */
    protected ATTProgressBar progressBar;
    protected JButton refreshButton;
    protected JButton updateButton;
    /**
     * A row is a pair of vectors, values and the column names they belong to, with the file object
     * under the "MP3File" key. The last row holds totals, so file rows run from 0 to
     * getRowCount()-2.
     */
    protected ExtendedIDTagTableModel id1TableModel;
    protected ExtendedIDTagTableModel id2TableModel;


    /**
     * The first command-line argument, if present, names a language pack file to start with, which
     * initLanguagePack prefers over the stored choice.
     */
    public static void main(String[] args) {
        String arg=null;
        if(args.length > 0){
            arg = args[0];
        }
        
        att = new ATT(arg);
        att.setVisible(true);
        
        //display first run info
        if(prefs.getBoolean("FirstRun",true)){
            // FirstRun stays true until savePreferences writes false, so this message appears at
            // every start until the program has once closed through a path that saves.
            JOptionPane.showMessageDialog(att,Lng.get(10004),Lng.get(10003),JOptionPane.INFORMATION_MESSAGE);
        }
                 
    }

    /**
     * Used by changeLanguagePack to rebuild the frame. With no argument the pack comes from the
     * stored preference that was just written.
     */
    public ATT() {
        this(null);
    }
    
    /**
     * Creates a new instance of ATT
     */
    public ATT(String argument) {
        //set frame
        setTitle("AudioTT");
        setIconImage(new ImageIcon(getClass().getResource("/mvp/img/att_icon.gif")).getImage());
        // Closing is left to the listener below, which can refuse. While dialogOnProcess returns
        // true the window stays open and nothing is saved.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter(){
                              public void windowClosing(WindowEvent e){
                                   if(!progressBar.dialogOnProcess()){
                                       savePreferences();
                                       System.exit(0);
                                   }
                              }
                         });
        
        //set frame default size, position including screen resolution
        //following rectangle 800x600 should be visible in any resolution
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres an 800x600 window. On a 1280x1024 screen x = (1280-800)/2 = 240 and y =
        // (1024-600)/2 = 212. initWindowPreferences may replace these bounds later.
        setBounds((screenSize.width-800)/2, (screenSize.height-600)/2, 800, 600);

        //get installed language, if no then install one
        initLanguagePack(argument);
        
        //init components, set preferences, menu
        initComponents();
        // Components and menus take every label from Lng, so they can only be built after
        // initLanguagePack has installed a pack. The preference loaders come after them because
        // they configure those components.
        initMenuBar();
        initTablePreferences();
        initBrowserPreferences();
        initWindowPreferences();
        initOtherPreferences();
        
        addWindowListener(new WindowAdapter(){
                                  public void windowClosing(WindowEvent e){
                                      savePreferences();
                                  }
                         });
    }
    
    /**
     * Stores the whole visible state. It is called on window close, from the Exit item and from
     * changeLanguagePack. Lng.installedPack is read directly, which initLanguagePack makes safe by
     * exiting when nothing installs.
     */
    protected void savePreferences(){
        //save preferences, not first run, sizes and locations
        prefs.putBoolean("FirstRun", false);
        prefs.put("InstalledLanguagePackFileName", Lng.installedPack.getName());
        prefs.putBoolean("BrowserAutoloadCheckBoxSelected", browser.isAutoloadCheckBoxSelected());
        prefs.putBoolean("BrowserScanSubfoldersCheckBoxSelected", browser.isScanSubfoldersCheckBoxSelected());
        prefs.putBoolean("BrowserAppendCheckBoxSelected", browser.isAppendCheckBoxSelected());
        prefs.putInt("BrowserDividerLocation", browser.getDividerLocation());
        prefs.putInt("SplitPane01DividerLocation", splitPane01.getDividerLocation());
        prefs.putInt("SelectedTableIndex", tabbedPane02.getSelectedIndex());
        prefs.putInt("WindowExtendedState", getExtendedState());
        prefs.putInt("WindowWidth", getSize().width);
        prefs.putInt("WindowHeight", getSize().height);
        prefs.putInt("WindowXLocation", getLocation().x);
        prefs.putInt("WindowYLocation", getLocation().y);
        // The directory is stored only when one is selected. Otherwise the value saved earlier
        // stays and is restored next time.
        File selDir = browser.getSelectedDirectory();
        if(selDir != null){
            prefs.put("BrowserDirectorySelected",selDir.getPath());
        }
        
        //save table preferences
            //id1 data as: identifier.width;identifier.width;...
            StringBuffer id1Columns = new StringBuffer();
            // Each column appends "identifier.width;", so two columns 120 and 80 pixels wide give
            // "12.120;34.80;" for identifiers 12 and 34. The identifier comes from Lng for the
            // shown name, which lets the layout survive a change of language.
            TableColumnModel id1ColumnModel = id1Table.getColumnModel();
            for(int i=0;i<id1Table.getColumnCount();i++){
                String columnName = id1Table.getColumnName(i);
                id1Columns.append(Integer.toString(Lng.getIdentifier(columnName,new int[]{5,6})));
                id1Columns.append("." + id1ColumnModel.getColumn(i).getWidth() + ";");
            }
            // Preferences.put rejects values longer than MAX_VALUE_LENGTH with an exception. An
            // overlong layout is therefore skipped, and the layout stored earlier stays.
            if(id1Columns.length() <= Preferences.MAX_VALUE_LENGTH){
                prefs.put("ID3v1TableColumns",id1Columns.toString());
            }
            
            //id2 data as: identifier.width;identifier.width;...
            StringBuffer id2Columns = new StringBuffer();
            TableColumnModel id2ColumnModel = id2Table.getColumnModel();
            for(int i=0;i<id2Table.getColumnCount();i++){
                String columnName = id2Table.getColumnName(i);
                id2Columns.append(Integer.toString(Lng.getIdentifier(columnName,new int[]{5,7})));
                id2Columns.append("." + id2ColumnModel.getColumn(i).getWidth() + ";");
            }
            if(id2Columns.length() <= Preferences.MAX_VALUE_LENGTH){
                prefs.put("ID3v2TableColumns",id2Columns.toString());
            }
    }

    /**
     * Either returns with a pack installed in Lng or ends the process. No UI text can be shown
     * before this, so the dialogs here use fixed English strings.
     */
    protected void initLanguagePack(String argument){
        File[] packs = Lng.getAllLanguagePacks();
        
        //no packs have been found, exit the program
        boolean noPacks = false;
        // A null result and an empty array both count as having no packs.
        if(packs == null)
            noPacks = true;
        else if(packs.length==0)
            noPacks = true;
        if(noPacks){
            JOptionPane.showMessageDialog(this,
                "No language packs have been found! Download some from\nwww.tageditor.example and then start application again.",
                "Language pack error", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        
        //program will be launched with requested start up language pack if found, otherwise normal startup
        String packName;
        // An explicit argument overrides the stored choice. It must equal the pack's file name
        // exactly, extension included.
        if(argument != null){
            packName = argument;
        }else{
            packName = prefs.get("InstalledLanguagePackFileName", null);
        }
            
        if(packName != null){
            for(int i=0;i<packs.length;i++){
                if(packs[i].getName().equals(packName)){
                    // A matching pack that fails to install ends the search, and control falls
                    // through to the selection dialog instead of trying other files.
                    if(Lng.installLanguagePack(packs[i])){
                        return;
                    }
                    break; //corrupted
                }
            }
        }
        
        boolean installed = false;
        // Repeats until some pack installs. A pack with errors shows a message and the list is
        // offered again.
        while(!installed){
            String[] names = new String[packs.length];
            for(int i=0;i<names.length;i++){
                String name = packs[i].getName();
                // The list shows names without their extension, so "English.lng" appears as
                // "English".
                int breakPoint = name.lastIndexOf('.');
                name = name.substring(0,breakPoint);
                names[i] = name;
            }
        
            //ask user for language, wait for selected language
            String s = (String) JOptionPane.showInputDialog(this,"Select the most appropriate language:",
                        "Language",JOptionPane.PLAIN_MESSAGE,null,names,names[0]);
            // Cancelling or closing the dialog yields null, and the program exits because it
            // cannot run without a pack.
            if (s == null) System.exit(0);
        
            //search the file with selected name and install it
            for(int i=0;i<packs.length;i++){
                // The chosen display name is matched back by appending ".lng", and the first file
                // with that exact name is installed.
                if((s + ".lng").equals(packs[i].getName())){
                    installed = Lng.installLanguagePack(packs[i]);
                    break;
                }
            }
            
            if(!installed){
                JOptionPane.showMessageDialog(this,"This language pack contains errors.\nSelect another language pack!",
                    "Language pack error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * For each table, a missing stored layout or one that initTablePreferences rejects resets the
     * table to its default columns through the scroll pane's configuration.
     */
    protected void initTablePreferences(){
        String id1Columns = prefs.get("ID3v1TableColumns", null);
        String id2Columns = prefs.get("ID3v2TableColumns", null);

        // The two tables are handled independently, so a bad ID3v1 layout does not affect the
        // ID3v2 table.
        if(id1Columns == null){
            id1ScrollPane.getTableConfiguration().resetTableColumns();
        }else if(!initTablePreferences(id1Columns.split(";"), id1Table)) {
            id1ScrollPane.getTableConfiguration().resetTableColumns();
        }
        
        if(id2Columns == null){
            id2ScrollPane.getTableConfiguration().resetTableColumns();
        }else if(!initTablePreferences(id2Columns.split(";"),id2Table)) {
            id2ScrollPane.getTableConfiguration().resetTableColumns();
        }
    }
    
    /**
     * Applies entries of the form "identifier.width" and returns false on any malformed one,
     * leaving the caller to reset. All parsing finishes before the columns are cleared, so bad
     * text leaves the current columns untouched. For an empty stored string, split gives one empty
     * entry; its indexOf('.') is -1, substring throws and false is returned.
     */
    protected boolean initTablePreferences(String[] columns, JTable table){
        int[] ids = new int[columns.length];
        int[] wid = new int[columns.length];
        try {
            //fill identifiers and widths
            for(int i=0;i<columns.length;i++){
                // "7.120" splits at the first dot into identifier 7 and width 120. An entry with
                // no dot makes substring throw, which is caught below.
                int breakPoint = columns[i].indexOf('.');
                String id = columns[i].substring(0,breakPoint);
                ids[i] = Integer.parseInt(id);
                String width = columns[i].substring(breakPoint+1,columns[i].length());
                wid[i] = Integer.parseInt(width);
            }
            
            //clear current columns of the table
            ExtendedIDTagTableModel tableModel = (ExtendedIDTagTableModel) table.getModel();
            // The columns are rebuilt from scratch in stored order. A failure after this point
            // also returns false, and the caller then resets to defaults.
            tableModel.removeAllColumns();
            TableColumnModel columnModel = table.getColumnModel();
            
            //set names, if value is unknown then set width to -1
            Vector columnNames = new Vector();
            for(int i=0;i<ids.length;i++){
                String name = Lng.get(ids[i]);
                // An identifier the installed pack does not know drops that column. Its width is
                // set to -1 so the width loop skips it.
                if(name != null){
                    columnNames.add(name);
                }else{
                    wid[i] = -1;
                }
            }
            tableModel.setColumns(columnNames);
            
            //set widths only for known names, which are the columns in their order
            int column = 0;
            // column counts only the kept columns, so widths stay aligned with model columns. For
            // entries a, b (unknown) and c, the widths of a and c go to columns 0 and 1.
            for(int i=0;i<ids.length;i++){
                if(wid[i] != -1){
                    columnModel.getColumn(column++).setPreferredWidth(wid[i]);
                }
            }
            
            //no exception, ok
            return true;
        }catch(IndexOutOfBoundsException e) {
            // Each of these exceptions means the stored layout cannot be applied, and each yields
            // false.
            return false;
        }catch(NumberFormatException e) {
            return false;
        }catch(IllegalArgumentException e) {
            return false;
        }
    }
    
    /**
     * Restores the browser state. With nothing stored, autoload is on, subfolder scanning and
     * appending are off, and the divider sits at 150.
     */
    protected void initBrowserPreferences(){
        //set browser properties
        String directory = prefs.get("BrowserDirectorySelected", null);
        if(directory != null){
            browser.setSelectedDirectory(new File(directory));
        }
        browser.setAutoloadCheckBoxSelected(prefs.getBoolean("BrowserAutoloadCheckBoxSelected",true));
        browser.setScanSubfoldersCheckBoxSelected(prefs.getBoolean("BrowserScanSubfoldersCheckBoxSelected",false));
        browser.setAppendCheckBoxSelected(prefs.getBoolean("BrowserAppendCheckBoxSelected",false));
        browser.setDividerLocation(prefs.getInt("BrowserDividerLocation",150));
    }
            
    protected void initWindowPreferences(){
        //set frame size and location
        int state = prefs.getInt("WindowExtendedState",JFrame.NORMAL);
        // A maximized window keeps the constructor's centred bounds for its normal size. Otherwise
        // the stored bounds apply only when all four values are present.
        if(state == MAXIMIZED_BOTH){
            setExtendedState(MAXIMIZED_BOTH);
        }else{
            int width = prefs.getInt("WindowWidth",-1);
            int height = prefs.getInt("WindowHeight",-1);
            int x = prefs.getInt("WindowXLocation",-1);
            int y = prefs.getInt("WindowYLocation",-1);
            // -1 is the default used for a missing value. If any of the four is missing, the
            // centred 800x600 bounds from the constructor stay.
            if(width != -1 && height != -1 && x != -1 && y != -1){
                setBounds(x,y,width,height);
            }
        }
    }
        
    /**
     * The main divider defaults to 250.
     */
    protected void initOtherPreferences(){
        splitPane01.setDividerLocation(prefs.getInt("SplitPane01DividerLocation",250));
        // -1 means no tab was stored, and the tabbed pane keeps its first tab.
        int index = prefs.getInt("SelectedTableIndex",-1);
        if(index >= 0){
            tabbedPane02.setSelectedIndex(index);
        }
    }
        
    /**
     * Builds the left tabs (browser and details) and the right side (table tabs above a strip of
     * interrupt button, progress bar, refresh and update), wires their listeners and publishes key
     * components. An installed pack is needed because every label comes from Lng.
     */
    protected void initComponents(){
        //create all components including custom ones
        splitPane01 = new JSplitPane();
        tabbedPane01 = new JTabbedPane();
        // The browser offers only files with the "mp3" extension and reports selections back to
        // this frame through fileBrowserFilesSelected.
        browser = new FileBrowser(this,new String[]{"mp3"});
        detailsPanel = new MP3DetailsPanel();
        panel01 = new JPanel();
        tabbedPane02 = new JTabbedPane();
        id1TableModel = new ExtendedIDTagTableModel();
        id1ScrollPane = new IDTagTableScrollPane(id1TableModel,1);
        id2TableModel = new ExtendedIDTagTableModel();
        id2ScrollPane = new IDTagTableScrollPane(id2TableModel,2);
        panel02 = new JPanel();
        interruptButton = new JButton();
        progressBar = new ATTProgressBar();
        refreshButton = new JButton();
        updateButton = new JButton();
        // The tables are created by their scroll panes. These fields only refer to them and must
        // keep pointing at those same tables.
        id1Table = id1ScrollPane.getTable();
        id2Table = id2ScrollPane.getTable();
        
        //register components with UIManager for access from other classes
        UIManager.put("ATTFrame", this);
        UIManager.put("ATTInterruptButton", interruptButton);
        UIManager.put("ATTProgressBar", progressBar);
        UIManager.put("ATTRefreshButton", refreshButton);
        UIManager.put("ATTUpdateButton", updateButton);
        UIManager.put("ATTID3v1Table", id1Table);
        UIManager.put("ATTID3v2Table", id2Table);
        
        //custom listeners
        id1Table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
                    public void valueChanged(ListSelectionEvent e){
                        // Intermediate events during a drag are ignored, so details load once per
                        // finished selection.
                        if(e.getValueIsAdjusting()) return;
                    
                        //show details for file, may be unchecked before refresh or update
                        if(id1Table.getSelectedRow() != id1TableModel.getRowCount() - 1 && id1Table.getSelectedRow() >= 0){
                            MP3File mp3 = (MP3File)id1TableModel.getValueAt(id1Table.getSelectedRow(),"MP3File");
                            // A file that has vanished from disk is reported, and its row is
                            // removed from both tables. The removal then selects a neighbouring
                            // row.
                            if(!checkMP3Format(mp3)){
                                JOptionPane.showMessageDialog(ATT.this,
                                    Lng.get(120001),mp3.getName(),JOptionPane.INFORMATION_MESSAGE);
                                
                                removeID1SelectedAndID2TableRow();
                            }else{
                                detailsPanel.setFile(mp3);
                                detailsPanel.setRowIndex(-1);
                            }
                        }else{ //user clicked on totals, no mp3 file data exist
                            detailsPanel.disableFile();
                        }
                    }
                 });
        id2Table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
                    public void valueChanged(ListSelectionEvent e){
                        if(e.getValueIsAdjusting()) return;
                   
                        //show details for file, may be unchecked before refresh or update
                        if(id2Table.getSelectedRow() != id2TableModel.getRowCount() - 1 && id2Table.getSelectedRow() >= 0){
                            MP3File mp3 = (MP3File)id2TableModel.getValueAt(id2Table.getSelectedRow(),"MP3File");
                            if(!checkMP3Format(mp3)){
                                JOptionPane.showMessageDialog(ATT.this,
                                    Lng.get(120001),mp3.getName(),JOptionPane.INFORMATION_MESSAGE);                                
                                removeID2SelectedAndID1TableRow();
                            }else{
                                detailsPanel.setFile(mp3);
                                // Also hands the thumbnail the row's picture data, in the
                                // five-vector form built by getID2TableData, together with the row
                                // index.
                                detailsPanel.setImageThumbData((Vector)id2TableModel.getValueAt(id2Table.getSelectedRow(),Lng.get(70037)),id2Table.getSelectedRow());
                            }
                        }else{ //user clicked on totals, no mp3 file data exist
                            detailsPanel.disableFile();
                            detailsPanel.disableImageThumb(true);
                        }
                    }
                 });
        id1Table.addKeyListener(new KeyAdapter() {
                    public void keyPressed(KeyEvent e) {
                        //work only if att is not on process
                        if(progressBar.dialogOnProcess()) return;
                    
                        // Delete without modifiers removes the selected file from both tables. It
                        // does nothing while a process runs, since the worker threads walk these
                        // same rows.
                        if(e.getKeyCode()==KeyEvent.VK_DELETE && e.getModifiers()==0){                            
                            removeID1SelectedAndID2TableRow();
                        }
                    }
                });
        id2Table.addKeyListener(new KeyAdapter() {
                    public void keyPressed(KeyEvent e) {
                        //work only if att is not on process
                        if(progressBar.dialogOnProcess()) return;
                    
                        if(e.getKeyCode()==KeyEvent.VK_DELETE && e.getModifiers()==0){                            
                            removeID2SelectedAndID1TableRow();
                        }
                    }
                });
        browser.addFileBrowserListener(this);
        tabbedPane01.add(Lng.get(30007),browser);
        tabbedPane01.add(Lng.get(30008),detailsPanel);
        tabbedPane02.add(Lng.get(30001),id1ScrollPane);
        tabbedPane02.add(Lng.get(30002),id2ScrollPane);
        tabbedPane02.addChangeListener(new ChangeListener(){
                                           public void stateChanged(ChangeEvent e){
                                               // Index 0 is the ID3v1 tab and 1 the ID3v2 tab, in
                                               // the order they were added above. Only ID3v2 rows
                                               // carry picture data, so the ID3v1 tab disables the
                                               // thumbnail and sets a hint on it.
                                               switch(tabbedPane02.getSelectedIndex()){
                                                   case 0:
                                                       detailsPanel.disableImageThumb(true);
                                                       detailsPanel.setImageThumbToolTipText(Lng.get(150001));
                                                       break;
                                                   case 1:
                                                       detailsPanel.setImageThumbToolTipText(null);
                                                       int selectedRow = id2Table.getSelectedRow();
                                                       // Thumbnail data is reloaded only for a real file
                                                       // row. No selection (-1) and the totals row are
                                                       // skipped.
                                                       if(selectedRow != -1 && selectedRow < id2TableModel.getRowCount() - 1){ //not clicked on totals or no selected row
                                                           detailsPanel.resetImageThumbData();
                                                       }
                                               }
                                           }
                                       });

        //set other components
        interruptButton.setText(Lng.get(30009));
        interruptButton.setToolTipText(Lng.get(30010));
        interruptButton.setEnabled(false);
        interruptButton.addActionListener(new ActionListener(){
                                              public void actionPerformed(ActionEvent event){
                                                  // The flag is set only while a process runs. The
                                                  // worker loops poll it at the top of each row and
                                                  // stop there.
                                                  if(progressBar.isProcessRunning()){
                                                      progressBar.setShouldInterruptProcess(true);
                                                  }
                                              }
                                          });
        refreshButton.setText(Lng.get(30003));
        refreshButton.setToolTipText(Lng.get(30004));
        refreshButton.addActionListener(new ActionListener(){
                                            public void actionPerformed(ActionEvent event){
                                                startRefreshing();
                                            }
                                        });
        updateButton.setText(Lng.get(30011));
        updateButton.setToolTipText(Lng.get(30012));
        updateButton.addActionListener(new ActionListener(){
                                           public void actionPerformed(ActionEvent event){
                                               startUpdating();
                                           }
                                       });
        
        //set layouts
        panel02.setLayout(new BoxLayout(panel02,BoxLayout.X_AXIS));
        panel02.add(interruptButton);
        panel02.add(progressBar);
        panel02.add(refreshButton);
        panel02.add(updateButton);
        panel01.setLayout(new BorderLayout());
        panel01.add(tabbedPane02,"Center");
        panel01.add(panel02,"South");
        // Lets the user collapse either side with one click. The browser and details go on the
        // left, the tables and button strip on the right.
        splitPane01.setOneTouchExpandable(true);
        splitPane01.setDividerSize(8);
        splitPane01.setLeftComponent(tabbedPane01);
        splitPane01.setRightComponent(panel01);
        Container pane = getContentPane();
        pane.setLayout(new BorderLayout());
        pane.add(splitPane01,"Center");
    }
        
    /**
     * Builds the File, Edit and Help menus. The work items call the same start methods as the
     * buttons, so the one-process gate in startProcessDialog applies to them too.
     */
    protected void initMenuBar(){
        //all menus and menu items
        JMenu fileMenu = new JMenu(Lng.get(20024));
        JMenuItem menuItem = fileMenu.add(Lng.get(20022));
        menuItem.setToolTipText(Lng.get(20023));
        menuItem.setIcon(new ImageIcon(getClass().getResource("/mvp/img/update01.gif")));
        // The shortcuts are F12 for update, F11 for refresh, Pause for interrupt, and Ctrl+2 and
        // Ctrl+1 for copying between the tables.
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F12,0));
        menuItem.addActionListener(new ActionListener(){
                                       public void actionPerformed(ActionEvent evt){
                                           startUpdating();
                                       }
                                   });
        menuItem = fileMenu.add(Lng.get(20002));
        menuItem.setToolTipText(Lng.get(20003));
        menuItem.setIcon(new ImageIcon(getClass().getResource("/mvp/img/refresh01.gif")));
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F11,0));
        menuItem.addActionListener(new ActionListener(){
                                       public void actionPerformed(ActionEvent evt){
                                           startRefreshing();
                                       }
                                   });
        menuItem = fileMenu.add(Lng.get(20019));
        menuItem.setToolTipText(Lng.get(20020));
        menuItem.setIcon(new ImageIcon(getClass().getResource("/mvp/img/interrupt01.gif")));      
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PAUSE,0));
        menuItem.addActionListener(new ActionListener(){
                                       public void actionPerformed(ActionEvent evt){
                                           // Unlike the interrupt button, this sets the flag even
                                           // when no process is running.
                                           progressBar.setShouldInterruptProcess(true);
                                       }
                                   });
        fileMenu.addSeparator();
        menuItem = fileMenu.add(Lng.get(20021));        
        menuItem.addActionListener(new ActionListener(){
                                       public void actionPerformed(ActionEvent evt){
                                           // The UIManager entry points to the same progress bar
                                           // as the field. Exit is refused while a process dialog
                                           // is open, and otherwise preferences are saved first.
                                           if(!((ATTProgressBar)UIManager.get("ATTProgressBar")).dialogOnProcess()){
                                               savePreferences();
                                               System.exit(0);
                                           }
                                       }
                                   });
               
        JMenu editMenu = new JMenu(Lng.get(20001));
        menuItem = editMenu.add(Lng.get(20006));
        menuItem.setToolTipText(Lng.get(20007));
        menuItem.setIcon(new ImageIcon(getClass().getResource("/mvp/img/copy1to201.gif")));
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2,KeyEvent.CTRL_DOWN_MASK));
        menuItem.addActionListener(new ActionListener(){
                                       public void actionPerformed(ActionEvent evt){
                                           startCopying1To2();
                                       }
                                   });
        menuItem = editMenu.add(Lng.get(20008));
        menuItem.setToolTipText(Lng.get(20009));
        menuItem.setIcon(new ImageIcon(getClass().getResource("/mvp/img/copy2to101.gif")));
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1,KeyEvent.CTRL_DOWN_MASK));
        menuItem.addActionListener(new ActionListener(){
                                       public void actionPerformed(ActionEvent evt){
                                           startCopying2To1();
                                       }
                                   });
        editMenu.addSeparator();
        menuItem = editMenu.add(Lng.get(20010));
        menuItem.setIcon(new ImageIcon(getClass().getResource("/mvp/img/configure101.gif")));
        menuItem.addActionListener(new ActionListener(){
                                       public void actionPerformed(ActionEvent evt){
                                           // The column configuration dialog opens only when no
                                           // process is running, because it changes the columns
                                           // the workers read.
                                           if(!progressBar.dialogOnProcess()){
                                               id1ScrollPane.getTableConfiguration().showColumnConfigurationDialog();
                                           }
                                       }
                                   });
        menuItem = editMenu.add(Lng.get(20011));
        menuItem.setIcon(new ImageIcon(getClass().getResource("/mvp/img/configure201.gif")));
        menuItem.addActionListener(new ActionListener(){
                                       public void actionPerformed(ActionEvent evt){
                                           if(!progressBar.dialogOnProcess()){
                                               id2ScrollPane.getTableConfiguration().showColumnConfigurationDialog();
                                           }
                                       }
                                   });
        editMenu.addSeparator();
        menuItem = editMenu.add(Lng.get(20012));
        menuItem.setIcon(new ImageIcon(getClass().getResource("/mvp/img/language01.gif")));
        menuItem.addActionListener(new ActionListener(){
                                       public void actionPerformed(ActionEvent evt){
                                           if(!progressBar.dialogOnProcess()){
                                               // The chooser is modal. Confirming a pack rebuilds
                                               // the whole frame through changeLanguagePack.
                                               new LanguagePackChooser(ATT.this).setVisible(true);
                                           }
                                       }
                                   });

        JMenu helpMenu = new JMenu(Lng.get(20013));
        menuItem = helpMenu.add(Lng.get(20014));
        menuItem.addActionListener(new ActionListener(){
                                       public void actionPerformed(ActionEvent evt){
                                           File help = null;
                                           String packFileName = Lng.installedPack.getName();
                                           // The Slovak and Czech packs both get the Slovak help
                                           // page, and every other pack gets the default one.
                                           boolean showSlovak = (packFileName.equals("Slovak.lng") || packFileName.equals("Czech.lng"));
                                           if(showSlovak){
                                               help = new File(System.getProperty("user.dir") + File.separator + "help" + File.separator + "id3faq_sk.html");
                                           }else{
                                               help = new File(System.getProperty("user.dir") + File.separator + "help" + File.separator + "id3faq.html");
                                           }
                                           // The local copy under a help folder in the working
                                           // directory is opened if present. Only when it is
                                           // missing is the user asked whether to open the online
                                           // copy.
                                           if(help.exists()){
                                               // A failure to start the browser is ignored without
                                               // a message.
                                               try{BrowserLauncher.openUrl(help);}catch(IOException ioe){}
                                           }else if(JOptionPane.showConfirmDialog(ATT.this, Lng.get(20017),
                                                                    Lng.get(20016), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION){ //open help from site
                                                try{
                                                    if(showSlovak){
                                                        BrowserLauncher.openUrl("http://www.tageditor.example/help/id3faq_sk.html");
                                                    }else{
                                                        BrowserLauncher.openUrl("http://www.tageditor.example/help/id3faq.html");
                                                    }
                                                }catch(IOException e){}
                                           }
                                       }
                                   });
        menuItem = helpMenu.add(Lng.get(20015));
        menuItem.addActionListener(new ActionListener(){
                                       public void actionPerformed(ActionEvent evt){
                                           File help = null;
                                           String packFileName = Lng.installedPack.getName();
                                           boolean showSlovak = (packFileName.equals("Slovak.lng") || packFileName.equals("Czech.lng"));
                                           if(showSlovak){
                                               help = new File(System.getProperty("user.dir") + File.separator + "help" + File.separator + "usingatt_sk.html");
                                           }else{
                                               help = new File(System.getProperty("user.dir") + File.separator + "help" + File.separator + "usingatt.html");
                                           }
                                           if(help.exists()){
                                               try{BrowserLauncher.openUrl(help);}catch(IOException ioe){}
                                           }else if(JOptionPane.showConfirmDialog(ATT.this, Lng.get(20017),
                                                                    Lng.get(20016), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION){ //open help from site
                                                try{
                                                    if(showSlovak){
                                                        BrowserLauncher.openUrl("http://www.tageditor.example/help/usingatt_sk.html");
                                                    }else{
                                                        BrowserLauncher.openUrl("http://www.tageditor.example/help/usingatt.html");
                                                    }
                                                }catch(IOException e){}
                                           }
                                       }
                                   });
        helpMenu.addSeparator();
        menuItem = helpMenu.add(Lng.get(20018));
        menuItem.setIcon(new ImageIcon(getClass().getResource("/mvp/img/att_icon.gif")));
        menuItem.addActionListener(new ActionListener(){
                                       public void actionPerformed(ActionEvent evt){
                                           new AboutATTDialog(ATT.this).setVisible(true);
                                       }
                                   });
        
        //create main menu bar
        JMenuBar bar = new JMenuBar();
        bar.add(fileMenu);
        bar.add(editMenu);
        // The glue takes up the free width, which pushes the Help menu to the right edge of the
        // bar.
        bar.add(Box.createHorizontalGlue());
        bar.add(helpMenu);

        //set menu bar to a frame
        super.setJMenuBar(bar);
    }
    
    /**
     * Preferences are saved first, while the shown pack is still installed, since the shown
     * column names are looked up in it for their identifiers. On success the new pack's file name
     * is stored, and the rebuilt frame reads it through the no-argument constructor. Column
     * layouts survive because they are stored by identifier and not by translated name.
     */
    public void changeLanguagePack(File pack){
        savePreferences();
        if(!Lng.installLanguagePack(pack)){
            JOptionPane.showMessageDialog(this,
            Lng.get(120002),pack.getName(), JOptionPane.ERROR_MESSAGE);
        }else{
            if(((ATTProgressBar)UIManager.get("ATTProgressBar")).dialogOnProcess()) return;
            
            //reset components and preferences preserving states
            prefs.put("InstalledLanguagePackFileName", pack.getName());
            att.dispose();
            // The no-argument constructor reads the pack name just stored and every other stored
            // preference. The rebuilt frame therefore keeps the layout, but its tables start
            // empty.
            att = new ATT();
            UIManager.put("ATTFrame",att);
            att.setVisible(true);
            
            System.gc();
        }
    }

    /**
     * Checks only that the file still exists on disk. Callers treat false as a vanished file and
     * drop its row.
     */
    protected boolean checkMP3Format(MP3File mp3){
        //check only if file exists
        if(!mp3.exists()){
            return false;
        }
        
        return true;
    }
    
    /**
     * append and files pass the request from fileBrowserFilesSelected on the event thread to
     * read() on the worker. read() clears files once it has used them.
     */
    protected boolean append=false;
    protected File[] files;
    
    /**
     * Called by the browser. A read starts only if startProcessDialog grants the progress bar.
     * When another process holds it, this selection is dropped.
     */
    public void fileBrowserFilesSelected(File[] files,boolean append){
        //no other process could be run, wait for process
        if(!progressBar.startProcessDialog()) return;
        
        //set reading arguments and start thread
        this.files = files;
        this.append = append;
        Thread t = new Thread(new Runnable(){
                    public void run(){
                        read();
                        
                        //on process finished, reset progress bar
                        progressBar.setValue(0);
                        // read() clears the interrupt flag only when it completes, so a flag still
                        // set here means the read stopped early and the interrupted message is
                        // shown.
                        if(progressBar.shouldInterruptProcess()){
                            progressBar.setString(Lng.get(140006), true);
                        }else{
                            progressBar.setString(Lng.get(140001), true);
                        }
                        progressBar.finishProcess();
                        System.gc();
                    }
                });
        // A daemon worker does not keep the JVM alive once the frame has exited.
        t.setDaemon(true);
        t.start();
    }
    
    /**
     * The guard excludes both no selection (-1) and the totals row.
     */
    protected void removeID1SelectedAndID2TableRow(){
        int index = id1Table.getSelectedRow();
        if(index >= 0 && index < id1TableModel.getRowCount() - 1){
            removeID1AndID2TableRow(index);
        }
    }
    
    protected void removeID2SelectedAndID1TableRow(){
        int index = id2Table.getSelectedRow();
        if(index >= 0 && index < id2TableModel.getRowCount() - 1){
            removeID2AndID1TableRow(index);
        }
    }
    
    /**
     * Statistics change only when the ID3v1 tab is shown. The paired removals call both
     * single-table removals, and each checks its own tab index, so the shown tab's call drops the
     * file from the statistics once.
     */
    protected void removeID1TableRow(int index){
        //if this table is shown, remove the file from statistics of details panel
        if(tabbedPane02.getSelectedIndex() == 0){
            // The file is fetched before removeRow, since index points at another row afterwards.
            detailsPanel.removeFileFromStats((MP3File)id1TableModel.getValueAt(index,"MP3File"));
        }
        
        //remove rows
        id1TableModel.removeRow(index);
        selectNearestID1TableRow(index);
    }
    
    protected void removeID2TableRow(int index){
        //if this table is shown, remove the file from statistics of details panel
        if(tabbedPane02.getSelectedIndex() == 1){
            detailsPanel.removeFileFromStats((MP3File)id2TableModel.getValueAt(index,"MP3File"));
        }
        
        //remove rows
        id2TableModel.removeRow(index);
        selectNearestID2TableRow(index);
    }
    
    /**
     * The file object is taken before the ID3v1 row goes. The ID3v2 table is then searched with
     * equals, the totals row excluded, and only the first match is removed.
     */
    protected void removeID1AndID2TableRow(int index){
        //find file at both tables and remove row from both tables
        Object mp3 = id1TableModel.getValueAt(index,"MP3File");
        // The same pairing runs in the other direction in removeID2AndID1TableRow.
        removeID1TableRow(index);
        
        for(int i=0;i<id2TableModel.getRowCount() - 1;i++){
            Object o = id2TableModel.getValueAt(i,"MP3File");
            if(o.equals(mp3)){
                removeID2TableRow(i);
                break;
            }
        }
    }
    
    protected void removeID2AndID1TableRow(int index){
        //find file at both tables and remove row from both tables
        Object mp3 = id2TableModel.getValueAt(index,"MP3File");
        removeID2TableRow(index);
        
        for(int i=0;i<id1TableModel.getRowCount() - 1;i++){
            Object o = id1TableModel.getValueAt(i,"MP3File");
            if(o.equals(mp3)){
                removeID1TableRow(i);
                break;
            }
        }
    }
    
    /**
     * Selects the same index if it still holds a file, otherwise the row before it. Example: 3
     * files plus totals, remove index 2; the 3 remaining rows put totals at index 2, so index 1 is
     * selected. With no files left nothing is selected.
     */
    protected void selectNearestID1TableRow(int index){
        if(index < id1TableModel.getRowCount() - 1){
            id1Table.getSelectionModel().setSelectionInterval(index,index);
        }else if( (--index) >= 0 && index < id1TableModel.getRowCount() - 1){
            id1Table.getSelectionModel().setSelectionInterval(index,index);
        }
    }

    protected void selectNearestID2TableRow(int index){
        if(index < id2TableModel.getRowCount() - 1){
            id2Table.getSelectionModel().setSelectionInterval(index,index);
        }else if( (--index) >= 0 && index < id2TableModel.getRowCount() - 1){
            id2Table.getSelectionModel().setSelectionInterval(index,index);
        }
    }
    
    /**
     * The worker reports the copied count against the number of ID3v1 file rows, where
     * getRowCount()-1 leaves out totals. -1 from copy1To2 means it reached the end.
     */
    protected void startCopying1To2(){
        //no other process could be run, wait for process
        if(!progressBar.startProcessDialog()) return;
        
        //copy1to2 on other thread
        Thread t = new Thread(new Runnable(){
                    public void run(){
                        int copiedCount = copy1To2();
                        // One data-changed event after the whole copy redraws the ID3v2 table.
                        id2TableModel.fireTableDataChanged();
                        
                        //on process finished, reset progress bar
                        progressBar.setValue(0);
                        if(copiedCount == -1){
                            progressBar.setString(Lng.get(140005), true);
                        }else{
                            // Example: an interrupt at row 4 of 10 files shows the count as
                            // "4/10".
                            progressBar.setString(Lng.get(140008) + " " + copiedCount + "/" + (id1Table.getRowCount()-1), true);
                        }
                        progressBar.finishProcess();
                    }
                });
        t.setDaemon(true);
        t.start();
    }
    
    /**
     * Copies each editable ID3v1 row into every ID3v2 row holding the same file, column by column
     * as the comments below name them. Returns -1 when all rows were visited, otherwise the index
     * of the row at which the interrupt was seen, which is also the number of rows passed.
     */
    protected int copy1To2(){
        progressBar.setString(Lng.get(40011));
        // Taken once before the loop. Position j in this array is row j of the ID3v2 model,
        // because getID2TableMP3Files fills it in row order.
        MP3File[] id2Files = getID2TableMP3Files();
        
        // Rows that are not editable are skipped, including their progress update.
        int id1Count = id1TableModel.getRowCount() - 1;
        for(int i=0;i<id1Count;i++){
            if(progressBar.shouldInterruptProcess()){
                return i;
            }
            
            //proceed only if row is editable
            if(id1TableModel.isRowEditable(i)){
                // Progress is the row position in percent. With 4 file rows, row index 1 gives
                // (2/4)*100 = 50.
                progressBar.setValue((int)(((double)(i+1)/((double)id1Count))*100));

                MP3File id1MP3 = (MP3File)id1TableModel.getValueAt(i,"MP3File");
                for(int j=0;j<id2Files.length;j++){
                    // There is no break, so if the same file is in several ID3v2 rows, each one
                    // receives the values.
                    if(id1MP3.equals(id2Files[j])){
                        //copy data for same entry
                        //tag
                        Object value = id1TableModel.getValueAt(i,Lng.get(50002));
                        id2TableModel.setValueAt(value,j,Lng.get(50002));
                        //title
                        value = id1TableModel.getValueAt(i,Lng.get(60001));
                        id2TableModel.setValueAt(value,j,Lng.get(70009));
                        //artist
                        value = id1TableModel.getValueAt(i,Lng.get(60002));
                        id2TableModel.setValueAt(value,j,Lng.get(70018));
                        //album
                        value = id1TableModel.getValueAt(i,Lng.get(60003));
                        id2TableModel.setValueAt(value,j,Lng.get(70002));
                        //year
                        value = id1TableModel.getValueAt(i,Lng.get(60004));
                        id2TableModel.setValueAt(value,j,Lng.get(70027));
                        //track
                        value = id1TableModel.getValueAt(i,Lng.get(60006));
                        id2TableModel.setValueAt(value,j,Lng.get(70023));
                        //genre
                        value = id1TableModel.getValueAt(i,Lng.get(60007));
                        id2TableModel.setValueAt(value,j,Lng.get(70004));
                        //id1 comment
                        value = id1TableModel.getValueAt(i,Lng.get(60005));
                        // A null ID3v1 comment and an empty one both clear the ID3v2 comment
                        // column.
                        if(value == null){
                            id2TableModel.setValueAt(null,j,Lng.get(70001));
                        }else if(value.toString().length() > 0){
                            // ID3v2 comment data has four parts: descriptions, contents, language
                            // codes and the selected index. One ID3v1 comment becomes a single
                            // entry with empty description and language and index 0.
                            // getID2AdjustedCommentData inserts before an empty description.
                            Vector des = new Vector();
                            des.add(""); //no description on id1 comment, put empty string
                            Vector com = new Vector();
                            com.add(value.toString());
                            Vector lng = new Vector();
                            lng.add(""); //no language, put empty string
                            Vector comData = new Vector(4);
                            comData.add(des);
                            comData.add(com);
                            comData.add(lng);
                            comData.add(new Integer(0));
                            
                            id2TableModel.setValueAt(comData,j,Lng.get(70001));
                        }else{ //empty comment - put null
                            id2TableModel.setValueAt(null,j,Lng.get(70001));
                        }
                    }
                }
            }
        }
        
        return -1;
    }
    
    /**
     * Mirror of startCopying1To2, counting against the ID3v2 file rows.
     */
    protected void startCopying2To1(){
        //no other process could be run, wait for process
        if(!progressBar.startProcessDialog()) return;
        
        //copy2to1 on other thread
        Thread t = new Thread(new Runnable(){
                    public void run(){
                        int copiedCount = copy2To1();
                        id1TableModel.fireTableDataChanged();
                        
                        //on process finished, reset progress bar
                        progressBar.setValue(0);
                        if(copiedCount == -1){
                            progressBar.setString(Lng.get(140004), true);
                        }else{
                            progressBar.setString(Lng.get(140008) + " " + copiedCount + "/" + (id2Table.getRowCount()-1), true);
                        }
                        progressBar.finishProcess();
                    }
                });
        t.setDaemon(true);
        t.start();
    }
    
    /**
     * Mirror of copy1To2 that narrows ID3v2 values to what ID3v1 holds. Text is cut to 30
     * characters, the track becomes a single number, and genres outside the ID3v1 list are
     * dropped. Its return values follow copy1To2.
     */
    protected int copy2To1(){
        progressBar.setString(Lng.get(40012));
        MP3File[] id1Files = getID1TableMP3Files();
        
        int id2Count = id2TableModel.getRowCount() - 1;
        for(int i=0;i<id2Count;i++){
            if(progressBar.shouldInterruptProcess()){
                return i;
            }
            
            //proceed only if row is editable
            if(id2TableModel.isRowEditable(i)){
                progressBar.setValue((int)(((double)(i+1)/((double)id2Count))*100));
                MP3File id2MP3 = (MP3File)id2TableModel.getValueAt(i,"MP3File");
                for(int j=0;j<id1Files.length;j++){                
                    if(id2MP3.equals(id1Files[j])){
                        //copy data for same entry
                        //tag
                        Object value = id2TableModel.getValueAt(i,Lng.get(50002));
                        id1TableModel.setValueAt(value,j,Lng.get(50002));
                        
                        //title
                        value = id2TableModel.getValueAt(i,Lng.get(70009));
                        // A 40-character title keeps its first 30 characters. Album, artist and
                        // comment are cut the same way.
                        if(value != null){
                            String title = value.toString();
                            if(title.length() > 30){
                                value = title.substring(0,30);
                            }
                        }
                        id1TableModel.setValueAt(value,j,Lng.get(60001));
                        
                        //album
                        value = id2TableModel.getValueAt(i,Lng.get(70002));
                        if(value != null){
                            String album = value.toString();
                            if(album.length() > 30){
                                value = album.substring(0,30);
                            }
                        }
                        id1TableModel.setValueAt(value,j,Lng.get(60003));
                        
                        //year
                        value = id2TableModel.getValueAt(i,Lng.get(70027));
                        id1TableModel.setValueAt(value,j,Lng.get(60004));
                        
                        //artist
                        value = id2TableModel.getValueAt(i,Lng.get(70019)); //search album artist first
                        // The artist value comes from the column filled from TPE2 frames. When
                        // that is missing or empty, the column filled from TPE1 frames is used,
                        // which may also be null.
                        boolean tryOther = false;
                        if(value == null){
                            tryOther = true;
                        }else if(value.toString().length() == 0){
                            tryOther = true;
                        }
                        if(tryOther){
                            value = id2TableModel.getValueAt(i,Lng.get(70018)); //search artist, may result null
                        }
                        if(value != null){
                            String artist = value.toString();
                            if(artist.length() > 30){
                                value = artist.substring(0,30);
                            }
                        }
                        id1TableModel.setValueAt(value,j,Lng.get(60002));
                        
                        //id1 comment - selected comment, language not important
                        value = id2TableModel.getValueAt(i,Lng.get(70001));
                        if(value == null){
                            id1TableModel.setValueAt(null,j,Lng.get(60005));
                        }else{
                            Vector commData = (Vector)value;
                            // Element 3 is the selected comment, and only that one is copied. A
                            // negative index clears the ID3v1 comment.
                            int index = ((Integer)commData.get(3)).intValue();
                            if(index >= 0){
                                Object comm = ((Vector)commData.get(1)).get(index);
                                String c = comm.toString();
                                if(c.length() > 30){
                                    comm = c.substring(0,30);
                                }
                                id1TableModel.setValueAt(comm,j,Lng.get(60005));
                            }else{
                                id1TableModel.setValueAt(null,j,Lng.get(60005));
                            }
                        }
                        
                        //track
                        value = id2TableModel.getValueAt(i,Lng.get(70023));
                        if(value == null){
                            id1TableModel.setValueAt(null,j,Lng.get(60006));
                        }else{
                            String track = value.toString();
                            if(track.length() > 0){
                                //check track/total
                                int index = track.indexOf("/");
                                // The value is split only when a slash follows at least one
                                // character. "3/12" gives "3", while "/12" stays whole and fails
                                // to parse below.
                                if(index > 0){
                                    track = track.split("/")[0];
                                }
                                
                                //track can be only 1-255
                                try{
                                    int parsedInt = Integer.parseInt(track);
                                    // Values above 255 are reduced with % 255. 300 gives 45, and
                                    // 510 gives 0, which is turned into 255. Text that is not a
                                    // number is copied unchanged.
                                    if(parsedInt > 0xFF){
                                        int newInt = parsedInt % 0xFF;
                                        if(newInt == 0 && parsedInt > 0){
                                            newInt = 0xFF;
                                        }
                                        track = Integer.toString(newInt);
                                    }
                                }catch(NumberFormatException nfe){}
                                
                                id1TableModel.setValueAt(track,j,Lng.get(60006));
                            }else{
                                id1TableModel.setValueAt(null,j,Lng.get(60006));
                            }
                        }
                        
                        //genre
                        value = id2TableModel.getValueAt(i,Lng.get(70004));
                        if(value == null){
                            id1TableModel.setValueAt(null,j,Lng.get(60007));
                        }else{
                            // The ID3v2 genre text is converted by ID2GenreParser first, then
                            // looked up in the ID3v1 genre list.
                            String genre = ID2GenreParser.parseGenre(value);
                            if(GenreHandler.getGenreIndex(genre) == 255){ //unknown genre
                                id1TableModel.setValueAt(null,j,Lng.get(60007));
                            }else{
                                id1TableModel.setValueAt(genre,j,Lng.get(60007));
                            }
                        }
                    }
                }
            }
        }
        
        return -1;
    }
    
    /**
     * Runs on the worker from fileBrowserFilesSelected. It builds file objects, drops already
     * listed files in append mode, reads both tag versions, sets or appends the table data and
     * statistics, then marks read-only rows. An interrupt returns before any table changes and
     * leaves the flag set for the caller.
     */
    protected void read(){
        if(files == null) return;
        progressBar.setString(Lng.get(40001));
        
        //get all accepted MP3 files
        MP3File[] mp3 = getMP3Files(files);
        // Cleared so a later call without a new selection does nothing.
        files = null;
        if(mp3 == null) return;
        // Append mode compares only against the ID3v1 table. With a.mp3 and b.mp3 listed and b.mp3
        // and c.mp3 selected, only c.mp3 is read.
        mp3 = (append) ? getFilteredMP3Files(mp3,getID1TableMP3Files()):mp3;
        
        //get table data
        progressBar.setString(Lng.get(40002));        
        // On interrupt getID1TableData returns null. getID2TableData then returns null at its
        // first check, because the flag is still set, and the test below returns before either
        // result is used.
        Vector[] id1Data = getID1TableData(mp3);
        progressBar.setString(Lng.get(40003));
        Vector[] id2Data = getID2TableData(mp3);
        if(progressBar.shouldInterruptProcess()) return;
        
        //set table data to tables
        progressBar.setString(Lng.get(40004));
        
        if(append){
            // Appending adds to the existing statistics, and replacing resets them to this set of
            // files.
            detailsPanel.addFilesToStats(mp3);
            id1TableModel.appendTableData(id1Data[0],id1Data[1]);
            id2TableModel.appendTableData(id2Data[0],id2Data[1]);
        }else{
            detailsPanel.setFilesToStats(mp3);
            id1TableModel.setTableData(id1Data[0],id1Data[1]);
            id2TableModel.setTableData(id2Data[0],id2Data[1]);
        }
       
        //set non-editable rows
        for(int i=0;i<mp3.length;i++){
            if(!mp3[i].canWrite()){
                // Appended rows sit just before the totals row. With 5 old files and 3 new ones,
                // rowCount is 9, so new row i is at i + 9 - 1 - 3 = i + 5.
                int index = (append) ? i + id1TableModel.getRowCount() - 1 - mp3.length : i;
                id1TableModel.setRowEditable(false,index);
            }
        }
        // The ID2 reader leaves out files it cannot read, so its rows are counted on their own.
        for(int i=0;i<id2Data[0].size();i++){
            if(!((MP3File)((Vector)id2Data[0].get(i)).get(0)).canWrite()){
                id2TableModel.setRowEditable(false,(append) ? i + id2TableModel.getRowCount() - 1 - id2Data[0].size() : i);
            }
        }
        
        // Reached only when the read completes, so a set flag tells the caller it was interrupted.
        progressBar.setShouldInterruptProcess(false);
    }
    
    /**
     * Wraps each file in MP3File. Files it rejects as not MP3 are skipped without a message, and
     * other read errors are printed and skipped. Returns null on interrupt, which read() treats as
     * a stop.
     */
    protected MP3File[] getMP3Files(File[] files){
        ArrayList list = new ArrayList();
        for(int i=0;i<files.length;i++){
            if(progressBar.shouldInterruptProcess()){
                return null;
            }
            
            // Progress counts input files, skipped ones included.
            progressBar.setValue((int)(((double)(i+1)/((double)files.length))*100));

            try{
                MP3File mp3 = new MP3File(files[i].getPath());
                list.add(mp3);
            }catch(NoMP3FormatException fe){
            }catch(IOException ioe){ioe.printStackTrace();}
        }
        
        MP3File[] mp3s = new MP3File[list.size()];
        for(int i=0;i<mp3s.length;i++){
            mp3s[i] = (MP3File)list.get(i);
        }
        
        return mp3s;
    }
    
    /**
     * Keeps, in their original order, the files that equal none of filter. Every file is compared
     * with every filter entry.
     */
    protected MP3File[] getFilteredMP3Files(MP3File[] files,MP3File[] filter){
        ArrayList list = new ArrayList();
        for(int i=0;i<files.length;i++){
            boolean equals = false;
            for(int j=0;j<filter.length;j++){
                if(files[i].equals(filter[j])){
                    equals = true;
                    break;
                }
            }
            
            if(!equals){
                list.add(files[i]);
            }
        }
        
        int filteredCount = list.size();
        MP3File[] filtered = new MP3File[filteredCount];
        for(int i=0;i<filteredCount;i++){
            filtered[i] = (MP3File)list.get(i);
        }

        return filtered;
    }
    
    /**
     * One entry per file row, in row order. The totals row is left out by the -1.
     */
    protected MP3File[] getID1TableMP3Files(){
        int count = id1TableModel.getRowCount() - 1;
        MP3File[] mp3 = new MP3File[count];
        for(int i=0;i<count;i++){
            mp3[i] = (MP3File)id1TableModel.getValueAt(i,"MP3File");
        }
        return mp3;
    }
    
    protected MP3File[] getID2TableMP3Files(){
        int count = id2TableModel.getRowCount() - 1;
        MP3File[] mp3 = new MP3File[count];
        for(int i=0;i<count;i++){
            mp3[i] = (MP3File)id2TableModel.getValueAt(i,"MP3File");
        }
        return mp3;
    }

    /**
     * One row per file: the "MP3File" key, then the name and tag-present columns. The seven tag
     * fields follow only when the file has an ID3v1 tag. A file that cannot be read still gets a
     * row with the tag column false. Returns {values, column names}, or null on interrupt.
     */
    protected Vector[] getID1TableData(MP3File[] mp3Files){
        Vector data = new Vector();
        Vector id = new Vector();
        
        for(int i=0;i<mp3Files.length;i++){
            if(progressBar.shouldInterruptProcess()){
                return null;
            }
            
            progressBar.setValue((int)(((double)(i+1)/((double)mp3Files.length))*100));

            MP3File mp3 = mp3Files[i];
            Vector rowData = new Vector();
            Vector rowID = new Vector();
            rowData.add(mp3);
            rowID.add("MP3File");
            rowData.add(mp3.getName());
            rowID.add(Lng.get(50001));
            try{
                ID3v1 tag = new ID3v1(mp3);
                // Stored as a Boolean. updateID1 later compares its string form with "true" to
                // decide between writing and removing the tag.
                rowData.add(new Boolean(tag.tag()));
                rowID.add(Lng.get(50002));
                if(tag.tag()){
                    rowData.add(tag.getTitle());
                    rowID.add(Lng.get(60001));
                    rowData.add(tag.getArtist());
                    rowID.add(Lng.get(60002));
                    rowData.add(tag.getAlbum());
                    rowID.add(Lng.get(60003));
                    rowData.add(tag.getYear());
                    rowID.add(Lng.get(60004));
                    rowData.add(tag.getComment());
                    rowID.add(Lng.get(60005));
                    // The track is stored as an Integer. copy2To1 and updateID1 work with its
                    // string form.
                    rowData.add(new Integer(tag.getTrack()));
                    rowID.add(Lng.get(60006));
                    rowData.add(tag.getGenre());
                    rowID.add(Lng.get(60007));
                }
            }catch(IOException ioe){
                rowData.add(new Boolean(false));
                rowID.add(Lng.get(50002));
            }
            data.add(rowData);
            id.add(rowID);
        }
        
        return new Vector[]{data,id};
    }
    
    /**
     * Same row layout as getID1TableData, with one column per supported frame, plus a combined
     * comment column and a picture column. Unlike the ID3v1 reader, a file that throws IOException
     * gets no row at all, so the result can be shorter than the input. An unsupported tag version
     * gives a row with the tag column false.
     */
    protected Vector[] getID2TableData(MP3File[] mp3Files){
        Vector data = new Vector();
        Vector id = new Vector();
        
        for(int i=0;i<mp3Files.length;i++){
            if(progressBar.shouldInterruptProcess()){
                return null;
            }
            
            progressBar.setValue((int)(((double)(i+1)/((double)mp3Files.length))*100));

            MP3File mp3 = mp3Files[i];
            Vector rowData = new Vector();
            Vector rowID = new Vector();
            // IDs already given a column for this file, so a repeated text or URL frame keeps only
            // its first value. COMM and APIC are never recorded here, so every one of them is
            // collected.
            Vector tagFrames = new Vector();
            rowData.add(mp3);
            rowID.add("MP3File");
            rowData.add(mp3.getName());
            rowID.add(Lng.get(50001));
            try{
                ID3v2Reader reader = mp3.getID3v2Reader();
                rowData.add(new Boolean(reader.tag()));
                rowID.add(Lng.get(50002));
                if(reader.tag()){
                    // Frames are processed in the order the reader returns them, and that order
                    // decides which duplicate wins.
                    Frame[] frames = reader.readAllFrames();
                    /*
                     * comment data consists of three Vectors with
                     * description, content and language code;
                     * an Integer index of the selected comment is appended later
                     */
                    Vector comments = new Vector();
                    comments.add(new Vector());
                    comments.add(new Vector());
                    comments.add(new Vector());
                    
                    /*
                     * picture data consists of five Vectors with
                     * path from where image has been loaded, format, description, type
                     * and its index among the file's APIC frames
                     * all five Vectors are always filled and have the same size
                     */
                    Vector pictures = new Vector();
                    pictures.add(new Vector()); //path
                    pictures.add(new Vector()); //suffix
                    pictures.add(new Vector()); //description
                    pictures.add(new Vector()); //PictureType
                    pictures.add(new Vector()); //index among the APIC frames
                    int apicCount = 0; // APIC frames read so far, skipped ones included
                    
                    for(int a=0;a<frames.length;a++){
                        String frameID = frames[a].getID();
                        
                        if(canAdd(frameID, tagFrames)){
                            if(!frameID.equals("COMM") && !frameID.equals("APIC")){
                                tagFrames.add(frameID);
                            }
                            
                            if(frameID.equals("APIC")){
                                APICParser parser = new APICParser(frames[a]);
                                String suffix = parser.getImageSuffix();
                                // Counted before the suffix test so later pictures keep their true
                                // position. For APIC frames valid, invalid, valid, the kept
                                // pictures get indices 0 and 2.
                                apicCount++;
                                if(suffix == null) continue; //if invalid format continue
                                ((Vector)pictures.get(0)).add(mp3Files[i].getPath());
                                ((Vector)pictures.get(1)).add(suffix.toUpperCase());
                                ((Vector)pictures.get(2)).add(parser.getDescription());
                                ((Vector)pictures.get(3)).add(new Integer(parser.getPictureType()));
                                // The picture's position among all APIC frames of this file.
                                // updateID2 passes it to WritableAPIC to pick the picture back out
                                // of this file's tag.
                                ((Vector)pictures.get(4)).add(new Integer(apicCount - 1));
                            }
                            
                            if(frameID.equals("COMM")){
                                COMMParser parser = new COMMParser(frames[a]);
                                String comm = parser.getComment();
                                // Comments with empty text are left out, though their description
                                // and language would have been kept.
                                if(comm.length() > 0){
                                    ((Vector)comments.get(0)).add(parser.getDescription());
                                    ((Vector)comments.get(1)).add(comm);
                                    ((Vector)comments.get(2)).add(parser.getLanguageCode());
                                }
                            }else if(frameID.equals("TALB")){
                                // Each text frame becomes a column named by the pack string for
                                // its ID. updateID2 looks the value up by the same name to write
                                // the frame back.
                                rowData.add(new TextFrameParser(frames[a]).getText());
                                rowID.add(Lng.get(70002));
                            }else if(frameID.equals("TCOM")){
                                rowData.add(new TextFrameParser(frames[a]).getText());
                                rowID.add(Lng.get(70003));
                            }else if(frameID.equals("TCON")){
                                rowData.add(new TextFrameParser(frames[a]).getText());
                                rowID.add(Lng.get(70004));
                            }else if(frameID.equals("TCOP")){
                                rowData.add(new TextFrameParser(frames[a]).getText());
                                rowID.add(Lng.get(70005));
                            }else if(frameID.equals("TENC")){
                                rowData.add(new TextFrameParser(frames[a]).getText());
                                rowID.add(Lng.get(70006));
                            }else if(frameID.equals("TEXT")){
                                rowData.add(new TextFrameParser(frames[a]).getText());
                                rowID.add(Lng.get(70007));
                            }else if(frameID.equals("TIT1")){
                                rowData.add(new TextFrameParser(frames[a]).getText());
                                rowID.add(Lng.get(70008));
                            }else if(frameID.equals("TIT2")){
                                rowData.add(new TextFrameParser(frames[a]).getText());
                                rowID.add(Lng.get(70009));
                            }else if(frameID.equals("TIT3")){
                                rowData.add(new TextFrameParser(frames[a]).getText());
                                rowID.add(Lng.get(70010));
                            }else if(frameID.equals("TLAN")){
                                // a known ISO 639-2 code is shown as its language
                                String lngCode = new TextFrameParser(frames[a]).getText();
                                rowData.add(Norm.isISO_639_2_LanguageCode(lngCode) < 0 ? lngCode : Norm.getISO_639_2_Language(lngCode));
                                rowID.add(Lng.get(70011));
                            }else if(frameID.equals("TOAL")){
                                rowData.add(new TextFrameParser(frames[a]).getText());
                                rowID.add(Lng.get(70012));
                            }else if(frameID.equals("TOFN")){
                                rowData.add(new TextFrameParser(frames[a]).getText());
                                rowID.add(Lng.get(70013));
                            }else if(frameID.equals("TOLY")){
                                rowData.add(new TextFrameParser(frames[a]).getText());
                                rowID.add(Lng.get(70014));
                            }else if(frameID.equals("TOPE")){
                                rowData.add(new TextFrameParser(frames[a]).getText());
                                rowID.add(Lng.get(70015));
                            }else if(frameID.equals("TORY")){
                                rowData.add(new TextFrameParser(frames[a]).getText());
                                rowID.add(Lng.get(70016));
                            }else if(frameID.equals("TOWN")){
                                rowData.add(new TextFrameParser(frames[a]).getText());
                                rowID.add(Lng.get(70017));
                            }else if(frameID.equals("TPE1")){
                                rowData.add(new TextFrameParser(frames[a]).getText());
                                rowID.add(Lng.get(70018));
                            }else if(frameID.equals("TPE2")){
                                rowData.add(new TextFrameParser(frames[a]).getText());
                                rowID.add(Lng.get(70019));
                            }else if(frameID.equals("TPE3")){
                                rowData.add(new TextFrameParser(frames[a]).getText());
                                rowID.add(Lng.get(70020));
                            }else if(frameID.equals("TPE4")){
                                rowData.add(new TextFrameParser(frames[a]).getText());
                                rowID.add(Lng.get(70021));
                            }else if(frameID.equals("TPUB")){
                                rowData.add(new TextFrameParser(frames[a]).getText());
                                rowID.add(Lng.get(70022));
                            }else if(frameID.equals("TRCK")){
                                rowData.add(new TextFrameParser(frames[a]).getText());
                                rowID.add(Lng.get(70023));
                            }else if(frameID.equals("TRSN")){
                                rowData.add(new TextFrameParser(frames[a]).getText());
                                rowID.add(Lng.get(70024));
                            }else if(frameID.equals("TRSO")){
                                rowData.add(new TextFrameParser(frames[a]).getText());
                                rowID.add(Lng.get(70025));
                            }else if(frameID.equals("TSRC")){
                                rowData.add(new TextFrameParser(frames[a]).getText());
                                rowID.add(Lng.get(70026));
                            }else if(frameID.equals("TSSE")){
                                rowData.add(new TextFrameParser(frames[a]).getText());
                                rowID.add(Lng.get(70036));
                            }else if(frameID.equals("TYER")){
                                rowData.add(new TextFrameParser(frames[a]).getText());
                                rowID.add(Lng.get(70027));
                            }else if(frameID.equals("WCOM")){
                                // URL frames go through URLFrameParser instead of the text parser,
                                // and updateID2 writes them back as WritableURLFrame.
                                rowData.add(new URLFrameParser(frames[a]).getURL());
                                rowID.add(Lng.get(70028));
                            }else if(frameID.equals("WCOP")){
                                rowData.add(new URLFrameParser(frames[a]).getURL());
                                rowID.add(Lng.get(70029));
                            }else if(frameID.equals("WOAF")){
                                rowData.add(new URLFrameParser(frames[a]).getURL());
                                rowID.add(Lng.get(70030));
                            }else if(frameID.equals("WOAR")){
                                rowData.add(new URLFrameParser(frames[a]).getURL());
                                rowID.add(Lng.get(70031));
                            }else if(frameID.equals("WOAS")){
                                rowData.add(new URLFrameParser(frames[a]).getURL());
                                rowID.add(Lng.get(70032));
                            }else if(frameID.equals("WORS")){
                                rowData.add(new URLFrameParser(frames[a]).getURL());
                                rowID.add(Lng.get(70033));
                            }else if(frameID.equals("WPAY")){
                                rowData.add(new URLFrameParser(frames[a]).getURL());
                                rowID.add(Lng.get(70034));
                            }else if(frameID.equals("WPUB")){
                                rowData.add(new URLFrameParser(frames[a]).getURL());
                                rowID.add(Lng.get(70035));
                            }
                        }
                    }
                    
                    // The comment column exists only when at least one comment was kept. The
                    // selected index starts at 0.
                    if(((Vector)comments.get(0)).size() > 0){
                        comments.add(new Integer(0)); //index to selected row
                        rowData.add(comments);
                        rowID.add(Lng.get(70001));
                    }
                    
                    // The picture column exists only when at least one picture had a known image
                    // format.
                    if(((Vector)pictures.get(0)).size() > 0){
                        rowData.add(pictures);
                        rowID.add(Lng.get(70037));
                    }
                }
            }catch(IOException e){
                //file can't be read, skip it
                continue;
            }catch(UnsupportedVersionException e){
                // A tag in an unsupported version is shown as having no tag. It is not read
                // further.
                rowData.add(new Boolean(false));
                rowID.add(Lng.get(50002));
            }
            data.add(rowData);
            id.add(rowID);
        }
        
        return new Vector[]{data,id};
    }
    
    /**
     * Linear search. Returns true when id is not yet in frames.
     */
    protected boolean canAdd(String id, Vector frames){
        for(int i=0;i<frames.size();i++){
            if(((String)frames.get(i)).equals(id)){ //same id
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * The worker turns update's two counts into a message. Extended row data is cleared only when
     * both passes finished and every file was written.
     */
    protected void startUpdating(){
        //no other process could be run, wait for process
        if(!progressBar.startProcessDialog()) return;
        
        //update on other thread
        Thread t = new Thread(new Runnable(){
                    public void run(){
                        int[] updatedCount = update();
                        
                        //on process finished, reset progress bar
                        progressBar.setValue(0);
                        // Both values must be -1, meaning neither pass was interrupted, and every
                        // file must have been written. Only then are the extended row data of both
                        // tables cleared.
                        if(updatedCount[0] <= -1 && updatedCount[1] <= -1 && unwrittenFiles.size() == 0){ //must be both values < 0 to show this message
                            progressBar.setString(Lng.get(140010), true);
                            id1TableModel.clearExtendedRowData();
                            id2TableModel.clearExtendedRowData();
                        }else if(updatedCount[0] <= -1 && updatedCount[1] <= -1){
                            // Both passes finished but some files were not written. The extended
                            // row data stays, and the unwritten names were already listed in a
                            // dialog.
                            progressBar.setString(Lng.get(140003), true);
                        }else{
                            // An unfinished pass shows its count and a finished one the file
                            // total. With 10 files, an interrupt at ID3v1 row 3 gives "3(v1) &
                            // 0(v2) / 10", since updateID2 stops at once. An interrupt at ID3v2
                            // row 7 gives "10(v1) & 7(v2) / 10".
                            int filesCount = id2Table.getRowCount()-1;
                            progressBar.setString(Lng.get(140009) + " " + ((updatedCount[0] > -1)?updatedCount[0]:filesCount) + "(v1)" + " & " + ((updatedCount[1] > -1)?updatedCount[1]:filesCount) + "(v2) / " + filesCount, true);
                        }
                        progressBar.finishProcess();
                        
                        System.gc();
                    }
                });
        t.setDaemon(true);
        t.start();
    }
    
    /** Names of the files whose tag the last update could not write, each followed by (v1) or (v2). */
    protected ArrayList unwrittenFiles = new ArrayList();
    
    /**
     * Runs ID3v1 before ID3v2. Once an interrupt stops updateID1, the flag is still set, so
     * updateID2 returns at its first row with 0. The files that could not be written are shown in
     * an error message. The invalid-files dialog appears only when both passes completed and at
     * least one file had vanished.
     */
    protected int[] update(){
        ArrayList invalid1Files = new ArrayList();
        ArrayList invalid2Files = new ArrayList();
        // A new list for each run. The worker in startUpdating reads its size after update
        // returns.
        unwrittenFiles = new ArrayList();
        
        //check all files on table
        progressBar.setString(Lng.get(40013));
        invalid1Files = updateID1();
        progressBar.setString(Lng.get(40014));
        invalid2Files = updateID2();
        
        //refresh stats pane
        progressBar.setString(Lng.get(40015));
        // The statistics are rebuilt from the ID3v1 table after both passes, since either pass may
        // have removed rows or rewritten tags.
        detailsPanel.setFilesToStats(getID1TableMP3Files());
        
        //return interrupted counts or show invalid files
        int[] counts = new int[2];
        // Element 0 of each list is -1 for a finished pass or the row index of the interrupt. Any
        // further elements are names of vanished files.
        counts[0] = ((Integer)invalid1Files.get(0)).intValue();
        counts[1] = ((Integer)invalid2Files.get(0)).intValue();
        if(unwrittenFiles.size() > 0){
            JOptionPane.showMessageDialog(this,new Object[]{Lng.get(120015),new JScrollPane(new JList(unwrittenFiles.toArray()))},
                Lng.get(120012),JOptionPane.ERROR_MESSAGE);
        }
        if(counts[0] > -1 || counts[1] > -1){
            return counts;
        }else if(invalid1Files.size() > 1 || invalid2Files.size() > 1){
            // The counts are removed so the dialog lists only file names.
            invalid1Files.remove(0);
            invalid2Files.remove(0);
            new InvalidFilesDialog(this,invalid1Files.toArray(),invalid2Files.toArray()).setVisible(true);
        }
        
        return counts;
    }
    
    /**
     * Walks the ID3v1 rows. Rows whose file vanished are dropped, modified editable rows are
     * written, and rows that are locked or whose file became read-only are read again. Returns a
     * list whose first element is -1, or the row index at an interrupt, followed by names of
     * vanished files.
     */
    protected ArrayList updateID1(){
        ArrayList invalidFiles = new ArrayList();
        invalidFiles.add(new Integer(-1));
            
        for(int i=0;i<id1TableModel.getRowCount()-1;i++){
            if(progressBar.shouldInterruptProcess()){
                invalidFiles.set(0,new Integer(i));
                return invalidFiles;
            }
            
            // The divisor is recomputed on each pass because removals shrink the table. After one
            // removal from 10 file rows it is 9.
            progressBar.setValue((int)(((double)(i+1)/((double)(id1TableModel.getRowCount()-1)))*100));
            
            try{
                MP3File mp3 = (MP3File)id1TableModel.getValueAt(i,"MP3File");
                
                if(!checkMP3Format(mp3)){
                    //file does not exist anymore
                    invalidFiles.add(mp3.getName());
                    removeID1TableRow(i--); //the next row has moved into this index
                }else if(id1TableModel.isRowEditable(i) && mp3.canWrite()){
                    if(id1TableModel.isRowModified(i)){
                        // A tag column that is not "true" removes the ID3v1 tag. It does not write
                        // empty fields.
                        if(!id1TableModel.getValueAt(i,Lng.get(50002)).toString().equals("true")){
                            //no tag, remove it
                            mp3.getID3v1().removeTag();
                        }else{
                            Object title = id1TableModel.getValueAt(i,Lng.get(60001));
                            Object artist = id1TableModel.getValueAt(i,Lng.get(60002));
                            Object album = id1TableModel.getValueAt(i,Lng.get(60003));
                            Object year = id1TableModel.getValueAt(i,Lng.get(60004));
                            Object comment = id1TableModel.getValueAt(i,Lng.get(60005));
                            Object track = id1TableModel.getValueAt(i,Lng.get(60006));
                            Object genre = id1TableModel.getValueAt(i,Lng.get(60007));

                            // A null or empty track is written as 0. A non-numeric track makes parseInt
                            // throw NumberFormatException, and the catch below names this file as not
                            // written.
                            mp3.getID3v1().writeTag((title==null)?null:title.toString(),
                                    (artist==null)?null:artist.toString(),
                                    (album==null)?null:album.toString(),
                                    (year==null)?null:year.toString(),
                                    (comment==null)?null:comment.toString(),
                                    (track==null || track.toString().length()==0)?0:Integer.parseInt(track.toString()),
                                    (genre==null)?null:genre.toString());
                        }
                    }
                }else{ //row can not be edited or mp3 is read-only
                    //reread the row from the file
                    id1TableModel.setRowEditable(mp3.canWrite(),i);
                    // The editable flag follows the file's current write permission, so a file
                    // that became writable is editable again. Its row is replaced with what is on
                    // disk, and any unsaved edits in it are dropped.
                    Vector[] id1Data = getID1TableData(new MP3File[]{mp3});
                    id1TableModel.setRow((Vector)id1Data[0].get(0),(Vector)id1Data[1].get(0),i);
                }
            }catch(NumberFormatException nfe){
                // A non-numeric track (NumberFormatException) or a write failure names the file
                // with "(v1)". The loop then goes on with the next row.
                unwrittenFiles.add(id1TableModel.getValueAt(i,Lng.get(50001))+" (v1)");
            }catch(IOException ioe){
                unwrittenFiles.add(id1TableModel.getValueAt(i,Lng.get(50001))+" (v1)");
            }
        }
        
        return invalidFiles;
    }
        
    /**
     * Same row walk as updateID1, for ID3v2. A modified row is written as a version 3 tag. Each
     * non-empty column becomes a frame, the comments gain this program's own comment, and the
     * stored pictures are added again, all collected in the writer and written by one update call.
     */
    protected ArrayList updateID2(){
        ArrayList invalidFiles = new ArrayList();
        invalidFiles.add(new Integer(-1));
            
        for(int i=0;i<id2TableModel.getRowCount()-1;i++){
            if(progressBar.shouldInterruptProcess()){
                invalidFiles.set(0,new Integer(i));
                return invalidFiles;
            }
            
            progressBar.setValue((int)(((double)(i+1)/((double)(id2TableModel.getRowCount()-1)))*100));
            
            try{
                MP3File mp3 = (MP3File)id2TableModel.getValueAt(i,"MP3File");
                
                if(!checkMP3Format(mp3)){
                    //file does not exist anymore
                    invalidFiles.add(mp3.getName());
                    removeID2TableRow(i--); //the next row has moved into this index
                }else if(id2TableModel.isRowEditable(i) && mp3.canWrite()){
                    if(id2TableModel.isRowModified(i)){
                        Object value;
                        // Every frame below is also built for version 3.
                        ID3v2Writer writer = mp3.getID3v2Writer(3);
                        // A tag column that is not "true" removes the whole ID3v2 tag, and the
                        // columns are ignored.
                        if(!id2TableModel.getValueAt(i,Lng.get(50002)).toString().equals("true")){
                            //no tag, remove whole ID3v2 tag
                            writer.remove();
                        }else{
                            value = id2TableModel.getValueAt(i,Lng.get(70002));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableTextFrame("TALB",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70003));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableTextFrame("TCOM",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70004));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableTextFrame("TCON",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70005));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableTextFrame("TCOP",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70006));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableTextFrame("TENC",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70007));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableTextFrame("TEXT",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70008));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableTextFrame("TIT1",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70009));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableTextFrame("TIT2",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70010));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableTextFrame("TIT3",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70011));
                            if(value != null)
                                if(value.toString().length() > 0){
                                    // a known language is written as its ISO 639-2 code, any other text as it is
                                    String lngCode = value.toString();
                                    try{
                                        // The first code for a known language name is used. Any
                                        // other text makes the lookup throw
                                        // IllegalArgumentException and is written unchanged.
                                        lngCode = Norm.getISO_639_2_LanguageCodes(lngCode)[0];
                                    }catch(IllegalArgumentException e){
                                    }
                                    // The TLAN, TORY, TRCK and TYER frames get an explicit
                                    // "ISO_8859_1" encoding, and the other text frames are built
                                    // without one.
                                    writer.add(new WritableTextFrame("TLAN",lngCode,"ISO_8859_1",3));
                                }
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70012));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableTextFrame("TOAL",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70013));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableTextFrame("TOFN",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70014));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableTextFrame("TOLY",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70015));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableTextFrame("TOPE",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70016));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableTextFrame("TORY",value.toString(),"ISO_8859_1",3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70017));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableTextFrame("TOWN",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70018));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableTextFrame("TPE1",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70019));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableTextFrame("TPE2",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70020));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableTextFrame("TPE3",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70021));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableTextFrame("TPE4",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70022));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableTextFrame("TPUB",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70023));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableTextFrame("TRCK",value.toString(),"ISO_8859_1",3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70024));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableTextFrame("TRSN",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70025));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableTextFrame("TRSO",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70026));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableTextFrame("TSRC",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70036));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableTextFrame("TSSE",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70027));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableTextFrame("TYER",value.toString(),"ISO_8859_1",3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70028));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableURLFrame("WCOM",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70029));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableURLFrame("WCOP",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70030));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableURLFrame("WOAF",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70031));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableURLFrame("WOAR",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70032));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableURLFrame("WOAS",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70033));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableURLFrame("WORS",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70034));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableURLFrame("WPAY",value.toString(),3));
                            
                            value = id2TableModel.getValueAt(i,Lng.get(70035));
                            if(value != null)
                                if(value.toString().length() > 0)
                                    writer.add(new WritableURLFrame("WPUB",value.toString(),3));
                            
                            // Adds this program's own comment to the row's comment data, unless a
                            // comment with that description already exists, and writes the result
                            // back to the table. Every tag written here therefore carries it along
                            // with the user's comments.
                            Vector commData = getID2AdjustedCommentData(i,"AudioTT","This ID3 tag has been created with FREEWARE program AudioTT.\r\nCheck it out at tageditor.example\r\nenjoy :-)","eng");
                            Vector des = (Vector)commData.get(0);
                            Vector comm = (Vector)commData.get(1);
                            Vector lng = (Vector)commData.get(2);
                            // One COMM frame per entry, in stored order. The selected index is
                            // used only for display and copying, and is not written.
                            for(int a=0;a<des.size();a++){
                                writer.add(new WritableCOMM((String)lng.get(a),
                                                            (String)des.get(a),
                                                            (String)comm.get(a),
                                                            3));
                            }
                            
                            //write stored pictures
                            value = id2TableModel.getValueAt(i,Lng.get(70037));
                            if(value != null){
                                Vector picData = (Vector)value;
                                Vector picPaths = (Vector)picData.get(0);
                                Vector picSuffixes = (Vector)picData.get(1);
                                Vector picDes = (Vector)picData.get(2);
                                Vector picTypes = (Vector)picData.get(3);
                                Vector picIndices = (Vector)picData.get(4);
                                //pictures that can't be read are removed from the row data
                                int removedCount = 0;
                                // a counts the original entries, and a-removedCount is where that
                                // entry now sits. With 3 pictures and the second unreadable, it is
                                // removed at a=1, and at a=2 the third is read from position 1.
                                int initialSize = picPaths.size();
                                for(int a=0;a<initialSize;a++){
                                    String picPath = (String)picPaths.get(a-removedCount);
                                    String picDescription = (String)picDes.get(a-removedCount);
                                    int picType = ((Integer)picTypes.get(a-removedCount)).intValue();
                                
                                    //picture from an MP3 file is taken from its tag, otherwise it's read from an image file
                                    try{
                                        try{
                                            // A path that opens as an MP3 file means the picture
                                            // is copied out of that file's tag at the stored APIC
                                            // index.
                                            MP3File picMP3 = new MP3File(picPath);
                                            int picIndex = ((Integer)picIndices.get(a-removedCount)).intValue();
                                            writer.add(new WritableAPIC(picMP3,picIndex,picDescription,picType,3));
                                        }catch(NoMP3FormatException nmfe){
                                            //not mp3 file, read image file and point the path to this mp3 file
                                            writer.add(new WritableAPIC(new File(picPath),picDescription,picType,3));
                                            // The picture is now in this file's tag, so its path
                                            // is pointed at this file.
                                            picPaths.setElementAt(mp3.getPath(),a-removedCount);
                                        }
                                    }catch(IOException ioe){ //remove whole row
                                        picPaths.removeElementAt(a-removedCount);
                                        picSuffixes.removeElementAt(a-removedCount);
                                        picDes.removeElementAt(a-removedCount);
                                        picTypes.removeElementAt(a-removedCount);
                                        picIndices.removeElementAt(a-removedCount);
                                        removedCount++;
                                    }
                                }
                                // The remaining pictures are renumbered 0, 1, 2, ... by their
                                // position in the row data.
                                for(int a=0;a<picIndices.size();a++){
                                    picIndices.setElementAt(new Integer(a),a);
                                }
                                // Repaints the picture cell only when unreadable pictures were
                                // dropped from the row data.
                                if(removedCount > 0){
                                    int columnIndex = id2TableModel.getColumnIndex(Lng.get(70037));
                                    if(columnIndex >= 0)
                                        id2TableModel.fireTableCellUpdated(i,columnIndex);
                                }
                            }
                            
                            // Nothing is written to the file until this call. An exception in any
                            // step above is caught below, and the file is named as not written.
                            writer.update();
                        }
                        try{mp3.reloadMP3Data();}catch(NoMP3FormatException e){} //tag flags and sizes for the statistics
                    }
                }else{ //row can not be edited or mp3 is read-only
                    //reread the row from the file
                    id2TableModel.setRowEditable(mp3.canWrite(),i);
                    // Same rereading as in updateID1, with the editable flag set from the file's
                    // write permission first.
                    Vector[] id2Data = getID2TableData(new MP3File[]{mp3});
                    // The reader leaves out a file it cannot read, and the row then stays as it is.
                    if(id2Data[0].size() > 0)
                        id2TableModel.setRow((Vector)id2Data[0].get(0),(Vector)id2Data[1].get(0),i);
                }
            }catch(IOException ioe){
                // A read or write failure, an unsupported version, or a value too big for the
                // frame names the file with "(v2)". The loop continues with the next row.
                unwrittenFiles.add(id2TableModel.getValueAt(i,Lng.get(50001))+" (v2)");
            }catch(UnsupportedVersionException e){
                unwrittenFiles.add(id2TableModel.getValueAt(i,Lng.get(50001))+" (v2)");
            }catch(TooBigValueException e){
                unwrittenFiles.add(id2TableModel.getValueAt(i,Lng.get(50001))+" (v2)");
            }
        }
        
        return invalidFiles;
    }
    
    /**
     * Returns the row's comment data with one entry (des, comm, lng) inserted in case-insensitive
     * description order, and stores it back in the table. If an entry with an equal description,
     * ignoring case, exists, the data is returned as it was. With no comment data it creates a
     * single entry with index 0.
     */
    protected Vector getID2AdjustedCommentData(int i,String des,String comm,String lng){
        Vector commData;
        Object existing = id2TableModel.getValueAt(i,Lng.get(70001));
        if(existing != null){
            //comments exist - insert the new one ordered by description
            commData = (Vector)existing; //descriptions, contents, languages and selected index
            // Clones keep the vectors now in the table intact while the new set is built.
            Vector d = (Vector)((Vector)commData.get(0)).clone();
            Vector c = (Vector)((Vector)commData.get(1)).clone();
            Vector l = (Vector)((Vector)commData.get(2)).clone();
            int originalIndex = ((Integer)commData.get(3)).intValue();
            
            int insertIndex=0; //-1 if a comment with this description already exists
            for(int a=0;a<d.size();a++){
                String description = (String)d.get(a);
                int result = description.compareToIgnoreCase(des);
                // The entry goes before the first description greater than des, or before an empty
                // one. With "Alpha" and "Zulu", "Mid" passes "Alpha" and lands at 1. With only
                // "Alpha" it is appended at 1.
                if(result > 0 || description.equals("")){ // d > des || matched with 'no description on id1 comment'
                    insertIndex = a;
                    break;
                }else if(result == 0){ //already exists
                    insertIndex = -1;
                    break;
                }else if(a == d.size()-1){ //end cycle, reached end
                    insertIndex = a+1;
                    break;
                }
            }
            
            if(insertIndex != -1){
                l.insertElementAt(lng,insertIndex);
                d.insertElementAt(des,insertIndex);
                c.insertElementAt(comm,insertIndex);
                commData = new Vector();
                commData.add(d);
                commData.add(c);
                commData.add(l);
                // A negative selection means none was chosen, and the first entry becomes
                // selected.
                if(originalIndex < 0){
                    commData.add(new Integer(0)); //by default set first row selected
                }else{
                    // The selection follows its entry. If the selected index is 1 ("Zulu") and
                    // "Mid" goes in at 1, the selection moves to 2.
                    commData.add(new Integer((insertIndex <= originalIndex) ? originalIndex+1 : originalIndex));
                }
            }
        }else{
            //no comment exists - create data with the single comment
            Vector d = new Vector();
            Vector c = new Vector();
            Vector l = new Vector();
            d.add(des);
            c.add(comm);
            l.add(lng);
            commData = new Vector();
            commData.add(d);
            commData.add(c);
            commData.add(l);
            commData.add(new Integer(0));
        }
        
        //set value
        id2TableModel.setValueAt(commData,i,Lng.get(70001));
        // The cell is repainted only when the comment column is present in the model.
        int columnIndex = id2TableModel.getColumnIndex(Lng.get(70001));
        if(columnIndex >= 0)
            id2TableModel.fireTableCellUpdated(i,columnIndex);
        
        return commData;
    }
    
    /**
     * A finished refresh clears the extended row data of both models. An interrupted one returns
     * before the tables are set, leaving the old data in place.
     */
    protected void startRefreshing(){
        //no other process could be run, wait for process
        if(!progressBar.startProcessDialog()) return;
        
        //refresh on other thread
        Thread t = new Thread(new Runnable(){
                    public void run(){
                        refresh();
                        
                        //on process finished, reset progress bar
                        progressBar.setValue(0);
                        if(progressBar.shouldInterruptProcess()){
                            progressBar.setString(Lng.get(140007), true);
                        }else{
                            progressBar.setString(Lng.get(140002), true);
                            id1TableModel.clearExtendedRowData();
                            id2TableModel.clearExtendedRowData();
                        }
                        progressBar.finishProcess();
                        
                        System.gc();
                    }
                });
        t.setDaemon(true);
        t.start();
    }
    
    /**
     * Re-reads both tables from disk and drops files that no longer exist or can no longer be read
     * (the ID2 reader leaves those out itself). Progress covers both tables. Example: 10 + 10
     * files, the 5th of the second table gives (5+10)/20 = 75.
     */
    protected void refresh(){
        ArrayList validFiles = new ArrayList();
        progressBar.setString(Lng.get(40005));
        MP3File[] id1Files = getID1TableMP3Files();
        MP3File[] id2Files = getID2TableMP3Files();
        
        //filter out invalid files
        int totalCount = id1Files.length + id2Files.length;
        for(int i=0;i<id1Files.length;i++){
            if(progressBar.shouldInterruptProcess()){
                return;
            }
            
            progressBar.setValue((int)(((double)(i+1)/((double)totalCount))*100));
            // Only ID3v1 files are reloaded here. The ID3v2 files are read from disk again in
            // getID2TableData below.
            if(checkMP3Format(id1Files[i])){
                //tags may have changed on disk; a file that can no longer be read is dropped, as load drops it
                try{id1Files[i].reloadMP3Data(); validFiles.add(id1Files[i]);}catch(NoMP3FormatException e){}catch(IOException e){}
            }
        }
        // The array now holds only existing, readable files. The progress of the second loop uses
        // this new length.
        id1Files = new MP3File[validFiles.size()];
        for(int i=0;i<id1Files.length;i++){
            id1Files[i] = (MP3File)validFiles.get(i);
        }
        
        validFiles = new ArrayList();
        for(int i=0;i<id2Files.length;i++){
            if(progressBar.shouldInterruptProcess()){
                return;
            }
            
            progressBar.setValue((int)(((double)(i+1+id1Files.length)/((double)totalCount))*100));
            // For the ID3v2 table only existence is checked here. Unreadable files are dropped
            // later by the ID3v2 reader.
            if(checkMP3Format(id2Files[i])){
                validFiles.add(id2Files[i]);
            }
        }
        id2Files = new MP3File[validFiles.size()];
        for(int i=0;i<id2Files.length;i++){
            id2Files[i] = (MP3File)validFiles.get(i);
        }
        
        //get table data and set it to tables
        progressBar.setString(Lng.get(40006));
        Vector[] id1Data = getID1TableData(id1Files);
        progressBar.setString(Lng.get(40007));
        Vector[] id2Data = getID2TableData(id2Files);
        // On interrupt the readers return null, and this returns before those results are used or
        // the tables change.
        if(progressBar.shouldInterruptProcess()){
            return;
        }
        
        progressBar.setString(Lng.get(40008));
        id1TableModel.setTableData(id1Data[0],id1Data[1]);
        id2TableModel.setTableData(id2Data[0],id2Data[1]);

        //set non-editable rows
        for(int i=0;i<id1Files.length;i++){
            // Marks the rows of read-only files as not editable, using the same index rule as
            // read().
            if(!id1Files[i].canWrite()){
                id1TableModel.setRowEditable(false,(append) ? i + id1TableModel.getRowCount() - 1 - id1Files.length : i);
            }
        }
        // The ID2 reader leaves out files it cannot read, so its rows are counted on their own.
        for(int i=0;i<id2Data[0].size();i++){
            if(!((MP3File)((Vector)id2Data[0].get(i)).get(0)).canWrite()){
                id2TableModel.setRowEditable(false,(append) ? i + id2TableModel.getRowCount() - 1 - id2Data[0].size() : i);
            }
        }

        // The statistics are reset to the ID3v1 files that are still present.
        detailsPanel.setFilesToStats(id1Files);
        progressBar.setShouldInterruptProcess(false);
    }
    
    /**
     * Modal dialog listing the installed packs. OK disposes it and calls changeLanguagePack with
     * the chosen file. With no packs it shows only a message and an OK button that closes it.
     */
    private class LanguagePackChooser extends JDialog{
        protected JComboBox combo;
        
        private LanguagePackChooser(java.awt.Frame owner){
            super(owner);
            
            Container pane = getContentPane();
            pane.setLayout(new BorderLayout());
            
            final JButton okButton = new JButton(Lng.get(10005));
            JPanel buttonPanel = new JPanel();
            
            Object[] packs = Lng.getAllLanguagePacks();
            //no packs have been found, display a dialog
            boolean noPacks = false;
            if(packs == null)
                noPacks = true;
            else if(packs.length==0)
                noPacks = true;
            if(noPacks){
                JLabel message = new JLabel(Lng.get(120009));
                message.setBorder(new EmptyBorder(2,2,2,2));
                okButton.addActionListener(new ActionListener(){
                                               public void actionPerformed(ActionEvent e){
                                                   dispose();
                                               }
                                           });
                buttonPanel.add(okButton);
                pane.add(message,"Center");
                pane.add(buttonPanel,"South");
            }else{
                JLabel message = new JLabel(Lng.get(120003));
                message.setBorder(new EmptyBorder(2,2,2,2));
                // The File entries are sorted by path before they are listed.
                Arrays.sort(packs);
                combo = new JComboBox(packs);
                combo.setBorder(new EmptyBorder(2,2,2,2));
                combo.setRenderer(new DefaultListCellRenderer(){
                                      // The combo holds File objects. The renderer shows each file
                                      // name without its extension.
                                      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus){
                                          File pack = (File)value;
                                          String packName = pack.getName();
                                          int breakPoint = packName.lastIndexOf('.');
                                          packName = packName.substring(0,breakPoint);
                                          return super.getListCellRendererComponent(list,packName, index, isSelected, cellHasFocus);
                                      }
                                  });
                JButton cancelButton = new JButton(Lng.get(10006));
                cancelButton.addActionListener(new ActionListener(){
                                                   public void actionPerformed(ActionEvent e){
                                                       dispose();
                                                   }
                                               });
                okButton.addActionListener(new ActionListener(){
                                               public void actionPerformed(ActionEvent e){
                                                   dispose();
                                                   // The dialog is disposed first, since
                                                   // changeLanguagePack disposes its owner frame and
                                                   // builds a new one.
                                                   changeLanguagePack((File)combo.getSelectedItem());
                                               }
                                           });
                buttonPanel.add(cancelButton);
                buttonPanel.add(okButton);
                pane.add(message,"North");
                pane.add(combo,"Center");
                pane.add(buttonPanel,"South");               
            }
            
            // Enter triggers OK in both layouts.
            getRootPane().setDefaultButton(okButton);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            setTitle(Lng.get(120004));
            setModal(true);
            setResizable(false);
            pack();
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension dialogSize = getPreferredSize();
            // The packed dialog is centred on the screen.
            setBounds((screenSize.width-dialogSize.width)/2,(screenSize.height-dialogSize.height)/2,dialogSize.width,dialogSize.height);
        }
    }    
    
    /**
     * Modal dialog listing the files that vanished during the ID3v1 pass on the left and the ID3v2
     * pass on the right, below a wrapped explanatory message.
     */
    private class InvalidFilesDialog extends JDialog{
        private InvalidFilesDialog(java.awt.Frame owner,Object[] invalid1, Object[] invalid2){
            super(owner);
            
            JTextArea message = new JTextArea(Lng.get(120005));
            // The text area is disabled so it cannot be edited, and its text and background
            // colours are set to the panel's so it reads as plain text.
            message.setEnabled(false);
            message.setDisabledTextColor(UIManager.getColor("Panel.foreground"));
            message.setBackground(UIManager.getColor("Panel.background"));
            message.setBorder(new EmptyBorder(2,2,2,2));
            message.setLineWrap(true);
            message.setWrapStyleWord(true);

            JList list1 = new JList(invalid1);
            JScrollPane list1SP = new JScrollPane(list1);
            // Each list gets a fixed preferred size of 150x200, so the dialog's size does not
            // depend on how many names it shows.
            list1SP.setPreferredSize(new Dimension(150,200));
            list1SP.setBorder(new TitledBorder(Lng.get(120006) + " " + Lng.get(30001)));
            JList list2 = new JList(invalid2);
            JScrollPane list2SP = new JScrollPane(list2);
            list2SP.setPreferredSize(new Dimension(150,200));
            list2SP.setBorder(new TitledBorder(Lng.get(120006) + " " + Lng.get(30002)));
            
            JPanel listPanel = new JPanel();
            listPanel.setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(2,2,2,2);
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 2;
            listPanel.add(message,gbc);
            gbc.gridy = 1;
            gbc.gridx = 0;
            gbc.gridwidth = 1;
            listPanel.add(list1SP,gbc);
            gbc.gridx = 1;
            listPanel.add(list2SP,gbc);
            
            JButton okButton = new JButton(Lng.get(10005));
            okButton.addActionListener(new ActionListener(){
                                           public void actionPerformed(ActionEvent evt){
                                               dispose();
                                           }
                                       });
            JPanel buttonPanel = new JPanel();
            buttonPanel.add(okButton);
            
            Container pane = getContentPane();
            pane.setLayout(new BorderLayout());
            pane.add(message,"North");
            pane.add(listPanel,"Center");
            pane.add(buttonPanel,"South");
            getRootPane().setDefaultButton(okButton);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            setTitle(Lng.get(120007));
            setModal(true);
            setResizable(false);
            pack();
            pack(); //the wrapped message is taller at the packed width, which would squeeze the lists
        }
    }
}
