/*
 * Builds a Swing panel with two cards that a combo box switches between. The details card shows
 * the audio properties of one MP3File passed to setFile, plus a thumbnail viewer for the pictures
 * of the selected table row. The statistic card keeps running sums over many files. The statistic
 * methods add to or subtract from counters and then call paintStats, which turns the counters into
 * averages and ratio bars. Picture data arrives as a Vector of parallel Vectors through
 * setImageThumbData, and readImage loads one entry either from an image file or from an APIC frame
 * of an MP3's ID3v2 tag. Thumbnail visibility, size and the last viewed picture index are kept in
 * user Preferences and global UIManager entries.
 */
package mvp.att;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

import mvp.att.table.ExtendedIDTagTableModel;
import mvp.att.table.components.APICFrame;
import mvp.att.table.components.APICFrameListener;
import mvp.mp3.MP3File;
import mvp.mp3.NoMP3FormatException;
import mvp.mp3.id3v2.ID3v2Reader;
import mvp.mp3.id3v2.frames.APICParser;
import mvp.mp3.id3v2.frames.Frame;
import mvp.swing.ImageThumbnailLabel;
import mvp.swing.RatioBar;

/**
 * Holds two independent sets of state, both changed only through its public methods: the imageData
 * vectors with the shown picture index for the thumbnail, and the statistic counters.
 */
public class MP3DetailsPanel extends JPanel {

	// Switches between the details and the statistic card.
	protected JComboBox combo = new JComboBox(new String[] { Lng.get(110002), Lng.get(110031) });
	
	// Glavni panel sa prebacivanjem u Card-u.
	protected JPanel centerPanel;
	/**
	 * The card names "details" and "statistic" that the combo listener passes to show must match
	 * the names given when the cards are added to centerPanel.
	 */
	protected CardLayout cardLayout;
	
	// Details i Statistic panel.
	protected JPanel filePanel;
	protected JPanel filesPanel;
	
	// FilePanel (Details)
	protected JLabel l_FileName;
	protected JLabel l_Time;
	protected JLabel l_Bitrate;
	protected JLabel l_Sampling;
	protected JLabel l_Channel;
	protected JLabel l_Version;
	protected JLabel l_Layer;
	protected JLabel l_FileSize;
	protected JLabel l_AudioSize;
	protected JLabel l_Frames;
	protected JLabel l_FirstFrame;
	protected JLabel l_ID3v1;
	protected JLabel l_ID3v2;
	protected JLabel l_MSStereo;
	protected JLabel l_IntensityStereo;
	protected JLabel l_Emphasis;
	protected JLabel l_Copyrighted;
	protected JLabel l_Original;
	protected JLabel l_Protected;
	/**
	 * Uses a null layout, so its three children are placed only by explicit setBounds calls.
	 * Children added earlier are painted above later ones, which lets the check box and the
	 * controls float over the picture.
	 */
	protected JPanel imageThumbnailPanel;
	protected JPanel imageControlPanel;
	protected JCheckBox showImageBox;
	protected JButton previousImage;
	protected JLabel imageIndex;
	protected JButton nextImage;
	protected ImageThumbnailLabel imageThumbnail;
	
	/**
	 * Minimum dimension for image thumbnail.
	 */
	public static final int MIN_THUMBNAIL_WIDTH = 100;
	/**
	 * Together with the maximums below, these bound what setThumbnailPrefferedSize accepts: both
	 * dimensions must lie in 100..400 inclusive.
	 */
	public static final int MIN_THUMBNAIL_HEIGHT = 100;
	
	/**
	 * Maximum dimension for image thumbnail.
	 */
	public static final int MAX_THUMBNAIL_WIDTH = 400;
	public static final int MAX_THUMBNAIL_HEIGHT = 400;

	
	/**
	 * Creates the panel with the details and the statistic card.
	 */
	public MP3DetailsPanel() {
		// JComboBox
		combo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Index 0 is the first combo entry and shows the details card; any other index
				// shows the statistic card.
				if (combo.getSelectedIndex() == 0) cardLayout.show(centerPanel, "details");
				else cardLayout.show(centerPanel, "statistic");
			}
		});
		
		// filePanel layout
		filePanel = new JPanel();
		filePanel.setLayout(new GridBagLayout());
		
		// filesPanel layout
		filesPanel = new JPanel();
		filesPanel.setLayout(new GridBagLayout());
		
		// init
		initFilePanelComponents();
		initFilesPanelComponents();		
		
		JPanel filePanelBorder = new JPanel();
		filePanelBorder.setLayout(new BorderLayout());
		// Putting the grid at WEST and that wrapper at NORTH keeps the grid at its preferred size
		// in the top left corner instead of stretching it across free space.
		filePanelBorder.add(filePanel, BorderLayout.WEST);
		
		JPanel filePanelNorth = new JPanel();
		filePanelNorth.setLayout(new BorderLayout());
		filePanelNorth.add(filePanelBorder, BorderLayout.NORTH);
		
		JPanel filesPanelBorder = new JPanel();
		filesPanelBorder.setLayout(new BorderLayout());
		filesPanelBorder.add(filesPanel, BorderLayout.WEST);
		
		JPanel filesPanelNorth = new JPanel();
		filesPanelNorth.setLayout(new BorderLayout());
		filesPanelNorth.add(filesPanelBorder, BorderLayout.NORTH);
		
		// centerPanel
		cardLayout = new CardLayout();
		centerPanel = new JPanel();
		centerPanel.setLayout(cardLayout);
		// Each card gets its own scroll pane so a card larger than the visible area can be
		// scrolled.
		centerPanel.add(new JScrollPane(filePanelNorth), "details");
		centerPanel.add(new JScrollPane(filesPanelNorth), "statistic");
		
		// northPanel
		JPanel northPanel = new JPanel();
		northPanel.add(new JLabel(Lng.get(110001) + " "));
		northPanel.add(combo);
		
		// Wraps the selector row without showing any scroll bar or border.
		JScrollPane northScrollPane = new JScrollPane(northPanel);
		northScrollPane.setBorder(null);
		northScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		northScrollPane.setHorizontalScrollBarPolicy(
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		
		setLayout(new BorderLayout());
		add(northScrollPane, BorderLayout.NORTH);
		add(centerPanel, BorderLayout.CENTER);
	}
	
	
	// Other variables
	protected int borderThickness = 2;
	/**
	 * Row data for the thumbnail, indexed by picture number: element 0 holds the picture paths, 2
	 * the descriptions, 3 the picture type numbers and 4 the APIC frame positions. It stays null
	 * until row data is given.
	 */
	protected Vector imageData;
	/**
	 * Table row the picture data belongs to; -1 means none, which makes showAPICEditor do nothing.
	 */
	protected int currentRowIndex = -1;
	/**
	 * Starts true so that the first disableImageThumb call during setup passes its early return
	 * and actually puts the thumbnail into the disabled look.
	 */
	protected boolean isImageThumbEnabled = true;
	/**
	 * Set by disableImageThumb(true) and cleared by setImageThumbData; while it is set, toggling
	 * the check box only saves the preference.
	 */
	protected boolean disabledCalledFromTable = true;
	/**
	 * Position of the shown picture in the lists of imageData; the counter label shows this value
	 * plus one.
	 */
	protected int currentImageIndex = 0;
	
	
	/**
	 * Initializes components for
	 * <code>{@link MP3DetailsPanel#filePanel}</code>.
	 */
	private void initFilePanelComponents() {
		// Fonts
		Font font;
		
		// Header label; setFile replaces its text with the file name and disableFile restores this
		// text.
		l_FileName = new JLabel(Lng.get(110003));
		
		Font labelFont = UIManager.getFont("Label.font");
		// Plain copy of the look and feel's label font, so value labels use a plain style whatever
		// style the default label font has.
		font = new Font(labelFont.getName(), Font.PLAIN, labelFont.getSize());
		
		l_Time = new JLabel("?");
		l_Time.setFont(font);
		l_Bitrate = new JLabel("?");
		l_Bitrate.setFont(font);
		l_Sampling = new JLabel("?");
		l_Sampling.setFont(font);
		l_Channel = new JLabel("?");
		l_Channel.setFont(font);
		l_Version = new JLabel("?");
		l_Version.setFont(font);
		l_Layer = new JLabel("?");
		l_Layer.setFont(font);
		l_FileSize = new JLabel("?");
		l_FileSize.setFont(font);
		l_AudioSize = new JLabel("?");
		l_AudioSize.setFont(font);
		l_Frames = new JLabel("?");
		l_Frames.setFont(font);
		l_FirstFrame = new JLabel("?");
		l_FirstFrame.setFont(font);
		
		// Every flag label starts with the unknown icon; setFile swaps in the true or false icon
		// and disableFile restores this one.
		ImageIcon icon = new ImageIcon(getClass().getResource("/mvp/img/unknown01.gif"));
		l_ID3v1 = new JLabel(Lng.get(110014), icon, SwingConstants.LEFT);
		l_ID3v2 = new JLabel(Lng.get(110015), icon, SwingConstants.LEFT);
		l_MSStereo = new JLabel(Lng.get(110016), icon, SwingConstants.LEFT);
		l_IntensityStereo = new JLabel(Lng.get(110017), icon, SwingConstants.LEFT);
		l_Emphasis = new JLabel(Lng.get(110018), icon, SwingConstants.LEFT);
		l_Copyrighted = new JLabel(Lng.get(110019), icon, SwingConstants.LEFT);
		l_Original = new JLabel(Lng.get(110020), icon, SwingConstants.LEFT);
		l_Protected = new JLabel(Lng.get(110021), icon, SwingConstants.LEFT);
		
		showImageBox = new JCheckBox();
		showImageBox.setFocusPainted(false);
		showImageBox.setMargin(new Insets(0, 0, 0, 0));
		showImageBox.setToolTipText(Lng.get(150002));
		
		// The check box sits in the null layout thumbnail panel, so it needs explicit bounds: its
		// preferred size, placed just inside the border.
		Dimension checkBoxSize = showImageBox.getPreferredSize();
		showImageBox.setBounds(
			borderThickness,
			borderThickness,
			checkBoxSize.width,
			checkBoxSize.height);
		
		showImageBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				showImageBoxActionPerformed(showImageBox.isSelected());
			}
		});
		
		// read user prefs
		Preferences prefs = Preferences.userRoot().node("AudioTT");
		// setSelected fires no action event, so restoring the stored choice does not run
		// showImageBoxActionPerformed. When no value is stored the box starts selected.
		showImageBox.setSelected(prefs.getBoolean("ShowImageBoxSelected", true));

		// previous image button
		previousImage = new JButton();
		previousImage.setIcon(new ImageIcon(getClass().getResource("/mvp/img/previous.gif")));
		previousImage.setFocusPainted(false);
		previousImage.setBorderPainted(false);
		previousImage.setMargin(new Insets(0, 0, 0, 0));
		previousImage.setBackground(Color.WHITE);
		previousImage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				readPreviousImage();
			}
		});
		
		// next image button
		nextImage = new JButton();
		nextImage.setIcon(new ImageIcon(getClass().getResource("/mvp/img/next.gif")));
		nextImage.setFocusPainted(false);
		nextImage.setBorderPainted(false);
		nextImage.setMargin(new Insets(0, 0, 0, 0));
		nextImage.setBackground(Color.WHITE);
		nextImage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				readNextImage();
			}
		});
		
		// image index
		imageIndex = new JLabel();
		imageIndex.setHorizontalAlignment(SwingConstants.CENTER);
		imageIndex.setOpaque(true);
		imageIndex.setBackground(Color.WHITE);
		imageIndex.setFont(font);
		
		imageControlPanel = new JPanel();
		imageControlPanel.setOpaque(false);
		imageControlPanel.setLayout(new GridBagLayout());
		
		// Previous and next go in columns 1 and 3, and the counter in column 2 takes all extra
		// width through weightx, pushing the buttons to the bar's edges. The ipadx and weightx set
		// after the buttons are added affect only the counter, because add copies the constraints
		// at that moment.
		GridBagConstraints imageControlConstraints = new GridBagConstraints();
		imageControlConstraints.anchor = GridBagConstraints.SOUTH;
		imageControlConstraints.gridx = 1;
		imageControlPanel.add(previousImage, imageControlConstraints);
		imageControlConstraints.gridx = 3;
		imageControlPanel.add(nextImage, imageControlConstraints);
		imageControlConstraints.ipadx = 10;
		imageControlConstraints.weightx = 1.0f;
		imageControlConstraints.gridx = 2;
		imageControlPanel.add(imageIndex, imageControlConstraints);
		
		// image
		imageThumbnail = new ImageThumbnailLabel();
		// A single middle click opens the APIC editor, but only when the thumbnail is enabled. A
		// single right click opens the popup menu, whose entries also depend on
		// isImageThumbEnabled.
		imageThumbnail.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				if (e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON2) {
					// open APIC editor dialog
					if (isImageThumbEnabled) showAPICEditor();
				} else if (e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON3) {
					// show popup menu
					new ImageThumbnailPopupMenu().show(
						imageThumbnail,
						e.getX(),
						e.getY());
				}
			}
		});
		
		// imageThumbnailPanel
		imageThumbnailPanel = new JPanel();
		imageThumbnailPanel.setBorder(new LineBorder(Color.BLUE, borderThickness));
		
		// The border colour is the panel background darkened by 15 per channel, with Math.abs
		// keeping a channel below 15 non-negative: 238 becomes 223 and 10 becomes 5. It replaces
		// the blue border set just before.
		Color borderColor = getBackground();
		borderColor = new Color(
			Math.abs(borderColor.getRed() - 15),
			Math.abs(borderColor.getGreen() - 15),
			Math.abs(borderColor.getBlue() - 15));
		imageThumbnailPanel.setBorder(new LineBorder(borderColor, borderThickness));

		// Without a layout manager, children keep the bounds given by hand; the check box is added
		// first so it is painted above the picture.
		imageThumbnailPanel.setLayout(null);
		imageThumbnailPanel.add(showImageBox);
		imageThumbnailPanel.add(imageControlPanel);
		imageThumbnailPanel.add(imageThumbnail);
		
		// Reads the stored size, defaulting to 250 by 200. This must come after the buttons and
		// the thumbnail exist, since it reads nextImage's height and calls resetImageThumbData.
		// That call runs with imageData null and row -1, and it also clears
		// disabledCalledFromTable. A stored size outside 100..400 shows the warning dialog and
		// leaves the children unplaced.
		setThumbnailPrefferedSize(prefs.getInt("ImageThumbnailWidth", 250),
			prefs.getInt("ImageThumbnailHeight", 200));
		
		// Leaves the thumbnail disabled before any row data arrives. If the size call already
		// disabled it, the early return in disableImageThumb makes this do nothing.
		disableImageThumb(false);
		
		// Permanent constraints
			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(2, 4, 2, 4);
			c.anchor = GridBagConstraints.WEST;
			
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = GridBagConstraints.REMAINDER; // end row
			filePanel.add(l_FileName, c);
			
			c.gridwidth = 1;
			c.gridy = 1;
			filePanel.add(new JLabel(" "), c);
			
			c.gridx = 0;
			c.gridy = 2;
			filePanel.add(new JLabel(Lng.get(110004)), c);
			c.gridy = 3;
			filePanel.add(new JLabel(Lng.get(110005)), c);
			c.gridy = 4;
			filePanel.add(new JLabel(Lng.get(110006)), c);
			c.gridy = 5;
			filePanel.add(new JLabel(Lng.get(110007)), c);
			c.gridy = 6;
			filePanel.add(new JLabel(Lng.get(110008)), c);
			c.gridy = 7;
			filePanel.add(new JLabel(Lng.get(110009)), c);
			c.gridy = 8;
			filePanel.add(new JLabel(Lng.get(110010)), c);
			c.gridy = 9;
			filePanel.add(new JLabel(Lng.get(110011)), c);
			c.gridy = 10;
			filePanel.add(new JLabel(Lng.get(110012)), c);
			c.gridy = 11;
			filePanel.add(new JLabel(Lng.get(110013)), c);
			
			c.gridx = 1;
			c.gridy = 2;
			filePanel.add(l_Time, c);
			c.gridy = 3;
			filePanel.add(l_Bitrate, c);
			c.gridy = 4;
			filePanel.add(l_Sampling, c);
			c.gridy = 5;
			filePanel.add(l_Channel, c);
			c.gridy = 6;
			filePanel.add(l_Version, c);
			c.gridy = 7;
			filePanel.add(l_Layer, c);
			c.gridy = 8;
			filePanel.add(l_FileSize, c);
			c.gridy = 9;
			filePanel.add(l_AudioSize, c);
			c.gridy = 10;
			filePanel.add(l_Frames, c);
			c.gridy = 11;
			filePanel.add(l_FirstFrame, c);
			
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.gridx = 0;
			c.gridy = 12;
			filePanel.add(new JLabel(" "), c);
			c.gridy = 13;
			filePanel.add(l_ID3v1, c);
			c.gridy = 14;
			filePanel.add(l_ID3v2, c);
			c.gridy = 15;
			filePanel.add(l_MSStereo, c);
			c.gridy = 16;
			filePanel.add(l_IntensityStereo, c);
			c.gridy = 17;
			filePanel.add(new JLabel(" "), c);
			
			c.gridx = 1;
			c.gridy = 13;
			filePanel.add(l_Emphasis, c);
			c.gridy = 14;
			filePanel.add(l_Copyrighted, c);
			c.gridy = 15;
			filePanel.add(l_Original, c);
			c.gridy = 16;
			filePanel.add(l_Protected, c);
			
			// The thumbnail panel spans both columns below the flag labels and is anchored left.
			c.anchor = GridBagConstraints.WEST;
			c.gridwidth = 2;
			c.gridx = 0;
			c.gridy = 18;
			filePanel.add(imageThumbnailPanel, c);
	}

	
	// Statistic panel objects
	protected JLabel l_FilesCount;
	protected JLabel l_TotalTime;
	protected JLabel l_AverageTime;
	protected JLabel l_AverageBitrate;
	protected JLabel l_AverageSampling;
	protected RatioBar r_ID3v1;
	protected RatioBar r_ID3v2;
	protected RatioBar r_MSStereo;
	protected RatioBar r_IntensityStereo;
	protected RatioBar r_Emphasis;
	protected RatioBar r_Copyrighted;
	protected RatioBar r_Original;
	protected RatioBar r_Protected;
	
	protected RatioBar r_Stereo;
	protected RatioBar r_JointStereo;
	protected RatioBar r_DualChannel;
	protected RatioBar r_Mono;
	
	/**
	 * Initializes components for
	 * <code>{@link MP3DetailsPanel#filesPanel}</code>.
	 */
	private void initFilesPanelComponents() {
		// Global
		l_FilesCount = new JLabel(Lng.get(110032));
		// l_FilesCount keeps this placeholder text until paintStats receives at least one file.
		Font labelFont = UIManager.getFont("Label.font");
		Font font = new Font(labelFont.getName(), Font.PLAIN, labelFont.getSize());
		
			l_TotalTime = new JLabel("?");
			l_TotalTime.setFont(font);
			l_AverageTime = new JLabel("?");
			l_AverageTime.setFont(font);
			l_AverageBitrate = new JLabel("?");
			l_AverageBitrate.setFont(font);
			l_AverageSampling = new JLabel("?");
			l_AverageSampling.setFont(font);
				
			// values
			Color leftColor = new Color(0, 204, 0);
			Color rightColor = new Color(204, 0, 0);
			
			r_ID3v1 = new RatioBar();
			r_ID3v1.setFont(font);
			r_ID3v1.setLeftColor(leftColor);
			r_ID3v1.setRightColor(rightColor);
			r_ID3v2 = new RatioBar();
			r_ID3v2.setFont(font);
			r_ID3v2.setLeftColor(leftColor);
			r_ID3v2.setRightColor(rightColor);
			r_MSStereo = new RatioBar();
			r_MSStereo.setFont(font);
			r_MSStereo.setLeftColor(leftColor);
			r_MSStereo.setRightColor(rightColor);
			r_IntensityStereo = new RatioBar();
			r_IntensityStereo.setFont(font);
			r_IntensityStereo.setLeftColor(leftColor);
			r_IntensityStereo.setRightColor(rightColor);
			r_Emphasis = new RatioBar();
			r_Emphasis.setFont(font);
			r_Emphasis.setLeftColor(leftColor);
			r_Emphasis.setRightColor(rightColor);
			r_Copyrighted = new RatioBar();
			r_Copyrighted.setFont(font);
			r_Copyrighted.setLeftColor(leftColor);
			r_Copyrighted.setRightColor(rightColor);
			r_Original = new RatioBar();
			r_Original.setFont(font);
			r_Original.setLeftColor(leftColor);
			r_Original.setRightColor(rightColor);
			r_Protected = new RatioBar();
			r_Protected.setFont(font);
			r_Protected.setLeftColor(leftColor);
			r_Protected.setRightColor(rightColor);				
			// channel modes
				r_Stereo = new RatioBar(RatioBar.LEFT_SIDE_VIEW_MODE, Color.ORANGE, null);
				r_JointStereo = new RatioBar(RatioBar.LEFT_SIDE_VIEW_MODE, Color.WHITE, null);
				r_DualChannel = new RatioBar(RatioBar.LEFT_SIDE_VIEW_MODE, Color.YELLOW, null);
				r_Mono = new RatioBar(RatioBar.LEFT_SIDE_VIEW_MODE, Color.CYAN, null);
				r_Stereo.setFont(font);
				r_JointStereo.setFont(font);
				r_DualChannel.setFont(font);
				r_Mono.setFont(font);
		
		// Rows 0 to 5 of filesPanel hold the file count and four caption and value pairs; row 6 is
		// a spacer and row 7 takes the stat grid.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 4, 2, 4);
		c.anchor = GridBagConstraints.WEST;

		// Global
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = GridBagConstraints.REMAINDER; // end row
		filesPanel.add(l_FilesCount, c);
		
		c.gridwidth = 1;
		c.gridy = 1;
		filesPanel.add(new JLabel(" "), c);
		
		c.gridx = 0;
		c.gridy = 2;
		filesPanel.add(new JLabel(Lng.get(110033)), c);
		c.gridy = 3;
		filesPanel.add(new JLabel(Lng.get(110034)), c);
		c.gridy = 4;
		filesPanel.add(new JLabel(Lng.get(110035)), c);
		c.gridy = 5;
		filesPanel.add(new JLabel(Lng.get(110036)), c);
		
		c.gridx = 1;
		c.gridy = 2;
		filesPanel.add(l_TotalTime, c);
		c.gridy = 3;
		filesPanel.add(l_AverageTime, c);
		c.gridy = 4;
		filesPanel.add(l_AverageBitrate, c);
		c.gridy = 5;
		filesPanel.add(l_AverageSampling, c);
			
		// ratio bar (stat)
		
		c.gridx = 0;
		c.gridy = 6;
		filesPanel.add(new JLabel(" "), c);
		
		// In the stat grid, row 0 holds the true icon at the left end (column 1) and the false
		// icon at the right end (column 2). Rows 1 to 8 hold the flag bars, row 9 a spacer and
		// rows 10 to 13 the channel mode bars. The bars span columns 1 and 2 and fill
		// horizontally.
		JPanel stat = new JPanel();
		stat.setLayout(new GridBagLayout());
		
		c = new GridBagConstraints();
		c.insets = new Insets(2, 4, 2, 4);
		c.gridy = 0;
		c.anchor=GridBagConstraints.EAST;
		
		c.gridx = 2;
		stat.add(new JLabel(new ImageIcon(getClass().getResource("/mvp/img/false01.gif"))), c);
		c.anchor=GridBagConstraints.WEST;
		c.gridx = 1;
		stat.add(new JLabel(new ImageIcon(getClass().getResource("/mvp/img/true01.gif"))), c);
		c.gridx = 0;
		
		c.gridy = 1;
		stat.add(new JLabel(Lng.get(110014)), c);
		c.gridy = 2;
		stat.add(new JLabel(Lng.get(110015)), c);
		c.gridy = 3;
		stat.add(new JLabel(Lng.get(110016)), c);
		c.gridy = 4;
		stat.add(new JLabel(Lng.get(110017)), c);
		c.gridy = 5;
		stat.add(new JLabel(Lng.get(110018)), c);
		c.gridy = 6;
		stat.add(new JLabel(Lng.get(110019)), c);
		c.gridy = 7;
		stat.add(new JLabel(Lng.get(110020)), c);
		c.gridy = 8;
		stat.add(new JLabel(Lng.get(110021)), c);
		c.gridy = 9;
		stat.add(new JLabel(" "), c);
		c.gridy = 10;
		// These four captions use the same keys that setFile uses for channel modes 0 to 3, so
		// rows 10 to 13 line up with the counters for modes 0 to 3.
		stat.add(new JLabel(Lng.get(110022)), c);
		c.gridy = 11;
		stat.add(new JLabel(Lng.get(110023)), c);
		c.gridy = 12;
		stat.add(new JLabel(Lng.get(110024)), c);
		c.gridy = 13;
		stat.add(new JLabel(Lng.get(110025)), c);		
		c.gridx = 1;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = 1;
		stat.add(r_ID3v1, c);
		c.gridy = 2;
		stat.add(r_ID3v2, c);
		c.gridy = 3;
		stat.add(r_MSStereo, c);
		c.gridy = 4;
		stat.add(r_IntensityStereo, c);
		c.gridy = 5;
		stat.add(r_Emphasis, c);
		c.gridy = 6;
		stat.add(r_Copyrighted, c);
		c.gridy = 7;
		stat.add(r_Original, c);
		c.gridy = 8;
		stat.add(r_Protected, c);
		c.gridy = 10;
		stat.add(r_Stereo, c);
		c.gridy = 11;
		stat.add(r_JointStereo, c);
		c.gridy = 12;
		stat.add(r_DualChannel, c);
		c.gridy = 13;
		stat.add(r_Mono, c);		
		
		// Fresh constraints, so the fill and gridwidth used in the stat grid do not carry over.
		c = new GridBagConstraints();
		c.anchor=GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 7;
		c.gridwidth = GridBagConstraints.REMAINDER;
		filesPanel.add(stat, c);
	}
	
	
	/**
	 * Setts <code>mp3File</code> to details panel.
	 */
	public void setFile(MP3File mp3) {
		// Audio data
		String channelMode = new String();
		// Mode codes 0 to 3 map to the same caption keys as the statistic rows; any other code
		// leaves the text empty.
		switch (mp3.getChannelMode()) {
			case 0: {
				channelMode = Lng.get(110022);
				break;
			}
			case 1: {
				channelMode = Lng.get(110023);
				break;
			}
			case 2: {
				channelMode = Lng.get(110024);
				break;
			}
			case 3: {
				channelMode = Lng.get(110025);
				break;
			}
		}
		
		String emphasis = new String();
		// Emphasis codes 0, 1 and 3 get a name; code 2 or any other value leaves the name empty.
		switch (mp3.getEmphasis()) {
			case 0: {
				emphasis = Lng.get(110026);
				break;
			}
			case 1: {
				emphasis = Lng.get(110027);
				break;
			}
			case 3: {
				emphasis = Lng.get(110028);
				break;
			}				
		}		
		
		// Size in MB (one decimal) and in bytes
		String fileSize = (double)(Math.round((double)mp3.length() * 10d / 1048576d) / (double)10)
				+ "MB (" + mp3.length() + " " + Lng.get(110029) + ")";
		// Both sizes use the same rounding: bytes times 10 over 1048576, rounded, then divided by
		// 10 gives megabytes with one decimal. For example, 5000000 bytes gives 47.68, which
		// rounds to 48 and shows as 4.8MB, followed by the exact byte count.
		String audioSize = (double)(
				Math.round((double)mp3.getAudioDataSize() * 10d / 1048576d) / (double)10)
				+ "MB (" + mp3.getAudioDataSize() + " " + Lng.get(110029) + ")";
		
		// FilePanel set data
		l_FileName.setText(mp3.getName());

		// Audio data
		l_Time.setText(
			mp3.getFormattedAudioLength(false) + " (" + mp3.getAudioLength() + " " + Lng.get(110030) + ")");
		// VBR files get a marker after the bitrate returned by getBitrate.
		l_Bitrate.setText(mp3.getBitrate() + " kbps" + (mp3.isVBR() ? " (VBR)" : ""));
		l_Sampling.setText(mp3.getSamplingRate() + " Hz");
		l_Channel.setText(channelMode);
		l_Version.setText(Float.toString(mp3.getMPEGVersion()));
		l_Layer.setText(Integer.toString(mp3.getLayer()));

		// length parameters (see upper for fileSize and audioSize)
		l_FileSize.setText(fileSize);
		l_AudioSize.setText(audioSize);
		
		// other
		l_Frames.setText(Integer.toString(mp3.getAudioFramesCount()));
		l_FirstFrame.setText(Integer.toString(mp3.getFirstAudioFrameHeaderPosition()));
		
		// icons
		ImageIcon trueIcon = new ImageIcon(getClass().getResource("/mvp/img/true01.gif"));
		ImageIcon falseIcon = new ImageIcon(getClass().getResource("/mvp/img/false01.gif"));
		
		l_ID3v1.setIcon(mp3.isID3v1Available() ? trueIcon : falseIcon);
		l_ID3v2.setIcon(mp3.isID3v2Available() ? trueIcon : falseIcon);
		l_MSStereo.setIcon(mp3.isMSStereo() ? trueIcon : falseIcon);
		l_IntensityStereo.setIcon(mp3.isIntensityStereo() ? trueIcon : falseIcon);
		l_Copyrighted.setIcon(mp3.isCopyrighted() ? trueIcon : falseIcon);
		l_Original.setIcon(mp3.isOriginal() ? trueIcon : falseIcon);
		l_Protected.setIcon(mp3.isProtected() ? trueIcon : falseIcon);
		
		// Any non-zero emphasis code counts as present, matching the emphasis counter in
		// addFilesToStats. The name chosen above is then appended in parentheses after the
		// caption.
		int emphasisCode = mp3.getEmphasis();
		if (emphasisCode != 0) {
			l_Emphasis.setIcon(trueIcon);
			l_Emphasis.setText(Lng.get(110018) + " (" + emphasis + ")");
		} else {
			l_Emphasis.setIcon(falseIcon);
			l_Emphasis.setText(Lng.get(110018));
		}
	}
	
	
	/**
	 * Disables whole panel and resets all labels.
	 */
	public void disableFile() {
		// Resets only texts and icons to their startup values; the thumbnail and the statistic
		// card are left as they are.
		l_FileName.setText(Lng.get(110003));
		
		l_Time.setText("?");
		l_Bitrate.setText("?");
		l_Sampling.setText("?");
		l_Channel.setText("?");
		l_Version.setText("?");
		l_Layer.setText("?");
		
		l_FileSize.setText("?");
		l_AudioSize.setText("?");
		
		l_Frames.setText("?");
		l_FirstFrame.setText("?");
		
		ImageIcon icon = new ImageIcon(getClass().getResource("/mvp/img/unknown01.gif"));
		l_ID3v1.setIcon(icon);
		l_ID3v2.setIcon(icon);
		l_MSStereo.setIcon(icon);
		l_IntensityStereo.setIcon(icon);
		l_Copyrighted.setIcon(icon);
		l_Original.setIcon(icon);
		l_Protected.setIcon(icon);

		l_Emphasis.setIcon(icon);
		l_Emphasis.setText(Lng.get(110018));
	}	
	

	/********** Statistic data **********/
	
	// Averages
	protected int filesCount = 0;
	/**
	 * Running sums that paintStats divides by filesCount for the averages, so they must change
	 * only together with filesCount.
	 */
	protected long totalSeconds = 0;
	protected long totalBitrate = 0;
	protected long totalSampling = 0;
	
	// Totals
	protected int id3v1 = 0;
	/**
	 * Counts of files that have each flag; emphasis counts any non-zero emphasis code.
	 */
	protected int id3v2 = 0;
	protected int msStereo = 0;
	protected int intensityStereo = 0;  
	protected int emphasis = 0;		
	protected int copyrighted = 0;
	protected int original = 0;
	protected int prot = 0;
	
	// Channel modes
	protected int stereo = 0;
	/**
	 * Counts per channel mode code 0 to 3; a file with any other code is in filesCount but in none
	 * of these.
	 */
	protected int jointStereo = 0;
	protected int dualChannel = 0;
	protected int mono = 0;
	
	
	/**
	 * Calculates values for <code>mp3s</code> using
	 * <code>addFilesToStats()</code> method.<br>
	 * Panel is repainted after calculation.
	 * @param mp3s Files to calculate data
	 */
	public void setFilesToStats(MP3File[] mp3s) {
		// Zeroing first makes this call replace the current stats rather than extend them.
		zeroStatsData();
		addFilesToStats(mp3s);
	}
	
	
	/**
	 * Adds <code>mp3s</code> files to stats.<br>
	 * Panel is repainted after adding.
	 * @param mp3s Files to add
	 */
	public void addFilesToStats(MP3File[] mp3s) {
		// An empty array adds nothing but still repaints. Adding the same file twice counts it
		// twice, since nothing checks for duplicates.
		filesCount += mp3s.length;
		for (int i = 0; i < mp3s.length; i++) {
			totalSeconds += mp3s[i].getAudioLength();
			totalBitrate += mp3s[i].getBitrate();
			totalSampling += mp3s[i].getSamplingRate();	

			id3v1 += mp3s[i].isID3v1Available() ? 1 : 0;
			id3v2 += mp3s[i].isID3v2Available() ? 1 : 0;
			msStereo += mp3s[i].isMSStereo() ? 1 : 0;
			intensityStereo += mp3s[i].isIntensityStereo() ? 1 : 0;
			emphasis += mp3s[i].getEmphasis() != 0 ? 1 : 0;
			copyrighted += mp3s[i].isCopyrighted() ? 1 : 0;
			original += mp3s[i].isOriginal() ? 1 : 0;
			prot += mp3s[i].isProtected() ? 1 : 0;
			
			switch (mp3s[i].getChannelMode()) {
			case 0:
				stereo++;
				break;
			case 1:
				jointStereo++;
				break;
			case 2:
				dualChannel++;
				break;
			case 3:
				mono++;
				break;
			}
		}

		paintStats();
	}


	/**
	 * Removes <code>mp3</code> file from stats.<br>
	 * Panel is repainted after remove.
	 * @param mp3 File to remove
	 */
	public void removeFileFromStats(MP3File mp3) {
		// Exact reverse of one step of addFilesToStats. The file must have been added before and
		// must report the same values as then; otherwise the counters drift and can go negative.
		// paintStats shows placeholders once filesCount reaches 0 or below.
		filesCount--;
		totalSeconds -= mp3.getAudioLength();
		totalBitrate -= mp3.getBitrate();
		totalSampling -= mp3.getSamplingRate();			
		
		id3v1 -= mp3.isID3v1Available() ? 1 : 0;
		id3v2 -= mp3.isID3v2Available() ? 1 : 0;
		msStereo -= mp3.isMSStereo() ? 1 : 0;
		intensityStereo -= mp3.isIntensityStereo() ? 1 : 0;
		emphasis -= mp3.getEmphasis() != 0 ? 1 : 0;
		copyrighted -= mp3.isCopyrighted() ? 1 : 0;
		original -= mp3.isOriginal() ? 1 : 0;
		prot -= mp3.isProtected() ? 1 : 0;
		
		switch (mp3.getChannelMode()) {
		case 0:
			stereo--;
			break;
		case 1:
			jointStereo--;
			break;
		case 2:
			dualChannel--;
			break;
		case 3:
			mono--;
			break;
		}	
		
		paintStats();
	}
	
	
	/**
	 * Empties all stats fields and repaints panel.
	 */
	public void clearStats() {
		// Zeroes the counters and repaints, so the statistic card shows its placeholders.
		zeroStatsData();
		paintStats();
	}
	
	
	/**
	 * Zeroes stats data.
	 */
	protected void zeroStatsData() {
		filesCount = 0;
		totalSeconds = 0;
		totalBitrate = 0;
		totalSampling = 0;	
		id3v1 = 0;
		id3v2 = 0;
		msStereo = 0;
		intensityStereo = 0;
		emphasis = 0;
		copyrighted = 0;
		original = 0;
		prot = 0;
		stereo = 0;
		jointStereo = 0;
		dualChannel = 0;
		mono = 0;	
	}
	
	
	/**
	 * Shows current stats data on the statistic panel.
	 */
	protected void paintStats() {
		// A zero or negative count shows placeholders and returns before the divisions below,
		// which would otherwise divide by zero.
		if (filesCount <= 0) {
			l_FilesCount.setText(Lng.get(110032));
			l_TotalTime.setText("?");
			l_AverageTime.setText("?");
			l_AverageBitrate.setText("?");
			l_AverageSampling.setText("?");
			r_ID3v1.setWaiting();
			r_ID3v2.setWaiting();
			r_MSStereo.setWaiting();
			r_IntensityStereo.setWaiting();
			r_Emphasis.setWaiting();
			r_Copyrighted.setWaiting();
			r_Original.setWaiting();
			r_Protected.setWaiting();
			r_Stereo.setWaiting();
			r_JointStereo.setWaiting();
			r_DualChannel.setWaiting();
			r_Mono.setWaiting();
			
			return;
		}

		l_FilesCount.setText(Lng.get(110037) + " " + filesCount);
		
		// Example: totalSeconds 3725 gives hours 1 and minutes 62, then seconds 3725 - 3720 = 5,
		// then minutes 62 - 60 = 2, shown as 01:02:05. Hours are padded only below 10 and can grow
		// wider than two digits.
		long hours = totalSeconds / 3600;
		long minutes = totalSeconds / 60;
		long seconds = totalSeconds - minutes * 60;
		minutes -= hours * 60;			
		StringBuffer time = new StringBuffer();
		if (hours < 10) time.append("0");
		time.append(hours + ":");
		if (minutes < 10) time.append("0");
		time.append(minutes + ":");
		if (seconds < 10) time.append("0");
		time.append(seconds);
		l_TotalTime.setText(time.toString() + " " + Lng.get(110038));	
		
		// The average is truncated by integer division. With 3725 seconds over 2 files it is 1862
		// seconds, shown as 31:02 followed by the seconds in parentheses. No hours are split off
		// here, so long averages show minutes above 59.
		long averageTotalSeconds = totalSeconds / filesCount;
		long averageMinutes = averageTotalSeconds / 60;
		long averageSecondsPart = averageTotalSeconds - averageMinutes * 60;
		StringBuffer aTime = new StringBuffer();
		if (averageMinutes < 10) aTime.append("0");
		aTime.append(averageMinutes + ":");
		if (averageSecondsPart < 10) aTime.append("0");
		aTime.append(averageSecondsPart);
		l_AverageTime.setText(aTime.toString() + " (" + averageTotalSeconds + " " +
			Lng.get(110030) + ")");
		
		// Bitrate and sampling averages truncate the same way, for example 383 kbps in total over
		// 3 files shows 127 kbps.
		l_AverageBitrate.setText(totalBitrate / filesCount + " kbps");
		l_AverageSampling.setText(totalSampling / filesCount + " Hz");
		
		// Each bar gets its own count and the total number of files.
		r_ID3v1.setRatio(id3v1, filesCount);
		r_ID3v2.setRatio(id3v2, filesCount);
		r_MSStereo.setRatio(msStereo, filesCount);
		r_IntensityStereo.setRatio(intensityStereo, filesCount);
		r_Emphasis.setRatio(emphasis, filesCount);
		r_Copyrighted.setRatio(copyrighted, filesCount);
		r_Original.setRatio(original, filesCount);
		r_Protected.setRatio(prot, filesCount);
		r_Stereo.setRatio(stereo, filesCount);
		r_JointStereo.setRatio(jointStereo, filesCount);
		r_DualChannel.setRatio(dualChannel, filesCount);
		r_Mono.setRatio(mono, filesCount);	
	}
	
	
	public void setImageThumbToolTipText(String tip) {
		// Sets the tooltip directly; readImage, removeThumbImage and disableImageThumb later
		// overwrite it.
		imageThumbnail.setToolTipText(tip);
	}	
	
	
	/**
	 * Setts image thumb data to <code>data</code>.
	 * @param data
	 * @param selectedRow
	 */
	public void setImageThumbData(Vector data, int selectedRow) {
		// Stored even when the check box is off, so ticking it later can show this row's picture.
		imageData = data;
		currentRowIndex = selectedRow;		
		
		// A row has now supplied data, so check box toggles act on the thumbnail again.
		disabledCalledFromTable = false;
		
		if (showImageBox.isSelected()) {
			enableImageThumb(); 

			if (data != null) {
				// Element 0 is the path list; an empty list means the row has no pictures, and the
				// thumbnail is cleared.
				if (((Vector) data.get(0)).size() > 0) {
					// set current image to 1st image.
					currentImageIndex = 0;
					
					// trying to find last viewed image index
					Integer selectedIndex = (Integer)
						UIManager.get("ATTCurrentThmubPictureSelectionIndex");
					// The index saved by the last readImage call is reused when this row has
					// enough pictures. A saved index of 2 selects the third picture of a three
					// picture row, while a two picture row falls back to the first.
					if (selectedIndex != null) {
						int savedIndex =  selectedIndex.intValue();
						if (((Vector) imageData.get(0)).size() > savedIndex && savedIndex != -1)
						{
							currentImageIndex = savedIndex;
						}
					}
					
					// read image
					readImage(currentImageIndex);
				} else {
					removeThumbImage();
				}
			} else {
				removeThumbImage();
			}
		} else {
			// Disables only when currently enabled; disableImageThumb would return early anyway.
			if (isImageThumbEnabled)
				disableImageThumb(false);
		}
	}
	
	public void setRowIndex(int index) {
		// Changes only the row used by showAPICEditor; the picture data is not reloaded.
		currentRowIndex = index;
	}

	
	public void resetImageThumbData() {
		// Runs setImageThumbData again with the stored data, for example after a resize. With null
		// data it just clears or disables the thumbnail.
		setImageThumbData(imageData, currentRowIndex);
	}
	
	/**
	 * Disables the image thumbnail.
	 * 
	 * @param calledFromTable
	 */
	public void disableImageThumb(boolean calledFromTable) {
		// The flag is set before the early return, so a table call marks the state even when the
		// thumbnail is already disabled.
		if (calledFromTable) disabledCalledFromTable = true;
		
		if (!isImageThumbEnabled) return;
		
		// In the disabled look the backgrounds return to the panel's own colour, and the controls,
		// picture and tooltip are removed.
		showImageBox.setBackground(getBackground());
		imageThumbnailPanel.setBackground(getBackground());
		imageControlPanel.setVisible(false);
		imageThumbnail.removeImage();
		imageThumbnail.setToolTipText(null);
		
		
		isImageThumbEnabled = false;		
	}
	
	
	/**
	 * Enables the image thumbnail.
	 */
	protected void enableImageThumb() {
		// Control visibility is updated before the early return, so an already enabled thumbnail
		// still shows its controls when the new data has pictures. Hiding them is left to
		// removeThumbImage and disableImageThumb.
		if (imageData != null) {
			if (((Vector) imageData.get(0)).size() > 0)
				imageControlPanel.setVisible(true);
		}
		
		if (isImageThumbEnabled) return;
		
		// A white background marks the enabled state.
		showImageBox.setBackground(Color.WHITE);
		imageThumbnailPanel.setBackground(Color.WHITE);
		
		isImageThumbEnabled = true;
	}
	
	
	/**
	 * Reads image from file or tag.
	 * @param index
	 */
	protected void readImage(int index) {
		// save current index
		UIManager.put("ATTCurrentThmubPictureSelectionIndex", new Integer(index));
		
		// get image type
		int imageTypeIndex = ((Integer) ((Vector) imageData.get(3)).get(index)).intValue();
		// Type number 0 shows no type line; a positive number n picks entry n - 1 of
		// APICFrame.imageTypes, so 3 shows imageTypes[2] in bold. The index must be valid in every
		// list of imageData.
		String imageType = null;
		if (imageTypeIndex > 0)
			imageType = "<b>" + APICFrame.imageTypes[--imageTypeIndex] + "</b><br>";
		else imageType = "";
			
		// tool tip
		String imageDescription = (String) ((Vector) imageData.get(2)).get(index);
		// An empty description is replaced by a default text in the tooltip.
		if (imageDescription.length() == 0) imageDescription = Lng.get(150003);
		imageThumbnail.setToolTipText(
			"<html>" + imageType + imageDescription + "</html>");				

		// read and draw thumbnail
		String path = (String) ((Vector) imageData.get(0)).get(index);
		// The path is tried as an MP3 first. If that throws either exception, mp3 stays null and
		// the same path is read as a plain image file.
		MP3File mp3 = null;
		try {
			mp3 = new MP3File(path);
		} catch (NoMP3FormatException nmfe) {
		} catch (IOException ioe) {}
		
		if (mp3 == null) {
			try {
				// A read failure shows an error text in place of the picture and replaces the
				// description tooltip with an error tooltip.
				File image = new File(path);
				imageThumbnail.readImage(image);
			} catch (IOException ioe) {
				imageThumbnail.removeImage(Lng.get(150004));
				imageThumbnail.setToolTipText(Lng.get(150005));	
			}
		} else {
			try {
				// The picture comes from the APIC frame at the position stored in element 4,
				// counted among the APIC frames of the file's ID3v2 tag.
				ID3v2Reader reader = mp3.getID3v2Reader();
				Frame[] frames = reader.readFrame("APIC");
				int apicIndex = ((Integer)
					((Vector) imageData.get(4)).get(index)).intValue();
				// A frame position past the APIC frames read from the tag is routed into the same
				// IOException branch, so the thumbnail shows the error text instead of a picture.
				if (frames.length - 1 < apicIndex)
					throw new IOException();
				byte[] imageBytes = new APICParser(frames[apicIndex]).getPictureBytes();
				imageThumbnail.readImage(new ByteArrayInputStream(imageBytes));
			} catch (IOException ioe) {
				imageThumbnail.removeImage(Lng.get(150004));
				imageThumbnail.setToolTipText(Lng.get(150005));	
			}
		}
		
		// image index
		int totalImageCount = ((Vector) imageData.get(0)).size();
		// The counter uses currentImageIndex rather than index, so callers set currentImageIndex
		// first; picture 0 of three shows 1 / 3.
		imageIndex.setText(currentImageIndex + 1 + " / " + totalImageCount);
	}
	
	
	/**
	 * Removes thumb image
	 */
	protected void removeThumbImage() {
		// Clears the picture and hides the controls but keeps the enabled look, unlike
		// disableImageThumb.
		imageControlPanel.setVisible(false);
		imageThumbnail.removeImage();
		imageThumbnail.setToolTipText(null);
	}
	
	/**
	 * Reads data (and image) for next image in table
	 */
	protected void readNextImage() {
		if (imageData != null) {
			int picCount = ((Vector) imageData.get(0)).size();
			// Wraps around: with three pictures, next from the third shows the first; with one
			// picture nothing happens.
			if (picCount > currentImageIndex + 1) {
				readImage(++currentImageIndex);
			} else if (picCount > 1) {
				currentImageIndex = 0;
				readImage(0);
			}
		}
	}
	
	
	/**
	 * Reads data (and image) for previous image in table
	 */
	protected void readPreviousImage() {
		if (imageData != null) {
			int picCount = ((Vector) imageData.get(0)).size();
			// Wraps the other way: previous from the first of three shows the third; with a single
			// picture nothing happens.
			if (currentImageIndex - 1 >= 0)
				readImage(--currentImageIndex);
			else if (picCount > 1) {
				currentImageIndex = picCount - 1;
				readImage(currentImageIndex);
			}
		}
	}
	
	
	/**
	 * Called when user toggles showImageBox.
	 * @param isSelected
	 */
	protected void showImageBoxActionPerformed(boolean isSelected) {
		
		// save state
		Preferences prefs = Preferences.userRoot().node("AudioTT");
		// The preference is saved on every toggle, even when the rest of this method is skipped.
		prefs.putBoolean("ShowImageBoxSelected", isSelected);							

		// While the table has disabled the thumbnail and no row has supplied data since, the
		// toggle has no visible effect.
		if (disabledCalledFromTable) return;
		
		if (isSelected) {
			// The current picture is read again before enabling. The size check skips the read
			// when the stored index is past the list, such as index 2 with two pictures.
			if (imageData != null) {
				// image flow was enabled earlier
				if (((Vector) imageData.get(0)).size() > currentImageIndex)
					readImage(currentImageIndex);
			}
			
			enableImageThumb();
		} else {
			disableImageThumb(false);
		}
	}
	
	
	/**
	 * Opens up APIC editor dialog
	 */
	protected void showAPICEditor() {
		// Check for progress bar
		if (((ATTProgressBar) UIManager.get("ATTProgressBar")).dialogOnProcess()) return;
		
		// Needs a row and an enabled thumbnail, and the progress check above returns first while
		// its dialog is busy. The editor is read-only when the table model reports the row as not
		// editable.
		if (currentRowIndex != -1 && isImageThumbEnabled) {
			ExtendedIDTagTableModel model = (ExtendedIDTagTableModel)
				((JTable) UIManager.get("ATTID3v2Table")).getModel();
			
			APICFrame apic = new APICFrame();
			apic.setData(imageData);
			apic.setReadOnly(!model.isRowEditable(currentRowIndex));
			
			// Cancel changes nothing. On stop, the edited data is written into the model column
			// named by Lng.get(70037) and then shown again through setImageThumbData.
			apic.addAPICFrameListener(new APICFrameListener () {
				public void apicEditingCanceled() {
				}
				public void apicEditingStopped() {
					// set data
					model.setValueAt(apic.getData(), currentRowIndex, Lng.get(70037));
					setImageThumbData(apic.getData(), currentRowIndex);
				}
			});
			
			apic.showAPICEditorDialog();
		}
	}
	

	/**
	 * Sets image thumbnail resolution to given dimension.
	 * @param width Width in pixels
	 * @param height Height in pixels
	 */
	public void setThumbnailPrefferedSize(int width, int height) {
		// Both dimensions must be within 100..400; otherwise nothing changes and a warning lists
		// the limits.
		if (width >= MIN_THUMBNAIL_WIDTH && width <= MAX_THUMBNAIL_WIDTH
			&& height >= MIN_THUMBNAIL_HEIGHT && height <= MAX_THUMBNAIL_HEIGHT) {
			
			imageThumbnailPanel.setPreferredSize(new Dimension(width, height));
			
			// Example with 250 by 200, border 2 and a button height h: the control bar sits at (2,
			// 198 - h) with width 246, and the picture area is (2, 2, 246, 196), all inside the
			// border.
			int imageCPHeight = nextImage.getPreferredSize().height;
			imageControlPanel.setBounds(borderThickness,
				height - imageCPHeight - borderThickness,
				width - borderThickness * 2,
				imageCPHeight);
			
			imageThumbnail.setBounds(borderThickness,
				borderThickness,
				width - borderThickness * 2,
				height - borderThickness * 2);
			imageThumbnail.setPreferredSize(new Dimension(width, height));
			
			// Applies the stored row data again after the bounds change.
			resetImageThumbData();
			
			// save to prefs
			Preferences prefs = Preferences.userRoot().node("AudioTT");
			// Saved only for valid sizes, so an invalid value never reaches the preferences read
			// at startup.
			prefs.putInt("ImageThumbnailWidth", width);
			prefs.putInt("ImageThumbnailHeight", height);
		} else {
			// invalid Dimension
			JOptionPane.showMessageDialog(
				(JFrame) UIManager.get("ATTFrame"),
				"<html>" + Lng.get(150007) + "<br>" +
					Lng.get(150008) + " " + MIN_THUMBNAIL_WIDTH + "<br>" +
					Lng.get(150009) + " " + MIN_THUMBNAIL_HEIGHT + "<br>" +
					Lng.get(150010) + " " + MAX_THUMBNAIL_WIDTH + "<br>" +
					Lng.get(150011) + " " + MAX_THUMBNAIL_HEIGHT + "<br>" +
					"</html>",
				Lng.get(150006),
				JOptionPane.WARNING_MESSAGE);
		}
	}	
	
	
	/**
	 * Image thumbnail popup menu
	 */
	class ImageThumbnailPopupMenu extends JPopupMenu {
		public ImageThumbnailPopupMenu() {
			// The editor entry appears only while the thumbnail is enabled; the size entry is
			// always added.
			if (isImageThumbEnabled) {
				JMenuItem item = add(Lng.get(150012));
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						showAPICEditor(); 
					};
				});
			}
			
			// Each choice opens a new modal configuration dialog.
			JMenuItem item2 = add(Lng.get(150013));
			item2.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// configuration dialog
					new ImageThumbnailConfigurationDialog().setVisible(true);
				}
			});
		}
	}
	

	/**
	 * Image thumbnail configuration dialog.
	 */
	class ImageThumbnailConfigurationDialog extends JDialog {
		public ImageThumbnailConfigurationDialog() {
			// Modal dialog owned by the frame stored in UIManager under "ATTFrame".
			super(
				(JFrame) UIManager.get("ATTFrame"),
				Lng.get(150014),
				true);
			
			// get values
			Dimension thumbD = imageThumbnailPanel.getPreferredSize();
			// Both fields start with the current preferred size of the thumbnail panel, which
			// setThumbnailPrefferedSize sets.
			final JTextField fieldW = new JTextField();
			fieldW.setText(Integer.toString(thumbD.width));
			final JTextField fieldH = new JTextField();
			fieldH.setText(Integer.toString(thumbD.height));
			
			JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.insets = new Insets(2, 2, 2, 2);
		
			// width
			gbc.gridy = 0;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.ipadx = 0;
			gbc.gridx = 0;
			mainPanel.add(new JLabel(Lng.get(150015)), gbc);
			gbc.gridx = 1;
			gbc.anchor = GridBagConstraints.WEST;
			// ipadx widens the text fields, which are created without a column count.
			gbc.ipadx = 25;
			mainPanel.add(fieldW, gbc);
			
			// height
			gbc.gridy = 1;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.ipadx = 0;
			gbc.gridx = 0;
			mainPanel.add(new JLabel(Lng.get(150016)), gbc);
			gbc.gridx = 1;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.ipadx = 25;
			mainPanel.add(fieldH, gbc);
			
			// buttons
				// cancel
			JButton cancel = new JButton(Lng.get(10006)); 
			cancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					dispose();
				}
			});
				// ok
			JButton ok = new JButton(Lng.get(10005)); 
			ok.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// The dialog closes before the size is applied, so any warning appears after
					// it has gone.
					dispose();
					
					// -1 marks a failed parse. Height is parsed first, so if it fails width also
					// stays -1; any -1 is below the minimum and leads to the warning.
					int height = -1;
					int width = -1;
					
					// set thumbnail size
					try {
						height = Integer.parseInt(fieldH.getText());
						width = Integer.parseInt(fieldW.getText());
					} catch (NumberFormatException nfe) {}
					
					setThumbnailPrefferedSize(width, height);
				}
			});
			
			// panel
			JPanel buttonsPanel = new JPanel();
			buttonsPanel.add(cancel);
			buttonsPanel.add(ok);
			
			// dialog
			Container pane = getContentPane();
			pane.setLayout(new BorderLayout());
			pane.add(mainPanel, BorderLayout.CENTER);
			pane.add(buttonsPanel, BorderLayout.SOUTH);
			pack();
			setResizable(false);

			// set dialog location
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			// Centres the packed dialog on the screen.
			setLocation(
				(screenSize.width - getWidth()) / 2,
				(screenSize.height - getHeight()) / 2);
			
			// Pressing Enter triggers OK.
			getRootPane().setDefaultButton(ok);
		}
	}			
}
