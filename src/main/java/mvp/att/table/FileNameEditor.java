/*
 * Turns file-name cells into a bold button rather than a text field. A double click on a real row
 * opens that row's MP3File through BrowserLauncher, and a localized error dialog appears if that
 * fails. The extra last row never starts editing.
 */
package mvp.att.table;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.UIManager;

import mvp.att.Lng;
import mvp.mp3.MP3File;
import mvp.util.BrowserLauncher;

public class FileNameEditor
 extends AbstractTableCellEditor
 implements ActionListener
{
 protected JButton button;
 /**
  * Kept so the click handler can read the current selection and model.
  */
 protected JTable table;
 
 public FileNameEditor(JTable table)
 {
  this.table = table;
  
  button = new JButton();
  button.setHorizontalAlignment(JButton.LEFT); 
  
  Font f = UIManager.getFont("Table.font");
  f = new Font(f.getName(), Font.BOLD, f.getSize());
  button.setFont(f);

  button.addActionListener(this);
 }

 public Object getCellEditorValue()
 { 
  // Returns the shown text unchanged, so finishing an edit does not alter the cell.
  return button.getText();
 }
 
 public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
 {
  // A null value leaves the text from the previous cell on the reused button.
  if (value != null) button.setText(value.toString());
  
  button.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));  
  
  // The last row is the extra row and gets its own focused colours, matching FileNameRenderer.
  if (row == table.getRowCount()-1)
  {
   button.setForeground(TableColors.EXTRA_ROW_CELL_FOCUSED_FG);
   button.setBackground(TableColors.EXTRA_ROW_CELL_FOCUSED_BG);
  }
  else
  {
   button.setForeground(UIManager.getColor("Table.focusCellForeground"));
   button.setBackground(UIManager.getColor("Table.focusCellBackground"));
  }
  
  return button;
 }
 
 public boolean isCellEditable(EventObject anEvent)
 {
  // Only a mouse double click (click count 2 or more) starts editing, and only when the selected
  // row is not the extra row; keyboard and other events return false.
  if (table.getSelectedRow() < table.getRowCount() -1
      && anEvent instanceof MouseEvent)
   return ((MouseEvent) anEvent).getClickCount() >= 2;
  
  return false;
 }
 
 public void actionPerformed(ActionEvent e)
 {
  // Editing is cancelled first so the button is removed and the cell value stays untouched before
  // the file is opened.
  cancelCellEditing();
  
  int index = table.getSelectedRow();
  // index >= 0 skips the case where no row is selected.
  if (index < table.getRowCount() -1 && index >= 0)
  {
   // The file object is fetched from the model by the column identifier "MP3File".
   MP3File mp3 = (MP3File) ((ExtendedIDTagTableModel) table.getModel()).getValueAt(index, "MP3File");
   
   try{BrowserLauncher.openUrl(mp3);}
   catch (IOException ioe)
   {
    JOptionPane.showMessageDialog((JFrame) UIManager.get("ATTFrame"),
     Lng.get(120013),
     Lng.get(120012),
     JOptionPane.ERROR_MESSAGE);
   }
  }
 }
}
