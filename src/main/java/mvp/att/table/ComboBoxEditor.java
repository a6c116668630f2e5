/*
 * Edits a cell by choosing from a fixed list in a single JComboBox shared across rows. A selection
 * commits immediately, or cancels when the row is not editable.
 */
package mvp.att.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.UIManager;

public class ComboBoxEditor
 extends AbstractTableCellEditor
{
 protected JComboBox combo;
 
 public ComboBoxEditor(Vector comboBoxItems)
 {
  // toArray makes a new array, so later changes to the Vector do not reach this editor.
  this(comboBoxItems.toArray());
 }

 public ComboBoxEditor(Object[] comboBoxItems)
 {
  combo = new JComboBox(comboBoxItems);
  combo.setFont(UIManager.getFont("Table.font"));
  
  combo.addActionListener(new ActionListener() 
  {
   public void actionPerformed(ActionEvent e)  
   {
    // A selection event on a disabled combo cancels the edit, so rows that are not editable keep
    // their value.
    if(combo.isEnabled()) stopCellEditing();
    else cancelCellEditing();
   }
  });
 }

 public Object getCellEditorValue()
 {
  return combo.getSelectedItem();
 }
 
 public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
 {
  ExtendedIDTagTableModel model = (ExtendedIDTagTableModel) table.getModel();
  boolean editable = TableColorsInstaller.installComponentColors(combo, true, true, row, model);
  
  combo.setBorder(null);
  combo.setEnabled(editable);
  // Resets to the first item first, so a null value, or one missing from the list, shows the first
  // choice instead of the previous cell's.
  combo.setSelectedIndex(0);
  
  if (value != null) combo.setSelectedItem(value);

  return combo;
 }

}
