/*
 * Edits boolean table cells with one shared, centred check box that commits as soon as it is
 * clicked. Whether the box is enabled, and its colours, come from TableColorsInstaller for the row
 * of an ExtendedIDTagTableModel.
 */
package mvp.att.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JTable;

public class CheckBoxEditor
 extends AbstractTableCellEditor
{
 protected JCheckBox checkBox;
 
 public CheckBoxEditor()
 {
  super();
  
  checkBox = new JCheckBox();
  checkBox.setBorderPainted(true);
  checkBox.setBorderPaintedFlat(true);
  checkBox.setHorizontalAlignment(JCheckBox.CENTER);
  
  checkBox.addActionListener(new ActionListener() 
  {
   public void actionPerformed(ActionEvent e)  
   {
    // Committing on each click writes the value at once instead of waiting for focus to leave the
    // cell.
    stopCellEditing();
   }
  });
 }

 public Object getCellEditorValue()
 {
  return new Boolean(checkBox.isSelected());
 }

 public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
 {
  ExtendedIDTagTableModel model = (ExtendedIDTagTableModel) table.getModel();
  // The returned flag decides whether the box can be toggled. The table's model must be an
  // ExtendedIDTagTableModel, or the cast above fails.
  boolean editable = TableColorsInstaller.installComponentColors(checkBox, true, true, row, model); 
  checkBox.setEnabled(editable);

  boolean select = false;
  // Compared as text, so Boolean.TRUE and "true" both tick the box; null or any other value clears
  // it.
  if (value != null) select = value.toString().equals("true");
  checkBox.setSelected(select);
  
  return checkBox;
 }
}
