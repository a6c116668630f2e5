/*
 * A table model that appends one extra row after the real rows. The extra row's cells are stored
 * in parallel vectors keyed by column identifier. Writing to that row copies the value into every
 * editable real row of the same column. The extra row is always the last index and is editable
 * wherever its column is.
 */
package mvp.att.table;

import java.util.Vector;

public class ExtendedIDTagTableModel
 extends IDTagTableModel
{
 /**
  * xData.get(i) is the extra-row value for the column whose identifier is xID.get(i); both vectors
  * grow together.
  */
 protected Vector xData = new Vector();
 protected Vector xID = new Vector();

 public void clearExtendedRowData()
 {
  xData = new Vector();
  xID = new Vector();
  // Only the extra row, the last index, is reported as changed.
  super.fireTableRowsUpdated(getRowCount()-1, getRowCount()-1);
 } 
 
 public int getRowCount()
 {
  // With 3 real rows this returns 4, and index 3 is the extra row.
  return super.getRowCount()+1;
 }
  
 public Object getValueAt(int rowIndex, int columnIndex)
 {
  if(rowIndex == getRowCount()-1)
  {
   Object column = getColumnAt(columnIndex);
   // Linear search by column identifier; a column with no stored entry shows as null.
   for (int i=0; i<xID.size(); i++)
    if(xID.get(i).equals(column)) return xData.get(i);

   return null;
  }
  
  return super.getValueAt(rowIndex, columnIndex);
 }
  
 public void setValueAt(Object value, int rowIndex, int columnIndex)
 {
  if(rowIndex == getRowCount()-1)
  {
   Object column = getColumnAt(columnIndex);
   // Bounded by the real row count, so the extra row never writes into itself.
   for (int i=0; i<super.getRowCount(); i++)
    if(super.isRowEditable(i))
     super.setValueAt(value, i, columnIndex);
   
   fireTableDataChanged();
   
   // An existing entry is overwritten even with null or an empty string.
   for (int i=0; i<xID.size(); i++)
    if(xID.get(i).equals(column))
    {
     xData.set(i, value);
     return;
    }
   

   // New entries are created only for non-empty values, so an empty write to an untouched column
   // stores nothing.
   if (value == null) return;
   if (value.toString().length() == 0) return;

   Object identifier = super.getColumnAt(columnIndex);
   xID.add(identifier);
   xData.add(value);
   return;
  }
  
  super.setValueAt(value, rowIndex, columnIndex);
 }


 public boolean isCellEditable(int rowIndex, int columnIndex)
 {
  if(rowIndex == getRowCount()-1)
   return super.isColumnEditable(columnIndex);
  
  return super.isCellEditable(rowIndex, columnIndex);
 }

 
 public boolean isRowEditable(int row)
 {
  boolean editable = true;
  
  // The extra row is always editable; real rows defer to the parent model.
  if(row < getRowCount()-1)
   editable = super.isRowEditable(row);
  
  return editable;
 }
}
