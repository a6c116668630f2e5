/*
 * Builds a modal, undecorated about dialog. A dark-blue GridBagLayout panel holds white captions
 * right-aligned in column 0 and values left-aligned in column 1, with blank labels as spacer rows.
 * Values come from fixed strings, the installed language pack, localized strings and JVM system
 * properties. Two link-style buttons open the licence file and the web page through
 * BrowserLauncher. A close button disposes the dialog and is its default button. The dialog is
 * packed, then centred on screen.
 */
package mvp.att;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

import mvp.util.BrowserLauncher;

public class AboutATTDialog
extends JDialog
{
 public AboutATTDialog(Frame owner)
 {
  // true makes the dialog modal, so the caller blocks until it is disposed.
  super(owner, true);

  // main panel ----------------------------------------------------------
  JPanel mainPanel = new JPanel();
  mainPanel.setBackground(new Color(13, 4, 124));
  mainPanel.setLayout(new GridBagLayout());
  GridBagConstraints gbc = new GridBagConstraints();
  // A 4-pixel left and right inset keeps the caption and value columns apart.
  gbc.insets = new Insets(0, 4, 0, 4);

  gbc.anchor = GridBagConstraints.EAST;
  gbc.gridx = 0;
  
  // Rows 0 to 15 of this column pair with the same gridy values in column 1 below, so adding a
  // caption row needs a matching value row.
  gbc.gridy = 0;
  mainPanel.add(new JLabel(" "), gbc);

  gbc.gridy = 1;
  mainPanel.add(getAdjustedLabel("Licence:", true, false), gbc);
  gbc.gridy = 2;
  mainPanel.add(getAdjustedLabel("Version:", true, false), gbc);
  gbc.gridy = 3;
  mainPanel.add(new JLabel(" "), gbc);
  gbc.gridy = 4;
  mainPanel.add(getAdjustedLabel("Author:", true, false), gbc);
  gbc.gridy = 5;
  mainPanel.add(getAdjustedLabel("Web site:", true, false), gbc);
  gbc.gridy = 6;
  mainPanel.add(getAdjustedLabel("E-mail:", true, false), gbc);
  gbc.gridy = 7;
  mainPanel.add(new JLabel(" "), gbc);
  gbc.gridy = 8;
  mainPanel.add(getAdjustedLabel("Language:", true, false), gbc);
  gbc.gridy = 9;
  mainPanel.add(getAdjustedLabel("Translator:", true, false), gbc);
  gbc.gridy = 10;
  mainPanel.add(getAdjustedLabel("E-mail:", true, false), gbc);
  gbc.gridy = 11;
  mainPanel.add(new JLabel(" "), gbc);
  gbc.gridy = 12;
  mainPanel.add(getAdjustedLabel("User name:", true, false), gbc);
  gbc.gridy = 13;
  mainPanel.add(getAdjustedLabel("Running on:", true, false), gbc);
  gbc.gridy = 14;
  mainPanel.add(getAdjustedLabel("OS version:", true, false), gbc);
  gbc.gridy = 15;
  mainPanel.add(new JLabel(" "), gbc);
  gbc.gridwidth = 2;
  gbc.gridy = 16;
  mainPanel.add(getAdjustedLabel("\u00a9 2005-2006 Alex Example", false, true), gbc);

 
  String languagePack = Lng.installedPack.getName();
  // Drops the last four characters, the file extension, e.g. "German.lng" becomes "German". A name
  // shorter than four characters would throw here.
  languagePack = languagePack.substring(0, languagePack.length()-4);
  
  JButton freeware = getAdjustedButton("freeware");
  
  freeware.addActionListener(new ActionListener()
  {
   public void actionPerformed(ActionEvent e) 
   {
    String licence;
    
    // Slovak and Czech packs both use the Slovak licence, German has its own, and every other pack
    // falls back to English.
    if (Lng.installedPack.getName().equals("Slovak.lng")
     || Lng.installedPack.getName().equals("Czech.lng"))
    {
     licence = "license-slovak.txt";
    }
    else
    if (Lng.installedPack.getName().equals("German.lng"))
    {
     licence = "license-german.txt";
    }
    else
     licence = "license-english.txt";
    
    try
    {
     // The licence file is resolved against the working directory, so it only opens when the
     // program is started from the folder holding these files.
     BrowserLauncher.openUrl( System.getProperty("user.dir")
      + File.separator + licence);
    }
    catch (IOException ioe){}
   } 
  });
  
  JButton web = getAdjustedButton("www.tagapp.example");

  web.addActionListener(new ActionListener()
  {
   public void actionPerformed(ActionEvent e) 
   {
    // Failures to open the browser are swallowed; the click then does nothing.
    try { BrowserLauncher.openUrl("http://www.tagapp.example/");}
    catch (IOException ioe){}
   } 
  });
  
  // Switches to the value column, left-aligned so values start right beside their captions.
  gbc.anchor = GridBagConstraints.WEST;
  gbc.gridx = 1;
  
  gbc.gridy = 0;
  mainPanel.add(new JLabel(" "), gbc);
  gbc.gridy = 1;
  mainPanel.add(freeware, gbc);
  gbc.gridy = 2;
  mainPanel.add(getAdjustedLabel("1.4.2", false, true), gbc);
  gbc.gridy = 3;
  mainPanel.add(new JLabel(" "), gbc);
  gbc.gridy = 4;
  mainPanel.add(getAdjustedLabel("Alex Example", false, true), gbc);
  gbc.gridy = 5;
  mainPanel.add(web, gbc);
  gbc.gridy = 6;
  mainPanel.add(getAdjustedLabel("author@tagapp.example", false, true), gbc);
  gbc.gridy = 7;
  mainPanel.add(new JLabel(" "), gbc);
  gbc.gridy = 8;
  mainPanel.add(getAdjustedLabel(languagePack, false, true), gbc);
  gbc.gridy = 9;
  // The translator rows show localized strings taken from the installed pack.
  mainPanel.add(getAdjustedLabel(Lng.get(10001), false, true), gbc);
  gbc.gridy = 10;
  mainPanel.add(getAdjustedLabel(Lng.get(10002), false, true), gbc);
  gbc.gridy = 11;
  mainPanel.add(new JLabel(" "), gbc);
  gbc.gridy = 12;
  // The user and OS rows show JVM system properties read when the dialog is built.
  mainPanel.add(getAdjustedLabel(System.getProperty("user.name"), false, true), gbc);
  gbc.gridy = 13;
  mainPanel.add(getAdjustedLabel(System.getProperty("os.name"), false, true), gbc);
  gbc.gridy = 14;
  mainPanel.add(getAdjustedLabel(System.getProperty("os.version"), false, true), gbc);
  gbc.gridy = 15;
  mainPanel.add(new JLabel(" "), gbc);
  
  
  // dispose button -----------------------------------------------------
  JButton disposeButton = new JButton(Lng.get(120008));
  disposeButton.setForeground(new Color(13, 4, 124));
  disposeButton.setBackground(Color.white);
  disposeButton.setBorderPainted(false);
  disposeButton.setFocusPainted(false);
  disposeButton.addActionListener(new ActionListener()
  {
   public void actionPerformed(ActionEvent evt) {dispose();}
  });
  
  // assemble it -----------------------------------------------------------------------
  Container pane = getContentPane();
  pane.setLayout(new BorderLayout());
  // The logo must be on the classpath at this path; if getResource returns null, building the
  // ImageIcon fails.
  pane.add(new JLabel(new ImageIcon(getClass().getResource("/mvp/img/att_logo.gif"))), BorderLayout.NORTH);
  pane.add(mainPanel, BorderLayout.CENTER);
  
  JPanel p = new JPanel();
  p.setBackground(Color.white);
  p.add(disposeButton);
  pane.add(p, BorderLayout.SOUTH);
  // Pressing Enter triggers the close button.
  getRootPane().setDefaultButton(disposeButton);

  setDefaultCloseOperation(DISPOSE_ON_CLOSE);
  // setUndecorated must come before pack, because it throws once the dialog is displayable.
  setUndecorated(true);
  setResizable(false);
  pack();

  // center dialog in screen
  Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
  // Centring example: on a 1280×1024 screen, a 400×300 dialog is placed at (440, 362).
  Dimension dialogSize = getPreferredSize();
  setBounds((screenSize.width - dialogSize.width) / 2,
   (screenSize.height - dialogSize.height) / 2,
   dialogSize.width, dialogSize.height);
 }
  
 
 private JLabel getAdjustedLabel(String text, boolean bold, boolean italic)
 {
  JLabel label = new JLabel(text);
  label.setForeground(Color.white);
  label.setFont(getAdjustedFont(bold, italic));

  return label;
 }
 

 private Font getAdjustedFont(boolean bold, boolean italic)
 {
  Font f = UIManager.getFont("Label.font");
  // Font.PLAIN is 0, so the sum gives plain, bold, italic, or bold plus italic (3) while keeping
  // the default label face and size.
  f = new Font(f.getName(), Font.PLAIN + (bold ?  Font.BOLD : 0) + (italic ? Font.ITALIC : 0), f.getSize()); 
  
  return f;
 }


 private JButton getAdjustedButton(String text)
 {
  JButton b = new JButton(text);
  
  // A thin light-blue border and the panel's dark background make the button look like a link in
  // the value column.
  b.setBorder(new LineBorder(new Color(100, 90, 255), 1));
  b.setFocusPainted(false);
  b.setFont(getAdjustedFont(false, true));
  b.setForeground(Color.white);
  b.setBackground(new Color(13, 4, 124));
  
  return b;
 }
}
