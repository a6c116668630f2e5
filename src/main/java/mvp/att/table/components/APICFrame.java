/*
 * Shows a button that opens a modal dialog for viewing and editing a list of attached pictures,
 * kept in five parallel vectors: paths, suffixes, descriptions, type codes and embedded-frame
 * indices. setData fills or creates those vectors, and the dialog edits them in place through its
 * table, type combo, add and remove buttons and description editor. Each selected row is loaded
 * from an ID3v2 APIC frame when its path opens as an MP3, and otherwise from the image file
 * itself, then shown with zoom controls and size details. Holding Ctrl, seen by a global key
 * listener while the dialog is open, makes remove and export act on every row instead of the
 * selected one. OK and Cancel dispose the dialog and then notify the registered APICFrameListeners
 * that editing stopped or was canceled.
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
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import mvp.att.Lng;
import mvp.att.table.AbstractTableCellEditor;
import mvp.mp3.MP3File;
import mvp.mp3.NoMP3FormatException;
import mvp.mp3.id3v2.ID3v2Reader;
import mvp.mp3.id3v2.frames.APICParser;
import mvp.swing.ImageLabel;

/**
 * Button opening an editor for the APIC (attached picture) frames.
 */
public class APICFrame extends JButton {

    /**
     * When true, the dialog disables OK, adding, removing and the type combo, and the description
     * editor refuses to start.
     */
    protected boolean readOnly = false;
    /**
     * Holds the APICFrameListeners that are told when the dialog closes through OK, Cancel or the
     * window close box.
     */
    protected EventListenerList listenerList = new EventListenerList();
    /**
     * Static, so it is rebuilt from Lng each time an APICFrame is constructed, and every dialog's
     * type combo reads the array from the latest construction; combo index 0 is the undefined
     * type.
     */
    public static String[] imageTypes;
    /**
     * Five parallel vectors, one entry per picture row: 0 path, 1 upper-case suffix, 2
     * description, 3 Integer type code, 4 Integer APIC index or null for a picture added from a
     * plain image file. It stays null until setData is called.
     */
    protected Vector data;

    /**
     * The button only opens the dialog; its label is a plain asterisk and it holds the picture
     * data between dialog sessions.
     */
    public APICFrame() {
        super();
        // Twenty localized picture-type names in combo order; the type combo listener and
        // readSelectedImage map between these positions and the stored type codes.
        imageTypes = new String[]{
            Lng.get(160001),
            Lng.get(160002),
            Lng.get(160003),
            Lng.get(160004),
            Lng.get(160005),
            Lng.get(160006),
            Lng.get(160007),
            Lng.get(160008),
            Lng.get(160009),
            Lng.get(160010),
            Lng.get(160011),
            Lng.get(160012),
            Lng.get(160013),
            Lng.get(160014),
            Lng.get(160015),
            Lng.get(160016),
            Lng.get(160017),
            Lng.get(160018),
            Lng.get(160019),
            Lng.get(160020)
        };
        setText("*");
        // Each click builds a fresh dialog, so the dialog always reflects the current data and
        // readOnly values.
        addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                showAPICEditorDialog();
            } // end of actionPerformed()
        });
    }

    /**
     * Keeps its own copy so that the dialog's edits do not reach the caller's vectors, and only
     * getData exposes them.
     */
    public void setData(Vector data) {
        // A null argument gives five empty parallel vectors, which the dialog shows as an empty
        // list with no picture.
        if (data == null) {
            this.data = new Vector();
            this.data.add(new Vector()); // file paths
            this.data.add(new Vector()); // picture suffix
            this.data.add(new Vector()); // Picture description
            this.data.add(new Vector()); // Picture type
            this.data.add(new Vector()); // APICIndex
        } else {
            // The outer vector is rebuilt and each inner vector cloned, so adding or removing rows
            // here does not change the caller's vectors; Vector.clone copies references, so the
            // element objects themselves are shared.
            this.data = new Vector();
            for (int i = 0; i < data.size(); i++) {
                // Assumes every element of the argument is a Vector; anything else fails the cast.
                this.data.add(((Vector) data.get(i)).clone());
            }
        }
    }

    /**
     * Returns the live vectors that the dialog edits, not a copy, so a listener reading them after
     * apicEditingStopped sees the edited rows.
     */
    public Vector getData() {
        return data;
    }

    public void setReadOnly(boolean value) {
        readOnly = value;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * The dialog is modal, so setVisible blocks here until it is disposed by OK, Cancel or the
     * close box.
     */
    public void showAPICEditorDialog() {
        // The owner frame is looked up under the UIManager key "ATTFrame"; if nothing is stored
        // there, the cast gives null and the dialog has no owner.
        APICEditorDialog dialog = new APICEditorDialog((Frame) UIManager.get("ATTFrame"));
        dialog.setVisible(true);
    } // end of showAPICEditorDialog()

    public void addAPICFrameListener(APICFrameListener al) {
        listenerList.add(APICFrameListener.class, al);
    } // end of addAPICFrameListener()

    public void removeAPICFrameListener(APICFrameListener al) {
        listenerList.remove(APICFrameListener.class, al);
    } // end of removeAPICFrameListener()

    /**
     * Copies the listeners into a typed array, so a listener that adds or removes listeners while
     * being notified does not disturb the loop in progress.
     */
    protected APICFrameListener[] getAPICFrameListeners() {
        EventListener[] el = listenerList.getListeners(APICFrameListener.class);
        APICFrameListener[] al = new APICFrameListener[el.length];
        for (int i = 0; i < el.length; i++) {
            al[i] = (APICFrameListener) el[i];
        }
        return al;
    } // end of getAPICFrameListeners()

    /**
     * Called after the dialog is disposed; listeners are notified in the order that
     * EventListenerList returns them.
     */
    protected void fireEditingCanceled() {
        APICFrameListener[] al = getAPICFrameListeners();
        for (int i = 0; i < al.length; i++) {
            al[i].apicEditingCanceled();
        }
    } // end fireEditingCanceled()

    /**
     * Called after OK has saved the selected row index and disposed the dialog.
     */
    protected void fireEditingStopped() {
        APICFrameListener[] al = getAPICFrameListeners();
        for (int i = 0; i < al.length; i++) {
            al[i].apicEditingStopped();
        }
    } // end fireEditingStopped()

    // ============================ APIC editor dialog ========================
    protected class APICEditorDialog extends JDialog {

        /**
         * 102400 bytes is 100 kB, the size limit used both for the red size label and for the
         * warning when adding files.
         */
        final protected long SIZE_OF_ACCEPTED_IMAGE = 102400; // size in Byte
        /**
         * True only while Ctrl is held down; it switches the remove and export buttons to act on
         * all rows and changes their icons.
         */
        protected boolean applyToAll = false;
        /**
         * Registered with the Toolkit in the constructor and removed in close(), so it sees every
         * key event in the application while the dialog exists.
         */
        protected GlobalCTRLKeyEventHandler globalCTRLKeyEventHandler;
        // OTHER COMPONENTS
        protected JPanel eastPanel,
                controlPanel,
                imageListPanel;
        protected JScrollPane imageListJSP;
        protected JTable imageList;
        protected DefaultTableModel imageListModel;
        protected JPanel imageListButtonsPanel;
        protected JButton addImageButton;
        protected JButton removeImageButton;
        protected JButton exportImageButton;
        protected JPanel imageDetailsPanel;
        protected JPanel imageThumbnailPanel;
        protected JLabel attPicManagerLabel;
        protected JPanel thumbnailButtonsPanel;
        protected JButton zoomInButton;
        protected JButton zoomOutButton;
        protected JLabel imageZoomPercentageLabel;
        protected JButton bestFitButton;
        protected JButton actualSizeButton;
        protected JPanel imageInfoPanel;
        protected JLabel imageSuffixLabel;
        protected JLabel imageSizeLabel;
        protected JLabel imageWidthLabel;
        protected JLabel imageHeightLabel;
        protected JPanel buttonsPanel;
        protected JButton okButton;
        protected JButton cancelButton;
        protected JPanel westPanel;
        protected JPanel imageNorthPanel;
        protected JLabel imagePathLabel;
        protected JComboBox imageTypeCombo;
        protected JScrollPane imageJSP;
        protected ImageLabel imageLabel;

        /**
         * The steps run in order: components must exist before loadAPICData fills the table, and
         * the key listener is added before the dialog becomes visible.
         */
        public APICEditorDialog(Frame owner) {
            super(owner, true);
            // In read-only mode a localized marker in parentheses is appended to the title.
            setTitle(Lng.get(170001) + (readOnly ? " (" + Lng.get(120014) + ")" : ""));
            createComponents();
            // Only fills the table; no row is selected until windowOpened, so the picture itself
            // is loaded later.
            loadAPICData();
            globalCTRLKeyEventHandler = new GlobalCTRLKeyEventHandler();
            // Only key events are delivered, which is why GlobalCTRLKeyEventHandler can cast every
            // event to KeyEvent.
            Toolkit.getDefaultToolkit().addAWTEventListener(globalCTRLKeyEventHandler, AWTEvent.KEY_EVENT_MASK);
            setSize(800, 500);
            setResizable(false);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Centers the fixed 800x500 dialog on the screen; on a 1920x1080 screen it lands at
            // (560, 290).
            setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
            // Enter triggers OK by default, except while the description editor's text field
            // handles it first to stop editing.
            getRootPane().setDefaultButton(okButton);
        } // end of APICEditorDialog()

        /**
         * Builds two columns: on the left the path label, the type combo and a scrollable image
         * view; on the right the picture list, its buttons, the thumbnail, the zoom buttons, the
         * image details and OK/Cancel.
         */
        protected void createComponents() {
            // THUMBNAIL PANEL
            // thumbnail
            attPicManagerLabel = new JLabel();
            attPicManagerLabel.setIcon(new ImageIcon(getClass().getResource("/mvp/img/pictures_manager.jpg")));
            attPicManagerLabel.setHorizontalAlignment(JLabel.CENTER);
            Color panelColor = UIManager.getColor("Panel.background");
            // The border is 15 darker per channel than the panel background, e.g. 238 becomes 223;
            // Math.abs keeps a channel below 15 from going negative, so 5 becomes 10.
            Color attPMBorderColor = new Color(Math.abs(panelColor.getRed() - 15),
                    Math.abs(panelColor.getGreen() - 15),
                    Math.abs(panelColor.getBlue() - 15));
            attPicManagerLabel.setBorder(new CompoundBorder(new EmptyBorder(2, 4, 2, 4),
                    new LineBorder(attPMBorderColor, 2)));
            // thumbnail buttons panel
            zoomInButton = new JButton();
            zoomInButton.setIcon(new ImageIcon(getClass().getResource("/mvp/img/image_zoom_in01.gif")));
            zoomInButton.setBorder(null);
            zoomInButton.setToolTipText(Lng.get(170002));
            zoomInButton.setFocusPainted(false);
            zoomInButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) {
                    if (imageLabel.getIcon() != null) {
                        // The zoom steps by 20 percentage points and is rounded down to a multiple
                        // of 10%, e.g. 100% gives floor(10 + 2) = 12, shown as 120%, and 35% gives
                        // floor(3.5 + 2) = 5, shown as 50%.
                        double zoom = Math.floor(imageLabel.getPercent() * 10 + 2);
                        // Zooming in stops at 900%, since a step past 90 tenths is ignored and the
                        // current scale is left as it is.
                        if (zoom <= 90) {
                            imageLabel.scale(zoom / 10);
                            imageZoomPercentageLabel.setText((int) zoom * 10 + "%");
                        }
                    }
                }
            });
            zoomOutButton = new JButton();
            zoomOutButton.setIcon(new ImageIcon(getClass().getResource("/mvp/img/image_zoom_out01.gif")));
            zoomOutButton.setBorder(null);
            zoomOutButton.setToolTipText(Lng.get(170003));
            zoomOutButton.setFocusPainted(false);
            zoomOutButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) {
                    if (imageLabel.getIcon() != null) {
                        // Rounds up to a multiple of 10% after stepping down 20 points, e.g. 100%
                        // gives ceil(10 - 2) = 8, shown as 80%.
                        double zoom = Math.ceil(imageLabel.getPercent() * 10 - 2);
                        // Zooming out stops at 10%, since a result below one tenth leaves the
                        // scale unchanged.
                        if (zoom >= 1) {
                            imageLabel.scale(zoom / 10);
                            imageZoomPercentageLabel.setText((int) zoom * 10 + "%");
                        }
                    }
                }
            });
            imageZoomPercentageLabel = new JLabel();
            bestFitButton = new JButton();
            bestFitButton.setIcon(new ImageIcon(getClass().getResource("/mvp/img/image_best_fit01.gif")));
            bestFitButton.setBorder(null);
            bestFitButton.setToolTipText(Lng.get(170004));
            bestFitButton.setFocusPainted(false);
            bestFitButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) {
                    if (imageLabel.getIcon() != null) {
                        scaleToBestFit();
                    }
                }
            });
            actualSizeButton = new JButton();
            actualSizeButton.setIcon(new ImageIcon(getClass().getResource("/mvp/img/image_actual_size01.gif")));
            actualSizeButton.setBorder(null);
            actualSizeButton.setToolTipText(Lng.get(170005));
            actualSizeButton.setFocusPainted(false);
            actualSizeButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) {
                    if (imageLabel.getIcon() != null) {
                        imageLabel.scaleToActualSize();
                        imageZoomPercentageLabel.setText("100%");
                    }
                }
            });
            // The buttons sit in grid columns 1, 2, 4 and 5, and the percentage label is placed in
            // column 3 with weightx 1, so it takes the free width between the zoom pair and the
            // fit pair.
            thumbnailButtonsPanel = new JPanel();
            thumbnailButtonsPanel.setBorder(new EmptyBorder(2, 3, 2, 3));
            thumbnailButtonsPanel.setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(2, 1, 2, 1);
            gbc.gridx = 1;
            thumbnailButtonsPanel.add(zoomInButton, gbc);
            gbc.gridx = 2;
            thumbnailButtonsPanel.add(zoomOutButton, gbc);
            gbc.gridx = 4;
            thumbnailButtonsPanel.add(bestFitButton, gbc);
            gbc.gridx = 5;
            thumbnailButtonsPanel.add(actualSizeButton, gbc);
            // The label is added last but placed in column 3 by gridx, so the order in which
            // components are added does not set their layout position.
            gbc.gridx = 3;
            gbc.weightx = 1.0;
            thumbnailButtonsPanel.add(imageZoomPercentageLabel, gbc);
            // thumbnail panel
            imageThumbnailPanel = new JPanel();
            imageThumbnailPanel.setLayout(new BorderLayout());
            imageThumbnailPanel.add(attPicManagerLabel, BorderLayout.CENTER);
            imageThumbnailPanel.add(thumbnailButtonsPanel, BorderLayout.SOUTH);
            // IMAGEINFO PANEL
            Font labelFont = UIManager.getFont("Label.font");
            imageSuffixLabel = new JLabel();
            imageSuffixLabel.setFont(new Font(labelFont.getName(), Font.PLAIN, labelFont.getSize()));
            imageSizeLabel = new JLabel();
            imageSizeLabel.setFont(new Font(labelFont.getName(), Font.PLAIN, labelFont.getSize()));
            imageWidthLabel = new JLabel();
            imageWidthLabel.setFont(new Font(labelFont.getName(), Font.PLAIN, labelFont.getSize()));
            imageHeightLabel = new JLabel();
            imageHeightLabel.setFont(new Font(labelFont.getName(), Font.PLAIN, labelFont.getSize()));
            imageInfoPanel = new JPanel();
            imageInfoPanel.setBorder(new EmptyBorder(2, 0, 2, 0));
            imageInfoPanel.setLayout(new GridBagLayout());
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(0, 4, 0, 4);
            gbc.gridx = 1;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.gridy = 0;
            imageInfoPanel.add(new JLabel(Lng.get(170007)), gbc);
            gbc.gridy = 1;
            imageInfoPanel.add(new JLabel(Lng.get(170008)), gbc);
            gbc.gridy = 2;
            imageInfoPanel.add(new JLabel(Lng.get(170009)), gbc);
            gbc.gridy = 3;
            imageInfoPanel.add(new JLabel(Lng.get(170010)), gbc);
            gbc.gridx = 2;
            gbc.gridy = 0;
            imageInfoPanel.add(imageSuffixLabel, gbc);
            gbc.gridy = 1;
            imageInfoPanel.add(imageSizeLabel, gbc);
            gbc.gridy = 2;
            imageInfoPanel.add(imageWidthLabel, gbc);
            gbc.gridy = 3;
            imageInfoPanel.add(imageHeightLabel, gbc);
            // Wrapping the info grid in the WEST slot of a BorderLayout keeps it pinned to the
            // left instead of being centered in the wider panel.
            JPanel imageInfoPanel_WestAnchorPanel = new JPanel();
            imageInfoPanel_WestAnchorPanel.setLayout(new BorderLayout());
            imageInfoPanel_WestAnchorPanel.add(imageInfoPanel, BorderLayout.WEST);
            // IMAGE_DETAILS PANEL
            imageDetailsPanel = new JPanel();
            imageDetailsPanel.setLayout(new BorderLayout());
            imageDetailsPanel.add(imageThumbnailPanel, BorderLayout.CENTER);
            imageDetailsPanel.add(imageInfoPanel_WestAnchorPanel, BorderLayout.SOUTH);
            // IMAGE LIST PANEL
            // model
            imageListModel = new DefaultTableModel();
            // The single column holds the description text; the row index is the index into each
            // of the five data vectors.
            imageListModel.setColumnCount(1);
            // table
            imageList = new JTable(imageListModel);
            imageList.setTableHeader(null);
            imageList.setShowGrid(false);
            // Single selection keeps one selected row, which readSelectedImage, the type combo and
            // the editor all use as the index into the data vectors.
            imageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            imageList.getColumnModel().getColumn(0).setCellRenderer(new ImageListCellRenderer());
            // Descriptions are edited in place; ImageListCellEditor also writes the new text into
            // data vector 2.
            imageList.getColumnModel().getColumn(0).setCellEditor(new ImageListCellEditor());
            // Loads the picture and refreshes the buttons on every settled selection change,
            // whether it comes from the user, windowOpened, an add or a remove.
            imageList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                public void valueChanged(ListSelectionEvent e) {
                    int selectedRow = imageList.getSelectedRow();
                    // Adjusting events during a drag are skipped, and so is the -1 reported when
                    // the selection is cleared, so only a settled real row loads a picture.
                    if (!e.getValueIsAdjusting() && selectedRow != -1) {
                        // reading selected image
                        readSelectedImage();
                        setButtonsEnabled();
                    }
                }
            });
            // scroll pane
            imageListJSP = new JScrollPane();
            imageListJSP.getViewport().setBackground(imageList.getBackground());
            imageListJSP.setPreferredSize(new Dimension(220, 220));
            // Adds an outer margin while keeping the scroll pane's own look-and-feel border inside
            // it.
            imageListJSP.setBorder(new CompoundBorder(new EmptyBorder(4, 4, 2, 4), imageListJSP.getBorder()));
            imageListJSP.setViewportView(imageList);
            // buttons panel
            addImageButton = new JButton();
            addImageButton.setBorder(null);
            addImageButton.setIcon(new ImageIcon(getClass().getResource("/mvp/img/image_add01.gif")));
            // Adding is disabled only through readOnly; removing and exporting are enabled later
            // by setButtonsEnabled, depending on the selection.
            addImageButton.setEnabled(!readOnly);
            addImageButton.setToolTipText(Lng.get(170011));
            addImageButton.setFocusPainted(false);
            addImageButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) {
                    addNewImages();
                }
            });
            removeImageButton = new JButton();
            removeImageButton.setBorder(null);
            removeImageButton.setIcon(new ImageIcon(getClass().getResource("/mvp/img/image_remove01.gif")));
            removeImageButton.setToolTipText(Lng.get(170012));
            removeImageButton.setFocusPainted(false);
            removeImageButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) {
                    // applyToAll is read when the click arrives, so holding Ctrl at that moment
                    // clears every row.
                    if (applyToAll) {
                        removeAllImages();
                    } else {
                        removeSelectedImage();
                    }
                }
            });
            exportImageButton = new JButton();
            exportImageButton.setBorder(null);
            exportImageButton.setIcon(new ImageIcon(getClass().getResource("/mvp/img/image_export01.gif")));
            exportImageButton.setToolTipText(Lng.get(170013));
            exportImageButton.setFocusPainted(false);
            exportImageButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) {
                    // With Ctrl held all rows are exported, otherwise only the selected one, after
                    // a directory has been chosen in both cases.
                    if (applyToAll) {
                        exportAllImages();
                    } else {
                        exportSelectedImage();
                    }
                }
            });
            imageListButtonsPanel = new JPanel();
            imageListButtonsPanel.setBorder(new EmptyBorder(0, 3, 0, 3));
            imageListButtonsPanel.setLayout(new GridBagLayout());
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(2, 1, 2, 1);
            gbc.gridx = 1;
            imageListButtonsPanel.add(addImageButton, gbc);
            gbc.gridx = 2;
            imageListButtonsPanel.add(removeImageButton, gbc);
            gbc.gridx = 3;
            gbc.weightx = 1.0;
            gbc.anchor = GridBagConstraints.EAST;
            imageListButtonsPanel.add(exportImageButton, gbc);
            // images list panel
            imageListPanel = new JPanel();
            imageListPanel.setLayout(new BorderLayout());
            imageListPanel.add(imageListJSP, BorderLayout.CENTER);
            imageListPanel.add(imageListButtonsPanel, BorderLayout.SOUTH);
            // CONTROL PANEL
            controlPanel = new JPanel();
            controlPanel.setLayout(new BorderLayout());
            controlPanel.add(imageListPanel, BorderLayout.CENTER);
            controlPanel.add(imageDetailsPanel, BorderLayout.SOUTH);

            // EAST PANEL
            // buttons panel
            cancelButton = new JButton(Lng.get(10006)); // cancel
            // Cancel disposes the dialog first and then notifies listeners; the vectors keep
            // whatever edits were made in the dialog.
            cancelButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) {
                    close();
                    fireEditingCanceled();
                }
            });
            okButton = new JButton(Lng.get(10005)); // ok
            okButton.setEnabled(!readOnly);
            okButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) {
                    // Saves the selected row, or -1 if none, under a UIManager key that
                    // windowOpened reads to reselect it the next time a dialog opens.
                    UIManager.put("ATTCurrentThmubPictureSelectionIndex", new Integer(imageList.getSelectedRow()));
                    close();
                    fireEditingStopped();
                }
            });
            buttonsPanel = new JPanel();
            buttonsPanel.add(cancelButton);
            buttonsPanel.add(okButton);
            eastPanel = new JPanel();
            eastPanel.setLayout(new BorderLayout());
            eastPanel.add(controlPanel, BorderLayout.CENTER);
            eastPanel.add(buttonsPanel, BorderLayout.SOUTH);

            // NORTH PANEL
            // combo
            imageTypeCombo = new JComboBox(APICFrame.imageTypes);
            imageTypeCombo.setEnabled(!readOnly);
            imageTypeCombo.setToolTipText(Lng.get(170014));
            // Writes the chosen type into data vector 3 for the selected row; with no row selected
            // the choice is not stored.
            imageTypeCombo.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) {
                    int imageIndex = imageList.getSelectedRow();
                    if (imageIndex != -1) {
                        int comboIndex = imageTypeCombo.getSelectedIndex();
                        // Combo index 0 is stored as code 0 and index k above 0 as k + 1, e.g.
                        // index 2 is stored as 3, so code 1 is never written by this listener.
                        if (comboIndex > 0) {
                            comboIndex++;
                        }
                        ((Vector) data.get(3)).setElementAt(new Integer(comboIndex), imageIndex);
                    }
                }
            });
            // label
            imagePathLabel = new JLabel();
            imagePathLabel.setBorder(new EmptyBorder(0, 4, 0, 4));
            imagePathLabel.setFont(new Font(labelFont.getName(), Font.PLAIN, labelFont.getSize()));
            // panel
            imageNorthPanel = new JPanel();
            imageNorthPanel.setLayout(new BorderLayout());
            imageNorthPanel.add(imagePathLabel, BorderLayout.CENTER);
            imageNorthPanel.add(imageTypeCombo, BorderLayout.EAST);

            // IMAGE PANEL
            imageLabel = new ImageLabel();
            imageJSP = new JScrollPane();
            imageJSP.getViewport().setBackground(Color.WHITE);
            imageJSP.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            imageJSP.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            imageJSP.setViewportView(imageLabel);

            // WEST PANEL
            westPanel = new JPanel();
            westPanel.setLayout(new BorderLayout());
            westPanel.add(imageNorthPanel, BorderLayout.NORTH);
            westPanel.add(imageJSP, BorderLayout.CENTER);

            // DIALOG listeners
            addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent e) {
                    close();
                    fireEditingCanceled();
                } // end of windowClosing()

                @Override
                public void windowOpened(WindowEvent e) {
                    // Runs once when the dialog first shows, so the initial selection and its
                    // picture load happen after the layout has given the viewport its size for
                    // best fit.
                    if (imageList.getRowCount() > 0) {
                        // selecting last selected thumbnail
                        int index = 0;
                        // The stored value comes from the last OK press in any dialog of this
                        // kind, which is why it is range-checked before use.
                        Object o = UIManager.get("ATTCurrentThmubPictureSelectionIndex");
                        if (o instanceof Integer) {
                            index = ((Integer) o).intValue();
                            // A saved index from a list with more rows, or the -1 saved when no
                            // row was selected, falls back to the first row instead of selecting
                            // a row that does not exist.
                            if (index < 0 || imageList.getRowCount() <= index) {
                                index = 0;
                            }
                        }
                        // Selecting the row fires the selection listener, which loads that row's
                        // picture and enables the buttons.
                        imageList.getSelectionModel().setSelectionInterval(index, index);
                    } else {    // no images
                        // With no rows, nothing fires the selection listener, so the buttons are
                        // disabled here directly.
                        setButtonsEnabled();
                    }
                    // giving focus to the image list
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(imageList);
                } // end of windowOpened()
            });

            // adding panels into dialog
            Container pane = getContentPane();
            pane.setLayout(new BorderLayout());
            pane.add(westPanel, BorderLayout.CENTER);
            pane.add(eastPanel, BorderLayout.EAST);
        } // end of createComponents()

        // -- private --
        private void close() {
            // The global key listener must be removed before disposing, or the Toolkit keeps
            // calling a closed dialog on every key event.
            Toolkit.getDefaultToolkit().removeAWTEventListener(globalCTRLKeyEventHandler);
            dispose();
        } // end of close()
        // -- / private --

        protected void loadAPICData() {
            // data is null only if setData was never called; then the dialog shows the empty
            // state.
            if (data != null) {    // data vector exists
                Vector descriptions = ((Vector) data.get(2));
                // Each description becomes one table row in vector order, so row i matches entry i
                // of all five vectors.
                if (descriptions.size() != 0) { // there are some pictures added
                    for (int i = 0; i < descriptions.size(); i++) {
                        imageListModel.addRow(new String[]{(String) descriptions.get(i)});
                    }
                } else {    // there are no picures added
                    setUndefinedValues(); // reseting all values to undefined defaults, e.g. no picture info
                }
            } else {      // no data vector
                setUndefinedValues(); // reseting all values to undefined defaults, e.g. no picture info
            }
        } // end of loadAPICData()

        /**
         * Reads the row's type code, path and APIC index from the parallel vectors and hands the
         * path and index to readImage.
         */
        protected void readSelectedImage() {
            int selectedIndex = imageList.getSelectedRow();
            if (selectedIndex != -1) { // never has to be -1, just for sure
                // setting image type
                int imageType = ((Integer) ((Vector) data.get(3)).get(selectedIndex)).intValue();
                // Undoes the combo listener's mapping: codes above 1 lose one, e.g. code 3 becomes
                // combo index 2, while codes 0 and 1 are used as they are.
                if (imageType > 1) {
                    imageType--;
                }
                // A code with no matching combo entry, e.g. 21 with twenty entries, shows as the
                // undefined type at index 0.
                if (imageType >= imageTypeCombo.getItemCount()) {
                    imageType = 0; // undefined
                }
                imageTypeCombo.setSelectedIndex(imageType);
                // image path
                String path = ((String) ((Vector) data.get(0)).get(selectedIndex));
                // A null APIC index marks a picture added from a plain image file; readImage gets
                // -1 for it.
                Integer apicIndex = ((Integer) ((Vector) data.get(4)).get(selectedIndex));
                int index = -1; // no APIC index
                if (apicIndex != null) {    // read embedded image
                    index = apicIndex.intValue(); // APICIndex
                }
                readImage(path, index);
            }
        } // end of readSelectedImage()

        /**
         * Tries to open the path as an MP3 first; if that fails for any reason, the path is read
         * as a plain image file.
         */
        protected void readImage(String path, int apicIndex) {
            MP3File mp3 = null;
            try {
                // Both exceptions are dropped on purpose, since either one only means the path is
                // not an MP3 to take the embedded picture from.
                mp3 = new MP3File(path);
            } catch (NoMP3FormatException nmfe) {
            } catch (IOException ioe) {
            }
            if (mp3 == null) {
                try {
                    File image = new File(path);
                    // reading image
                    imageLabel.readImage(image);
                    // The size shown is the file's length in bytes, cast to int.
                    readImagePostMethod((int) image.length(), path);
                } catch (IOException ioe) {
                    readImageError();
                }
            } else {
                try {
                    // An APIC index past the end of the tag's frames comes back as an IOException
                    // and ends in readImageError.
                    byte[] imageBytes = getImageData(mp3, apicIndex);
                    // reading image
                    imageLabel.readImage(new ByteArrayInputStream(imageBytes));
                    // The shown path names the embedded picture by a one-based number, e.g. APIC
                    // index 0 gives a suffix ending in "_1".
                    readImagePostMethod(imageBytes.length, path + " #" + Lng.get(170015) + '_' + (apicIndex + 1));
                } catch (IOException ioe) {
                    readImageError();
                }
            }
        } // end of readImage()

        /**
         * Reads every APIC frame from the MP3's ID3v2 tag and returns the picture bytes of the
         * frame at apicIndex, counting from 0.
         */
        private byte[] getImageData(MP3File mp3, int apicIndex) throws IOException {
            byte[] imageBytes;
            ID3v2Reader reader = mp3.getID3v2Reader();
            mvp.mp3.id3v2.frames.Frame[] frames = reader.readFrame("APIC");
            // With three frames, indices 0 to 2 pass and 3 is turned into an IOException.
            if (frames.length - 1 >= apicIndex) {
                APICParser parser = new APICParser(frames[apicIndex]);
                imageBytes = parser.getPictureBytes();
            } else { // bad image index
                throw new IOException();
            }
            return imageBytes;
        } // end of getImageData()

        /**
         * Fills the info labels for the selected row and fits the picture to the viewport; the
         * suffix comes from data vector 1, not from the path.
         */
        private void readImagePostMethod(int imageSizeInB, String path) {
            // Sizes of 102400 bytes or more are shown in red, as such a picture is past the
            // accepted size for embedding.
            if (imageSizeInB < SIZE_OF_ACCEPTED_IMAGE) {
                // Sizes under 1 kB are raised to 1024, so a 500-byte picture shows as "1 kB"
                // instead of "0 kB".
                if (imageSizeInB < 1024) {
                    imageSizeInB = 1024;
                }
                imageSizeLabel.setForeground(UIManager.getColor("Label.foreground"));
            } else { // image shouldn't be embedded
                imageSizeLabel.setForeground(Color.RED);
            }
            imagePathLabel.setText(path);
            imageSuffixLabel.setText((String) ((Vector) data.get(1)).get(imageList.getSelectedRow()));
            // Integer division rounds down, e.g. 50000 bytes shows as 48 kB and 150000 bytes as
            // 146 kB.
            imageSizeLabel.setText((imageSizeInB / 1024) + " kB");
            imageWidthLabel.setText(imageLabel.getActualWidth() + " " + Lng.get(170016));
            imageHeightLabel.setText(imageLabel.getActualHeight() + " " + Lng.get(170016));
            // Every newly loaded picture starts at best fit, and the percentage label is updated
            // to match.
            scaleToBestFit();
        } // end of readImagePostMethod()

        /**
         * Clears the info labels through setUndefinedValues and then replaces the empty-state
         * preview with a localized error message.
         */
        private void readImageError() {
            setUndefinedValues();
            imageLabel.removeImage(Lng.get(150005));
        } // end of readImageError()

        /**
         * Removes the row from the table and the same index from all five vectors, keeping them
         * parallel.
         */
        protected void removeSelectedImage() {
            int selectedIndex = imageList.getSelectedRow();
            if (selectedIndex != -1) {
                // removing data from model
                imageListModel.removeRow(selectedIndex);
                // removing data from vector
                ((Vector) data.get(0)).removeElementAt(selectedIndex);
                ((Vector) data.get(1)).removeElementAt(selectedIndex);
                ((Vector) data.get(2)).removeElementAt(selectedIndex);
                ((Vector) data.get(3)).removeElementAt(selectedIndex);
                ((Vector) data.get(4)).removeElementAt(selectedIndex);
                // resetting selection
                int imageCount = imageListModel.getRowCount();
                // With no rows left, there is no selection to fire the listener, so the empty
                // state is set directly.
                if (imageCount == 0) { // no image
                    setUndefinedValues();
                } else if (selectedIndex < imageCount) {
                    // Keeps the selection at the same position, which now holds the row that
                    // followed the removed one.
                    imageList.getSelectionModel().setSelectionInterval(selectedIndex, selectedIndex);
                } else {
                    // The last row was removed, so the new last row is selected instead, e.g.
                    // removing row 2 of 3 selects row 1.
                    imageList.getSelectionModel().setSelectionInterval(selectedIndex - 1, selectedIndex - 1);
                }
            }
        } // end of removeSelectedImage()

        /**
         * Empties the table and all five vectors; the table selection is cleared with the rows, so
         * the empty state is set here.
         */
        protected void removeAllImages() {
            // clearing model
            imageListModel.setRowCount(0);
            // clearing vectors
            ((Vector) data.get(0)).removeAllElements();
            ((Vector) data.get(1)).removeAllElements();
            ((Vector) data.get(2)).removeAllElements();
            ((Vector) data.get(3)).removeAllElements();
            ((Vector) data.get(4)).removeAllElements();
            // there is no image anymore
            setUndefinedValues();
        } // end of removeAllImages()

        /**
         * Resets the preview and details to the no-picture state and refreshes the buttons; it
         * runs both for an empty list and after a failed load.
         */
        protected void setUndefinedValues() {
            // image type combo index; a selected row whose picture failed to load keeps its own
            // type, which the combo listener would otherwise overwrite with 0
            if (imageList.getSelectedRow() == -1) {
                imageTypeCombo.setSelectedIndex(0);
            }
            // image preview
            imageLabel.removeImage(Lng.get(170017));
            // info
            imageSuffixLabel.setText("?");
            imageSizeLabel.setText("?");
            imageSizeLabel.setForeground(UIManager.getColor("Label.foreground"));
            imageWidthLabel.setText("?");
            imageHeightLabel.setText("?");
            // zoom and image path
            imageZoomPercentageLabel.setText("");
            imagePathLabel.setText("");

            // Refreshes the buttons from the current selection, which may still be a row when this
            // follows a failed load.
            setButtonsEnabled();
        } // end of setUndefinedValues()

        /**
         * Enables the zoom, remove and export buttons from the selection, readOnly and the Ctrl
         * state, and swaps in the all-rows icons while Ctrl is held.
         */
        protected void setButtonsEnabled() {
            int selectedRow = imageList.getSelectedRow();
            // Without a selection all seven buttons are disabled and the single-row icons are
            // restored, whether or not Ctrl is held.
            if (selectedRow == -1) {
                // disable all buttons
                zoomInButton.setEnabled(false);
                zoomOutButton.setEnabled(false);
                bestFitButton.setEnabled(false);
                actualSizeButton.setEnabled(false);
                // removeImageButton
                removeImageButton.setEnabled(false);
                removeImageButton.setIcon(new ImageIcon(getClass().getResource("/mvp/img/image_remove01.gif")));
                // exportImageButton
                exportImageButton.setEnabled(false);
                exportImageButton.setIcon(new ImageIcon(getClass().getResource("/mvp/img/image_export01.gif")));
            } else {
                // removeImageButton
                removeImageButton.setEnabled(!readOnly);
                // others
                zoomInButton.setEnabled(true);
                zoomOutButton.setEnabled(true);
                bestFitButton.setEnabled(true);
                actualSizeButton.setEnabled(true);
                // checking if there are pictures which can be exported
                boolean canExport = checkIfCanExport(selectedRow);
                // exportImageButton
                exportImageButton.setEnabled(canExport);
                // setting correct icons on buttons
                ImageIcon exportIcon = new ImageIcon(getClass().getResource("/mvp/img/image_export01.gif"));
                ImageIcon removeIcon = new ImageIcon(getClass().getResource("/mvp/img/image_remove01.gif"));
                // The all-rows icons appear only on buttons that can act: export when some row can
                // be exported, remove when not read-only.
                if (applyToAll) {
                    if (canExport) {
                        exportIcon = new ImageIcon(getClass().getResource("/mvp/img/image_export_all01.gif"));
                    }
                    if (!readOnly) {
                        removeIcon = new ImageIcon(getClass().getResource("/mvp/img/image_remove_all01.gif"));
                    }
                }
                // assigning icons to buttons
                exportImageButton.setIcon(exportIcon);
                removeImageButton.setIcon(removeIcon);
            }
        } // end of setButtonsEnabled()

        /**
         * With Ctrl held, every row's path is checked, otherwise only the selected row's; one path
         * ending in "mp3", in any letter case, is enough to allow export.
         */
        protected boolean checkIfCanExport(int selectedRow) {
            String[] imagePaths;
            if (applyToAll) {
                imagePaths = new String[imageList.getRowCount()];
                for (int i = 0; i < imagePaths.length; i++) {
                    imagePaths[i] = (String) ((Vector) data.get(0)).get(i);
                }
            } else {
                imagePaths = new String[1];
                imagePaths[0] = (String) ((Vector) data.get(0)).get(selectedRow);
            }
            boolean canExport = false;
            for (int i = 0; i < imagePaths.length; i++) {
                // Only the path's ending is tested, so a plain image file never enables export.
                if (imagePaths[i].toLowerCase().endsWith("mp3")) {
                    canExport = true;
                    break;
                }
            }
            return canExport;
        } // end of checkIfCanExport()

        /**
         * Fits the picture into the viewport's current size, so the result depends on the dialog's
         * layout having been done.
         */
        protected void scaleToBestFit() {
            Dimension viewportSize = imageJSP.getViewport().getSize();
            imageLabel.scaleToBestFit(viewportSize.width, viewportSize.height);
            // getPercent is a fraction, e.g. 0.457 shows as "45%" after truncation.
            imageZoomPercentageLabel.setText((int) (imageLabel.getPercent() * 100) + "%");
        } // end of scaleToBestFit()

        /**
         * Lets the user pick several image files, drops those already listed by path, names each
         * new row after its file name while avoiding duplicate names, and selects the last new
         * row.
         */
        protected void addNewImages() {
            // reading image path prefs
            Preferences prefs = Preferences.userRoot().node("AudioTT");
            // file chooser setup
            JFileChooser chooser = new JFileChooser(prefs.get("ATTAddImageFileChooserDirectory", null));
            chooser.setApproveButtonText(Lng.get(170019));
            chooser.setDialogTitle(Lng.get(170018));
            // Only the image filter is offered, so the chooser never shows other file types.
            chooser.setAcceptAllFileFilterUsed(false);
            chooser.setMultiSelectionEnabled(true);
            // file chooser filter for supported image types
            FileFilter filter = new FileFilter() {

                public String getDescription() {
                    return Lng.get(170020);
                }

                // Directories pass so the user can browse; files pass only with a jpeg, jpg, jpe,
                // png or gif suffix, in any letter case.
                public boolean accept(File f) {
                    if (f.isDirectory()) {
                        return true;
                    }
                    String fileName = f.getName();
                    int breakPoint = fileName.lastIndexOf('.');
                    // A name without a dot has no suffix, even one like "jpg".
                    if (breakPoint < 0) {
                        return false;
                    }
                    // The suffix is taken after the last dot, so "cover.backup.png" gives "png"
                    // and "cover.png.txt" gives "txt".
                    String suffix = fileName.substring(breakPoint + 1, fileName.length()).toLowerCase();
                    boolean accept = false;
                    if (suffix.equals("jpeg") || suffix.equals("jpg") || suffix.equals("jpe")
                            || suffix.equals("png")
                            || suffix.equals("gif")) {
                        accept = true;
                    }
                    return accept;
                }
            };
            // The filter object is kept in a local so the selection can be checked against it
            // again after the chooser closes.
            chooser.addChoosableFileFilter(filter);
            // showing JFileChooser
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                // storing new image dir path
                prefs.put("ATTAddImageFileChooserDirectory", chooser.getCurrentDirectory().getPath());
                // adding new picture entries
                File[] selectedFiles = chooser.getSelectedFiles();
                // removing those which do not exist or are not accepted by the filter
                Vector validFilesVector = new Vector();
                // A name typed into the chooser may not exist or may not match the filter, so
                // every returned file is checked again here.
                for (int i = 0; i < selectedFiles.length; i++) {
                    if (selectedFiles[i].exists() && filter.accept(selectedFiles[i])) {
                        validFilesVector.add(selectedFiles[i]);
                    }
                }
                Object[] o = validFilesVector.toArray();
                selectedFiles = new File[o.length];
                for (int i = 0; i < o.length; i++) {
                    selectedFiles[i] = (File) o[i];
                }
                // Rows added below are detected by comparing the final row count with this one.
                int initialImageListCount = imageListModel.getRowCount();
                boolean tooBigFiles = false;
                for (int i = 0; i < selectedFiles.length; i++) {
                    // A path already in vector 0 is skipped, which also drops a file that appears
                    // twice in one selection, since its first copy is added before the second is
                    // checked.
                    int existingIndex = ((Vector) data.get(0)).indexOf(selectedFiles[i].getPath());
                    if (existingIndex == -1) {
                        // if file size is more than SIZE_OF_ACCEPTED_IMAGE Byte => show warning message
                        if (selectedFiles[i].length() > SIZE_OF_ACCEPTED_IMAGE) {
                            tooBigFiles = true;
                        }
                        // finding suffix
                        String fileName = selectedFiles[i].getName();
                        // The filter guaranteed a dot in the name, so breakPoint is at least 0
                        // here.
                        int breakPoint = fileName.lastIndexOf('.');
                        // The suffix keeps its original case here and is stored upper-case, e.g.
                        // "Cover.Jpg" gives "JPG".
                        String fileSuffix = fileName.substring(breakPoint + 1, fileName.length());
                        fileName = fileName.substring(0, breakPoint);
                        String lowerFileName = fileName.toLowerCase();
                        // renaming if file with same name already exists
                        int duplicityCount = 0;
                        // Finds the lowest free numbered name, ignoring case: with "cover" and
                        // "cover (2)" listed, "Cover.jpg" matches "cover", then "cover (2)", then
                        // nothing, giving "Cover (3)".
                        for (int j = 0; j < imageListModel.getRowCount(); j++) {
                            String imageListDes = (String) imageList.getValueAt(j, 0);
                            imageListDes = imageListDes.toLowerCase();
                            // The first match must be the bare name; only once it is taken are the
                            // numbered forms " (2)", " (3)" and so on checked.
                            if (duplicityCount == 0) {
                                if (imageListDes.equals(lowerFileName)) {
                                    duplicityCount++;
                                    j = -1; // restart the check from the first row
                                }
                            } else {
                                // Setting j to -1 restarts the loop at row 0, because a matching
                                // numbered name may sit in a row that was already passed.
                                if (imageListDes.equals(lowerFileName + " (" + (duplicityCount + 1) + ')')) {
                                    duplicityCount++;
                                    j = -1; // restart the check from the first row
                                }
                            }
                        }
                        // The numbered name keeps the file name's original case and adds one to
                        // the matched count, e.g. a count of 1 gives " (2)".
                        if (duplicityCount > 0) {
                            fileName += " (" + (duplicityCount + 1) + ')';
                        }
                        // adding file data to Vector
                        ((Vector) data.get(0)).add(selectedFiles[i].getPath());
                        ((Vector) data.get(1)).add(fileSuffix.toUpperCase());
                        ((Vector) data.get(2)).add(fileName);
                        ((Vector) data.get(3)).add(new Integer(0));
                        ((Vector) data.get(4)).add(null);
                        // adding file name as description to model
                        imageListModel.addRow(new String[]{fileName});
                    }
                }
                // The warning and the new selection appear only if at least one row was actually
                // added.
                if (initialImageListCount != imageListModel.getRowCount()) {
                    // Warns once for all files over 102400 bytes; the files are still added.
                    if (tooBigFiles) {
                        JOptionPane.showMessageDialog(this, Lng.get(170022), Lng.get(170021), JOptionPane.WARNING_MESSAGE);
                    }
                    // selecting last added thumbnail
                    int select = imageList.getRowCount() - 1;
                    // Selecting the last row fires the selection listener, which loads the newly
                    // added picture.
                    imageList.getSelectionModel().setSelectionInterval(select, select);
                }
            }
        } // end of addNewImages()

        /**
         * Returns a writable directory chosen by the user, or null if the chooser is cancelled.
         */
        protected File getExportDirectory() {
            // reading image path prefs
            Preferences prefs = Preferences.userRoot().node("AudioTT");
            // file chooser setup
            File selectedDir = null;
            JFileChooser chooser = new JFileChooser(prefs.get("ATTExportImageFileChooserDirectory", null));
            chooser.setDialogType(JFileChooser.SAVE_DIALOG);
            chooser.setApproveButtonText(Lng.get(170023));
            chooser.setDialogTitle(Lng.get(170024));
            chooser.setMultiSelectionEnabled(false);
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            // showing JFileChooser
            boolean canWrite;
            // Keeps asking until the user picks a directory that can be written to or cancels.
            do {
                selectedDir = null;
                canWrite = false;
                // The last chosen directory is saved in preferences even when it cannot be written
                // to, so the next chooser opens there.
                if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                    selectedDir = chooser.getSelectedFile();
                    // storing new image dir path
                    prefs.put("ATTExportImageFileChooserDirectory", selectedDir.getPath());
                    // if user doesn't have rights to write to selected directory
                    canWrite = selectedDir.canWrite();
                    // Shows a warning and repeats the loop, so the chooser opens again.
                    if (!canWrite) {
                        JOptionPane.showMessageDialog(this, Lng.get(170026), Lng.get(170025), JOptionPane.WARNING_MESSAGE);
                    }
                } else {    // user cancelled dialog, can break do-while cycle
                    // Cancelling also sets canWrite, only to end the loop; selectedDir is still
                    // null and is returned as null.
                    canWrite = true;
                }
            } while (!canWrite);
            // Callers treat null as cancellation and export nothing.
            return selectedDir;
        } // end of getExportDirectory()

        /**
         * Asks for the directory first; the selected row is read only after the chooser closes.
         */
        protected void exportSelectedImage() {
            File dir = getExportDirectory();
            if (dir != null) {
                int selectedRow = imageList.getSelectedRow();
                if (selectedRow != -1) {
                    // A single-element index array sends this row through the same export path as
                    // exporting all rows.
                    export(new int[]{selectedRow}, dir);
                }
            }
        } // end of exportSelectedImage()

        /**
         * Exports every row; export itself skips rows whose path does not open as an MP3.
         */
        protected void exportAllImages() {
            File dir = getExportDirectory();
            if (dir != null) {
                // The indices are 0 to rowCount - 1, which match the vector positions because rows
                // and vectors are kept parallel.
                int[] indices = new int[imageList.getRowCount()];
                for (int i = 0; i < indices.length; i++) {
                    indices[i] = i;
                }
                export(indices, dir);
            }
        } // end of exportAllImages()

        /**
         * Writes each listed row's embedded picture into the directory on a background thread,
         * named after its description and suffix and numbered to avoid overwriting.
         */
        protected void export(final int[] indices, final File directory) {
            // The thread reads a copy of the rows taken here, so rows removed meanwhile do not
            // shift them under the indices.
            final Vector data = new Vector();
            for (int i = 0; i < APICFrame.this.data.size(); i++) {
                data.add(((Vector) APICFrame.this.data.get(i)).clone());
            }
            // The work runs off the event thread, so the dialog stays responsive while the files
            // are read and written.
            Thread thread = new Thread(new Runnable() {

                public void run() {
                    // Any failure in any row clears this flag, and one error dialog is shown at
                    // the end; the remaining rows are still attempted.
                    boolean exportedOK = true;
                    for (int i = 0; i < indices.length; i++) {
                        String mp3Path = ((String) ((Vector) data.get(0)).get(indices[i]));
                        MP3File mp3 = null;
                        try {
                            // An MP3 that cannot be read sets the flag and leaves mp3 null, so the
                            // row is skipped without a second error.
                            mp3 = new MP3File(mp3Path);
                        } catch (NoMP3FormatException nfe) {
                        } catch (IOException ioe) {
                            exportedOK = false;
                        }
                        // Rows that do not parse as MP3 are skipped without setting exportedOK to
                        // false. An MP3 that cannot be read, e.g. moved away, fails the export.
                        if (mp3 != null) {  // it is mp3 file => exporting only embedded APICs
                            byte[] imageData = null;
                            try {
                                // Uses the row's APIC index; a row without one holds null, and its
                                // path is then expected not to open as an MP3.
                                imageData = getImageData(mp3, ((Integer) ((Vector) data.get(4)).get(indices[i])).intValue());
                            } catch (IOException ioe) {
                                exportedOK = false;
                                continue; // catching corrupted/missing images
                            }
                            // The file extension is the stored suffix in lower case, e.g. "JPG"
                            // becomes ".jpg".
                            String suffix = ((String) ((Vector) data.get(1)).get(indices[i]));
                            suffix = suffix.toLowerCase();
                            String fileName = ((String) ((Vector) data.get(2)).get(indices[i]));
                            // An empty description would give a file named only ".jpg", so the
                            // localized default text is used as the base name instead.
                            if (fileName.length() == 0) {
                                fileName = Lng.get(170015); // no description
                            }
                            File exportFile = null;
                            String appendix = "";
                            // renaming to file to unique name
                            int index = 1;
                            // The first try has no number; each later try adds " (2)", " (3)" and
                            // so on until a name that does not exist is found, e.g. "Front.jpg",
                            // then "Front (2).jpg".
                            do {
                                exportFile = new File(directory, fileName + appendix + '.' + suffix);
                                // appendix is set after building the name, so the first pass
                                // always uses the bare name and index starts at 1 so the first
                                // number used is 2.
                                appendix = " (" + ++index + ')';
                            } while (exportFile.exists());
                            try {
                                // The finally block closes the stream whether or not the write
                                // succeeds; an error from either step fails the export.
                                FileOutputStream out = new FileOutputStream(exportFile);
                                try {
                                    out.write(imageData);
                                } finally {
                                    out.close();
                                }
                            } catch (IOException ioe) {
                                exportedOK = false;
                            }
                        }
                    }
                    // The error dialog is created on the event thread through invokeLater, because
                    // Swing components must not be touched from this worker thread.
                    if (!exportedOK) {
                        SwingUtilities.invokeLater(new Runnable() {

                            public void run() {
                                JOptionPane.showMessageDialog(APICEditorDialog.this, Lng.get(170028),
                                        Lng.get(170027), JOptionPane.ERROR_MESSAGE);
                            }
                        });
                    }
                }
            });
            // A daemon thread does not keep the application alive if it exits while an export is
            // running.
            thread.setDaemon(true);
            thread.start();
        } // end of export()

        // ============ helper for applyToAll ========
        class GlobalCTRLKeyEventHandler implements AWTEventListener {

            /**
             * Receives every key event in the application while registered, including those aimed
             * at other windows.
             */
            @Override
            public void eventDispatched(AWTEvent event) {
                // The cast is valid because the listener was registered with KEY_EVENT_MASK only.
                KeyEvent ke = (KeyEvent) event;
                //Listening for the CTRL down and up, to set global "applyToAll" flag.
                if (ke.getID() == KeyEvent.KEY_PRESSED && !applyToAll) {
                    // The applyToAll check in the condition above ignores repeated presses from
                    // key auto-repeat, so the buttons are refreshed only when the state changes.
                    if (ke.getKeyCode() == KeyEvent.VK_CONTROL) {
                        applyToAll = true;
                        setButtonsEnabled();
                    }
                } else if (ke.getID() == KeyEvent.KEY_RELEASED) {
                    // Ctrl release clears applyToAll even if the press was not seen, e.g. when
                    // Ctrl was already held when the dialog opened.
                    if (ke.getKeyCode() == KeyEvent.VK_CONTROL) {
                        applyToAll = false;
                        setButtonsEnabled();
                    }
                }
            }
        }
        // ===========================================

        // ============= renderer + editor for imageList =========
        protected class ImageListCellEditor extends AbstractTableCellEditor {

            /**
             * One text field serves every row; getTableCellEditorComponent reloads its text each
             * time editing starts.
             */
            private JTextField textField;
            /**
             * Remembers which row is edited, so the duplicate check skips that row and the new
             * text is stored at the matching vector index.
             */
            private int rowEditing;

            public ImageListCellEditor() {
                // A double click is needed to start editing, so a single click only selects the
                // row and loads its picture.
                super.setClickCountToStart(2);
                textField = new JTextField();
                textField.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                // The field's document is a LengthRestrictionDocument built with 64.
                textField.setDocument(new LengthRestrictionDocument(64));
                textField.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent event) {
                        stopCellEditing();
                    }
                });
            }

            @Override
            public Object getCellEditorValue() {
                // Leading and trailing spaces are removed, so the table holds the same trimmed
                // text that is written to data vector 2.
                return textField.getText().trim();
            }

            @Override
            public boolean isCellEditable(EventObject eo) {
                // In read-only mode editing never starts, whatever the click count.
                boolean sEditable = super.isCellEditable(eo);
                return !readOnly && sEditable;
            }

            /**
             * A null value opens the editor with an empty field instead of the text "null".
             */
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                rowEditing = row;
                if (value != null) {
                    textField.setText(value.toString());
                } else {
                    textField.setText("");
                }
                return textField;
            }

            @Override
            public boolean stopCellEditing() {
                // descriptions are always unique (NO DUPLICITIES ALLOWED)
                String des = textField.getText().trim();
                // Several rows may keep an empty description, since the check runs only on
                // non-empty text.
                if (des.length() != 0) { // if description is empty => undefined description => no check needed
                    // checking if description is not already used
                    int rowCount = imageListModel.getRowCount();
                    // The comparison is exact and case-sensitive, so "Front" and "front" may both
                    // exist, unlike the case-insensitive naming in addNewImages.
                    for (int i = 0; i < rowCount; i++) {
                        if (i != rowEditing) {
                            String des2 = (String) imageListModel.getValueAt(i, 0);
                            // Another row with the same text blocks saving, and a message is
                            // shown.
                            if (des.equals(des2)) {
                                JOptionPane.showMessageDialog((Frame) UIManager.get("ATTFrame"),
                                        Lng.get(170030),
                                        Lng.get(170029),
                                        JOptionPane.INFORMATION_MESSAGE);
                                // Returning false leaves the editor open with the typed text, so
                                // the user can change it or cancel editing.
                                return false;
                            }
                        }
                    }
                }
                // saving if there are no duplicities, at the row being edited as the table does
                ((Vector) data.get(2)).setElementAt(des, rowEditing);
                // The superclass completes the edit, and the table then stores getCellEditorValue
                // in the model, so the model and data vector 2 hold the same trimmed text.
                return super.stopCellEditing();
            }
        } // end of inner class ImageListCellEditor

        /**
         * Draws each description like a list item, with the list's selection colors, and shows a
         * localized placeholder for empty descriptions.
         */
        protected class ImageListCellRenderer extends PowerLabelRenderer implements TableCellRenderer {

            public ImageListCellRenderer() {
                setOpaque(true);
            }

            public Component getTableCellRendererComponent(JTable table,
                    Object value,
                    boolean isSelected,
                    boolean hasFocus,
                    int row,
                    int column) {
                // Uses the List colors and focus border, not the Table ones, so the one-column
                // table looks like a list.
                if (isSelected) {
                    setForeground(UIManager.getColor("List.selectionForeground"));
                    setBackground(UIManager.getColor("List.selectionBackground"));
                    setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
                } else {
                    setForeground(table.getForeground());
                    setBackground(table.getBackground());
                    setBorder(new EmptyBorder(1, 1, 1, 1));
                }
                // The placeholder is set first with the table font, and is replaced below only
                // when there is text.
                setText(Lng.get(150003)); // undefined
                setFont(UIManager.getFont("Table.font"));
                // adding text if exists
                if (value != null) {
                    String text = value.toString();
                    // Empty text keeps the placeholder and the table font, which sets undefined
                    // rows apart from named ones.
                    if (text.length() > 0) {
                        setText(text);
                        setFont(UIManager.getFont("Label.font"));
                    }
                }
                return this;
            }
        } // end of inner class ImageListCellRenderer
        // ============= / renderer + editor for imageList =========
    } // ===================== / APIC editor dialog ========================

}
