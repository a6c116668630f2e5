/*
 * Renders file-name cells as bold, opaque labels. Colours are chosen by a state code: 1, plus one
 * each for selected and focused, negated on the extra last row. That gives six cases mapped to
 * TableColors, and real rows are further split by whether the model says the row is editable.
 */
package mvp.att.table;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import mvp.att.table.components.PowerLabelRenderer;

public class FileNameRenderer
 extends PowerLabelRenderer
 implements TableCellRenderer, TableColors
{
 public FileNameRenderer()
 {
  Font f = UIManager.getFont("Table.font");
  f = new Font(f.getName(), Font.BOLD, f.getSize());
  setFont(f);
  setOpaque(true); // all drawing areas are filled with color values
 }
  
 public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
 {
  // The border is reset on every call because this one label paints every cell; only cases 3 and
  // -3 swap in the focus border.
  setBorder(new EmptyBorder(1,1,1,1));
  
  ExtendedIDTagTableModel model = (ExtendedIDTagTableModel) table.getModel();
  
  // 1 + selected + focused, negated for the extra (last) row
  int s = 1;
  s +=  isSelected?1:0;
  s +=  hasFocus?1:0;
  // Example: the extra row, selected and focused, gives 1+1+1 = 3, then 3 × -1 = -3.
  s *=  row == model.getRowCount()-1?-1:1;
  
  boolean editable = false;

  // Editability is only asked for real rows; the extra row's colours do not depend on it.
  if (s > 0)
   editable = model.isRowEditable(row);

  
  switch (s)
  {
   case (  1): // not selected, no focus
    if(!editable)
    {
     setBackground(TableColors.NOT_EDITABLE_CELL_BG);
     setForeground(TableColors.NOT_EDITABLE_CELL_FG);
    }
    else
    {
     setBackground(TableColors.EDITABLE_CELL_BG);
     setForeground(TableColors.EDITABLE_CELL_FG);
    }
    break;
   case (  2): // either selected or focused
    if(!editable)
    {
     setBackground(TableColors.NOT_EDITABLE_CELL_SELECTED_BG);
     setForeground(TableColors.NOT_EDITABLE_CELL_SELECTED_FG);
    }
    else
    {
     setBackground(TableColors.EDITABLE_CELL_SELECTED_BG);
     setForeground(TableColors.EDITABLE_CELL_SELECTED_FG);
    }
    break;
   case (  3): // selected and focused
    setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
    if(!editable)
    { 
     setBackground(TableColors.NOT_EDITABLE_CELL_FOCUSED_BG);
     setForeground(TableColors.NOT_EDITABLE_CELL_FOCUSED_FG);
    }
    else
    { 
     setBackground(TableColors.EDITABLE_CELL_FOCUSED_BG);
     setForeground(TableColors.EDITABLE_CELL_FOCUSED_FG);
    }
    break;
   case ( -1): // not selected, no focus
    setForeground(TableColors.EXTRA_ROW_CELL_FG);
    setBackground(TableColors.EXTRA_ROW_CELL_BG);
    break;
   case ( -2): // either selected or focused
    setForeground(TableColors.EXTRA_ROW_CELL_SELECTED_FG);
    setBackground(TableColors.EXTRA_ROW_CELL_SELECTED_BG);
    break;
   case ( -3): // selected and focused
    setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
    setForeground(TableColors.EXTRA_ROW_CELL_FOCUSED_FG);
    setBackground(TableColors.EXTRA_ROW_CELL_FOCUSED_BG);
    break;
  }
  
  // Null shows an empty string, so text from the previously painted cell does not carry over.
  if (value == null) setText(new String());
  else setText(value.toString());
  
  return this;
 }
}
