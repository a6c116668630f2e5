package mvp.att.table;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

import mvp.att.ATTProgressBar;
import mvp.att.Lng;

/**
 * Model for ID tag table.
 * Is like DefaultTableModel, but has some functions to manage tag-specific data with ID (ID/Value pair).
 * There is no API to remove a specific (identifier, data) pair.
 */
public class IDTagTableModel extends AbstractTableModel
{
  /** 
   * Holds all data for each row like {{1,2,3,4},{5,6,7,8}}.
   * Each content might be a String or a Vector (for multiple values, like tags).
   */
  protected Vector data = new Vector();
  /** Holds ID for appropriate data item, like {{"STITLE","ARTIST"},{"STITLE","ARTIST"}}.
   * Duplicate IDs within one row are not allowed.
   */
  protected Vector id = new Vector();
  /** Contains Boolean values whether appropriate row is modified (to indicate row modification). */
  protected Vector modified = new Vector();
  /** This is for tracking actual visual row position because data positions are changeable.
   * Source rows are only appended; their visual position is kept here.
   */
  protected Vector seemingIndices = new Vector();
  /** Contains booleans whether appropriate row is editable. */
  protected Vector rowEditable = new Vector();
  
  /** ID for which fireTableRowsUpdated() should be fired - see setValueAt(Object, int, Object). */
  protected Vector firingID = new Vector();
  /** Column names. */
  protected Vector columns = new Vector();
  /** Booleans whether appropriate column is editable in JTable. */
  protected Vector columnEditable = new Vector();
  /** Booleans whether appropriate column is sortable. */
  protected Vector sortable = new Vector();
  /** Sort direction - true=ascending. */
  protected Vector lastSort = new Vector();
  
  /**
   * data, id, modified, seemingIndices and rowEditable are parallel by source position and are
   * always changed together. seemingIndices holds each of 0..getRowCount()-1 exactly once, and
   * getSourceIndex depends on that.
   */
  public IDTagTableModel()
  {
  }

  /////////////////////////////////////////////////////////////////////////////////////
  ////////////////////////////////////Data manipulation////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////////
  
  /**
   * Set complete model data.
   */
  public void setTableData(Vector tableData, Vector tableDataIdentifiers)
  {
    data.removeAllElements();
    id.removeAllElements();
    modified.removeAllElements();
    seemingIndices.removeAllElements();
    rowEditable.removeAllElements();
    
    appendTableData(tableData, tableDataIdentifiers);
  }
  
  /**
   * Add all items from input - overwrite nothing.
   * Nulls in data isn't allowed!
   */
  public void appendTableData(Vector tableData, Vector tableDataIdentifiers)
  {
    // check if data match identifiers
    if ( tableData.size() != tableDataIdentifiers.size() )
      throw new IllegalArgumentException();
    // Every row is validated before any is added, so a bad row throws and leaves the model
    // unchanged.
    for (int i=0; i<tableData.size(); i++)
    {
      // These locals shadow the fields, which is why the loop below uses "this.".
      Vector data = (Vector) tableData.get(i);
      Vector id = (Vector) tableDataIdentifiers.get(i);
      checkData(data, id);
    }
    
    int rows = this.data.size();

    for (int i=0; i<tableData.size(); i++)
    {
      // Row vectors are stored as given. setValueAt later changes the caller's vectors in place.
      this.data.add(tableData.get(i));
      this.id.add(tableDataIdentifiers.get(i));
      modified.add(new Boolean(false));
      // Existing rows hold 0..rows-1, so appended rows are shown after them, in input order.
      this.seemingIndices.add(new Integer(i + rows));
      rowEditable.add(new Boolean(true));
    }
    
    fireTableDataChanged();
  }
  
  /**
   * Appends empty row to the end of data.
   */
  public void addBlankRow()
  {
    // A blank row has no pairs, so every cell reads null until setValueAt adds them.
    insertRow(new Vector(), new Vector(), data.size());
  }
  
  /**
   * Appends specfied row to the end of data.
   */
  public void addRow(Vector rowData, Vector dataIdentifiers)
  {
    insertRow(rowData, dataIdentifiers, data.size());
  }
  
  /**
   * @see public void addRow(Vector rowData, Vector dataIdentifiers)
   */
  public void addRow(Object[] rowData, Object[] dataIdentifiers)
  {
    insertRow(convertToVector(rowData), convertToVector(dataIdentifiers), data.size());
  }
  
  /**
   * Inserts specfied row to specfied index.
   * Index is between 0 and getRowCount().
   */
  public void insertRow(Vector rowData, Vector dataIdentifiers, int index)
  {
    // index may equal the row count, which appends the row.
    if ( index > data.size() || index < 0 )
      throw new IndexOutOfBoundsException( "Row cannot be added to index: " + index );
    
    // checks
    checkData(rowData, dataIdentifiers);

    // Shifting has to come before the new row is added, or the new row's own index would be
    // shifted too. The new row always goes to the end of the source vectors, whatever its visible
    // position.
    incrementSeemingIndices(index, seemingIndices.size());
    data.add(rowData);
    id.add(dataIdentifiers);
    modified.add(new Boolean(false));
    seemingIndices.add(new Integer(index));
    rowEditable.add(new Boolean(true));
    
    fireTableRowsInserted(index, index);
  }

  /**
   * @see public void insertRow(Vector rowData, Vector dataIdentifiers, int index)
   */
  public void insertRow(Object[] rowData, Object[] dataIdentifiers, int index)
  {
    insertRow(convertToVector(rowData), convertToVector(dataIdentifiers), index);
  }
  
  /**
   * Set specfied data for row of specfied index.
   */
  public void setRow(Vector rowData, Vector dataIdentifiers, int index)
  {
    checkRowIndex(index);
    checkData(rowData, dataIdentifiers);
    
    int sourceIndex = getSourceIndex(index);
    data.setElementAt(rowData, sourceIndex);
    id.setElementAt(dataIdentifiers, sourceIndex);
    
    fireTableRowsUpdated(index, index);
  }
  
  /**
   * @see public void setRow(Vector rowData, Vector dataIdentifiers, int index)
   */
  public void setRow(Object[] rowData, Object[] dataIdentifiers, int index)
  {
    setRow(convertToVector(rowData), convertToVector(dataIdentifiers), index);
  }
    
  /**
   * Removes row of specified index.
   * Unknown index causes exception.
   */
  public void removeRow(int index)
  {
    checkRowIndex(index);
    int sourceIndex = getSourceIndex(index);
        
    data.remove(sourceIndex);
    id.remove(sourceIndex);
    modified.remove(sourceIndex);
    seemingIndices.remove(sourceIndex);
    rowEditable.remove(sourceIndex);
    // The removed row is gone before the shift, so only rows shown after it move down. The upper
    // bound is the new size, which equals the old highest seeming index.
    decrementSeemingIndices(index, seemingIndices.size());
        
    fireTableRowsDeleted(index, index);
  }

  /**
   * Removes rows between begin and end, including begin but not end!
   */
  public void removeRowInterval(int beginIndex, int endIndex)
  {
    checkRowIndex(beginIndex);
    checkRowIndex(endIndex-1);
    
    /** Rows to be deleted. */
    int rowsToDelete[] = new int[endIndex-beginIndex];
    
    int count = 0;
    for (int i=0; i<data.size(); i++)
    {
      // Rows are matched by visible position. The scan stops once endIndex-beginIndex rows are
      // collected.
      if ( getSeemingIndex(i) >= beginIndex && getSeemingIndex(i) < endIndex )
      {
        rowsToDelete[count] = i;
        count++;
        if (count == rowsToDelete.length)
          break;
      }
    }
    
    // now sequential processing doesn't bother
    Arrays.sort(rowsToDelete);
    for (int i=0; i<rowsToDelete.length; i++)
    {
      // The array is sorted ascending, so the i rows already removed all came before entry i, and
      // rowsToDelete[i]-i is its current position.
      data.remove( rowsToDelete[i] - i );
      id.remove( rowsToDelete[i] - i );
      modified.remove( rowsToDelete[i] - i );
      seemingIndices.remove( rowsToDelete[i] - i );
      rowEditable.remove( rowsToDelete[i] - i );
      // After each removal, the kept rows above the interval move down one place. After i passes
      // they hold endIndex-i or more, so the range still reaches them, and rows below beginIndex
      // are never in range. Rows still waiting for removal may be shifted as well. That does not
      // matter, because they are removed by source position. Example: rows 0..3 with [1,3)
      // removed; kept row 3 becomes 2, then 1.
      decrementSeemingIndices(endIndex - i, seemingIndices.size());
    }
    
    fireTableRowsDeleted(beginIndex, endIndex-1);
  }
  
  /**
   * Clears all data.
   */
  public void removeAllRows()
  {
    data.removeAllElements();
    id.removeAllElements();
    modified.removeAllElements();
    seemingIndices.removeAllElements();
    rowEditable.removeAllElements();
    
    fireTableDataChanged();
  }
  
  /**
   * Move row ("up" direction handled automatically).
   */
  public void moveRow(int from, int to)
  {
    moveRowWithoutFire(from, to);
    // A full data change event is fired because every row between from and to changes position.
    fireTableDataChanged();
  }
  
  /**
   * @see public void moveRow(int from, int to).
   */
  protected void moveRowWithoutFire(int from, int to)
  {
    if (from == to)
      return;
    
    // The source row is looked up before any shifting. Once the rows in between have shifted,
    // another row also holds the seeming index "from", and the lookup could return that row
    // instead.
    int sourceIndex = getSourceIndex(from);
    
    synchronized (seemingIndices)
    {
      if (from > to)
      {
        // Rows shown at to..from-1 each move one place later to free "to". The moved row still
        // holds "from", which is outside that range, so it is not shifted. Example: from=5, to=2
        // turns 2,3,4 into 3,4,5, and the moved row gets 2.
        incrementSeemingIndices(to, from-1); // this is not dependent on tag table rows count
        seemingIndices.set(sourceIndex, new Integer(to));
      }
      else
      {
        // This mirrors the case above. Rows at from+1..to each move one place earlier, so from=1,
        // to=3 turns 2,3 into 1,2, and the moved row gets 3.
        decrementSeemingIndices(from+1, to);
        seemingIndices.set(sourceIndex, new Integer(to));
      }
    }
  }
  
  /**
   * Returns Vector of row data; unknown index causes exception.
   * Returns data reference - DO NOT modify it!
   */
  public Vector getRowData(int index)
  {
    checkRowIndex(index);
    return (Vector) data.get( getSourceIndex(index) );
  }

  /**
   * Returns Vector of row identifiers; unknown index causes exception.
   * Returns data reference - DO NOT modify it!
   */
  public Vector getRowIdentifiers(int index)
  {
    checkRowIndex(index);
    return (Vector) id.get( getSourceIndex(index) );
  }
  
  /**
   * Returns whether row is marked as modified - setValueAt() affects this, setRow() does not.
   */
  public boolean isRowModified(int index)
  {
    checkRowIndex(index);
    return ((Boolean) modified.get( getSourceIndex(index) )).booleanValue();
  }
  
  /**
   * Set row editation ability.
   */
  public void setRowEditable(boolean value, int index)
  {
    checkRowIndex(index);
    
    int sourceIndex = getSourceIndex(index);
    
    rowEditable.setElementAt(new Boolean(value), sourceIndex);
    
    fireTableRowsUpdated(index, index);
  }
  
  public boolean isRowEditable(int index)
  {
    checkRowIndex(index);
    
    int sourceIndex = getSourceIndex(index);
    
    return ((Boolean) rowEditable.get(sourceIndex)).booleanValue();
  }
  
  /////////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////Columns manipulation////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////////
  
  /** Set columns.
   * Column are Strings.
   * Duplication is not allowed. */
  public void setColumns(Vector columnNames)
  {
    checkDuplicity(columnNames);
    for (int i=0; i<columnNames.size(); i++)
    {
      // All checks run before anything is replaced, so bad input leaves the columns as they were.
      if ( ! (columnNames.get(i) instanceof String) )
        throw new ClassCastException();
    }
    
    // The caller's Vector itself becomes the column list, so later changes to it change the model.
    // Every column resets to editable and sortable with last direction false. Rows need no
    // reshaping because values are looked up by identifier.
    columns = columnNames;
    columnEditable = new Vector();
    sortable = new Vector();
    lastSort = new Vector();
    
    for (int i=0; i<columns.size(); i++)
    {
      columnEditable.add(new Boolean(true));
      sortable.add(new Boolean(true));
      lastSort.add(new Boolean(false));
    }
    
    // structure of table may have changed
    fireTableStructureChanged();
  }
  
  /** Set columns.
   * Column are Strings.
   * Duplication is not allowed. */
  public void setColumns(String[] columnNames)
  {
    setColumns(convertToVector(columnNames));
  }
  
  /**
   * Adds specfied column as the last column.
   */
  public void addColumn(String columnName)
  {
    insertColumn(columnName, columns.size());
  }
  
  /**
   * Adds specfied column to specfied index.
   * Index is between 0 and getColumnCount().
   */
  public void insertColumn(String columnName, int index)
  {
    if ( index > columns.size() || index < 0 )
      throw new IndexOutOfBoundsException( "Column cannot be added to index: " + index );
    
    // checks
    if ( getColumnIndex(columnName) > -1 )
      throw new IllegalArgumentException("Such column already exists: " + columnName);
    
    columns.insertElementAt(columnName, index);
    
    columnEditable.insertElementAt(new Boolean(true), index);
    
    sortable.insertElementAt(new Boolean(true), index);
    
    lastSort.insertElementAt(new Boolean(false), index);
    
    // structure of table has changed
    fireTableStructureChanged();
  }
  
  /** Move column on index "from" to index "to". */
  public void moveColumn(int from, int to)
  {
    checkColumnIndex(from);
    checkColumnIndex(to);
    
    // The element is reinserted into the shortened list, so "to" is its final index. Moving 0 to 2
    // in A,B,C gives B,C,A. All four column vectors move alike to stay aligned.
    columns.insertElementAt(columns.remove(from), to);
    
    columnEditable.insertElementAt(columnEditable.remove(from), to);
    
    sortable.insertElementAt(sortable.remove(from), to);
    
    lastSort.insertElementAt(lastSort.remove(from), to);
    
    // structure of table has changed
    fireTableStructureChanged();
  }
  
  /**
   * Remove column of specified index.
   */
  public void removeColumn(int index)
  {
    checkColumnIndex(index);
    
    columns.remove(index);
    columnEditable.remove(index);
    sortable.remove(index);
    lastSort.remove(index);
    
    fireTableStructureChanged();
  }
  
  /** Removes columns by specfied name. */
  public void removeColumn(String columnName)
  {
    int index = checkColumnIdentifier(columnName);

    removeColumn(index);
  }
  
  /**
   * Removes columns between begin and end, including begin but not end!
   */
  public void removeColumnInterval(int beginIndex, int endIndex)
  {
    checkColumnIndex(beginIndex);
    checkColumnIndex(endIndex-1);
    
    for (int i=beginIndex; i<endIndex; i++)
    {
      // Later columns shift left after each removal, so beginIndex is removed endIndex-beginIndex
      // times. Removing 1..3 from A,B,C,D leaves A,D.
      columns.remove(beginIndex);
      columnEditable.remove(beginIndex);
      sortable.remove(beginIndex);
      lastSort.remove(beginIndex);
    }
    
    fireTableStructureChanged();
  }
  
  /**
   * Removes all columns.
   */
  public void removeAllColumns()
  {
    columns.removeAllElements();
    columnEditable.removeAllElements();
    sortable.removeAllElements();
    lastSort.removeAllElements();
    
    fireTableStructureChanged();
  }
  
   /** If there are columns with same name (which is not allowed), only index
    * of last such column is returned. */
   public int getColumnIndex(String columnName)
   {
     int index = -1;
     // Returns -1 when no column matches; insertColumn and checkColumnIdentifier rely on that.
     for (int i=0; i<columns.size(); i++)
       if ( columns.get(i).equals(columnName) )
         index = i;
     return index;
   }
 
  public String getColumnAt(int index)
   {
    checkColumnIndex(index);
    return (String) columns.get(index);
   }
  
  /** Returns columns Vector. The returned Vector must not be modified! */
  public Vector getAllColumns()
  {
    return columns;
  }
  
  /** Set column editation ability. */
  public void setColumnEditable(boolean value, int index)
  {
    checkColumnIndex(index);
    columnEditable.set(index, new Boolean(value) );
  }

  /** Set column editation ability. */
  public void setColumnEditable(boolean value, String columnName)
  {
    int index = checkColumnIdentifier( columnName );
    columnEditable.set( index, new Boolean(value) );
  }

   public boolean isColumnEditable(int index)
   {
     checkColumnIndex(index);
     return ((Boolean) columnEditable.get(index)).booleanValue();
   }
   
   public boolean isColumnEditable(String columnName)
   {
     return isColumnEditable( checkColumnIdentifier(columnName) );
   }
   
   /** Set column sortation ability. */
  public void setColumnSortable(boolean sortable, int index)
  {
    checkColumnIndex(index);
    this.sortable.set(index, new Boolean(sortable) );
  }
  
  /** Set column sortable. */
  public void setColumnSortable(boolean sortable, String columnName)
  {
    int index = checkColumnIdentifier( columnName );
    this.sortable.set( index, new Boolean( sortable ) );
  }
  
  public boolean isColumnSortable(int index)
  {
    checkColumnIndex( index );
    return ((Boolean) sortable.get(index)).booleanValue();
  }
  
  public boolean isColumnSortable( String columnName )
  {
    int index = checkColumnIdentifier( columnName );
    return isColumnSortable(index);
  }
  
  /////////////////////////////////////////////////////////////////////////////////////
  ////////////////////////////////////////Sorting////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////////
  
  /**
   * Helper - parses the leading integer of the value, or null if there is none.
   */
  private Integer makeInteger(Object o)
  {
    if ( o instanceof Integer )
      return (Integer) o;
    
    // o must not be null here; getComparable checks for null first.
    String s = o.toString();
    String digits = new String();
    for (int i=0; i<s.length(); i++)
    {
      char c = s.charAt(i);
      // Only digits, plus a minus sign in the first position, are kept, and reading stops at the
      // first other character. "-12kb" gives -12 and "12-3" gives 12.
      if (Character.isDigit(c) || (i == 0 && c == '-') )
        digits += c;
      else
        break;
    }
    
    Integer i;
    try
    {
      // An empty prefix, a lone "-" or a number outside the int range fails to parse and yields
      // null.
      i = new Integer(digits);
    }
    catch (NumberFormatException nfe)
    {
      i = null;
    }
    
    return i;
  }
  
  /**
   * Get Comparable object for sorting purpose.
   * Numeric values may start with digits followed by non-numeric text.
   */
  private Comparable getComparable(Object o, boolean numerical)
  {
    if (o == null)
      return null;
    
    Comparable comp = null;
    
    if (numerical)
    {
      // get Integer from o
      Integer i = makeInteger(o);
      // In numerical mode 0 counts as empty, like text with no leading number, so such rows sort
      // after all others.
      if (i != null && i.intValue() == 0)
        i = null;
      comp = i;
    }
    else if (o instanceof Vector)
    {
      // A Vector cell is compared by the size of its first element, which must itself be a Vector.
      // For example, {{"a","b","c"}} compares as 3. An empty outer Vector throws here, and size 0
      // counts as empty.
      int size = ((Vector) ((Vector)o).get(0)).size();
      if (size != 0)
        comp = new Integer(size);
    }
    else
    {
      String s = o.toString();
      // Text compares case-insensitively, and an empty string counts as empty.
      if (s.length() != 0)
        comp = s.toLowerCase();
    }
    
    return comp;
  }
  
  /**
   * Sort all displayed rows by specfied column in a background thread.
   * Column index could not change.
   */
  public void sortRows(final int columnIndex, final boolean ascending, final boolean numerical)
  {
    // A progress bar has to be registered in UIManager under this key. If none is, pb is null and
    // the next line throws.
    final ATTProgressBar pb = (ATTProgressBar) UIManager.get("ATTProgressBar");

    // A column marked not sortable starts no process and records no direction.
    if ( !isColumnSortable(columnIndex) )
      return;
    
    // If the dialog does not start, nothing is sorted and no direction is recorded.
    if ( !pb.startProcessDialog() )
      return;
    
    lastSort.setElementAt( new Boolean(ascending), columnIndex );
    
    Thread t = new Thread( new Runnable()
    {
      public void run()
      {
        pb.setString( Lng.get(40017) );
        
        // insertion sort - no extra memory needed; empty values go last
        for (int i=0; i<data.size() && ! pb.shouldInterruptProcess(); i++)
        {
          // This is the percentage of rows done; i=49 of 200 rows gives 25. On an empty table the
          // loop never runs, so there is no division by zero.
          pb.setValue( (int) (((double)(i+1))/data.size()*100) );
          
          // this is always the current value (for i)
          Object o = getValueAt(i, columnIndex);
          // A row with no comparable value stays where it is. Later rows with a value move ahead
          // of it, so empty values collect at the end. Rows 0..i-1 are already sorted that way.
          Comparable comp = getComparable(o, numerical);
          if (comp == null)
            continue;
          
          // start with first index from begin
          for (int j=0; j<i; j++)
          {
            // this is always the shifting value (for j)
            Object o2 = getValueAt(j, columnIndex);
            Comparable comp2 = getComparable(o2, numerical);
            if (comp2 == null)
            {
              // An empty value marks the end of the sorted values, so the row goes right before
              // it.
              moveRowWithoutFire(i, j);
              break;
            }
            
            // compare
            int compResult = comp.compareTo(comp2); 
            // comp.compareTo(comp2) is negative if comp should be first
            if (ascending)
            {
              // Equal values also move, so a later row lands before earlier equal ones; the sort
              // is not stable.
              if( compResult <= 0)
              {
                moveRowWithoutFire(i, j);
                break;
              }
            }
            else
            {
              if( compResult >= 0)
              {
                moveRowWithoutFire(i, j);
                break;
              }
            }
          }
        }
        
        // The moves above send no events. One data change event is fired after the pass, including
        // when it was interrupted, on the event thread where the listeners run.
        SwingUtilities.invokeLater( new Runnable()
        {
          public void run()
          {
            fireTableDataChanged();
          }
        } );
        
        pb.setValue(0);
        if ( pb.shouldInterruptProcess() )
          pb.setString( Lng.get(140011), true);
        else
          pb.setString( Lng.get(140012), true);
        pb.finishProcess();
      }
    } );
   
    t.setDaemon(true);
    t.start();
  }
 
  /** Non-numerical sorting. */
  public void sortRows(int columnIndex, boolean ascending)
  {
    sortRows(columnIndex, ascending, false);
  }
  
  public void sortRows(String columnName, boolean ascending, boolean numerical)
  {
    sortRows( checkColumnIdentifier(columnName), ascending, numerical );
  }
  
  /** Non-numerical sorting. */
  public void sortRows(String columnName, boolean ascending)
  {
    sortRows(columnName, ascending, false);
  }
  
  /** Returns sort direction of specified column. */
  public boolean getLastSortDirection(int columnIndex)
  {
    checkColumnIndex(columnIndex);
    return ((Boolean)lastSort.get(columnIndex)).booleanValue();
  }
  
  /** Returns sort direction of specified column. */
  public boolean getLastSortDirection(String columnName)
  {
    return getLastSortDirection( checkColumnIdentifier(columnName) );
  }
  
  /////////////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////Must-have methods/////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////////

  public int getRowCount() 
  {
    return data.size();
  }
  
  public int getColumnCount() 
  {
    return columns.size();
  }
  
  /**
   * Returns Object for specified row and column.
   * If specified (identifier, data) pair does not exist, returns null.
   */
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    checkRowIndex(rowIndex);
    checkColumnIndex(columnIndex);
    
    int sourceRowIndex = getSourceIndex(rowIndex);
    
    Object columnName = columns.get(columnIndex);
    
    // it may not be aligned
    Vector rowIDs = (Vector) id.get(sourceRowIndex);

    for (int i=0; i<rowIDs.size(); i++)
    {
      // Identifiers in a row may be in any order, so each lookup scans the row. A missing
      // identifier and a stored null both return null.
      if ( rowIDs.get(i).equals(columnName) )
      {
        return ((Vector)data.get(sourceRowIndex)).get(i);
      }
    }
    
    // identifier doesn't exist
    return null;
  }

  /**
   * Sets Object for specified row and column, creating the pair if there is none.
   * */
  public void setValueAt(Object value, int rowIndex, int columnIndex)
  {
    // Column names serve as the row identifiers.
    Object identifier = getColumnName(columnIndex);
    setValueAt(value, rowIndex, identifier);
  }
  
  public String getColumnName(int index)
  {
    checkColumnIndex(index);
    return (String)columns.get(index);
  }
  
  /** Always true; doesn't use isRowEditable() and isColumnEditable(). */
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    return true; 
  }
  
   /////////////////////////////////////////////////////////////////////////////////////
   ///////////////////////////////////Additional methods////////////////////////////////
   /////////////////////////////////////////////////////////////////////////////////////
  
   /**
    * Alternative getValueAt with row index and String identifier arguments instead of column index.
    */
   public Object getValueAt(int rowIndex, Object dataIdentifier)
   {
     checkRowIndex(rowIndex);
     
     int sourceRowIndex = getSourceIndex(rowIndex);
     
     Vector rowID = (Vector) id.get(sourceRowIndex);
     
     for (int i=0; i<rowID.size(); i++)
     {
       if ( rowID.get(i).equals(dataIdentifier) )
         return ((Vector)data.get(sourceRowIndex)).get(i);
     }
     
     return null;
   }
  
   /**
    * Can set new value or create new (identifier, data) pair.
    */
   public void setValueAt(Object value, int rowIndex, Object dataIdentifier)
   {
    checkRowIndex(rowIndex);
    
    int sourceRowIndex = getSourceIndex(rowIndex);
    Vector dataRow = (Vector) data.get(sourceRowIndex);
    Vector idRow = (Vector) id.get(sourceRowIndex);
    
    for (int i=0; i<idRow.size(); i++)
    {
      if ( idRow.get(i).equals(dataIdentifier) )
      {
        // value equal
        Object oldValue = dataRow.get(i);
        // An unchanged value, including null replacing null, returns early. The row is not marked
        // modified and no event fires.
        if (oldValue != null)
        {
          if ( oldValue.equals(value) )
            return;
        }
        else
        {
          if (value == null)
            return;
        }
        
        // set new value
        dataRow.set(i, value);
        modified.set(sourceRowIndex, new Boolean(true));
        // Only identifiers registered through addFiringIdentifier cause an event, and it carries
        // the visible row index.
        if ( isFiringIdentifier(dataIdentifier) )
          super.fireTableRowsUpdated(rowIndex, rowIndex);
        return;
      }
    }
    
    // create new (identifier, data) pair
    idRow.add(dataIdentifier);
    dataRow.add(value);
    modified.set(sourceRowIndex, new Boolean(true));
    if ( isFiringIdentifier(dataIdentifier) )
      super.fireTableRowsUpdated(rowIndex, rowIndex);
   }
   
   /**
    * @return Whether operation suceeded.
    */
   public boolean addFiringIdentifier(Object identifier)
   {
     // Duplicates are refused here, so removeElement below removes the only copy.
     if (isFiringIdentifier(identifier))
       return false;
     
     firingID.add(identifier);
     
     return true;
   }
   
   /**
    * @return Whether operation suceeded.
    */
   public boolean removeFiringIdentifier(Object identifier)
   {
     boolean isFiring = isFiringIdentifier(identifier);
     
     if (isFiring)
       firingID.removeElement(identifier);
       
     return isFiring;
   }
   
   public boolean isFiringIdentifier(Object identifier)
   {
     for (int i=0; i<firingID.size(); i++)
       if ( firingID.get(i).equals(identifier) )
         return true;
     return false;
   }
   
  /////////////////////////////////////////////////////////////////////////////////////
  //////////////////////////////////Utility methods////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////////
  
  /**
   * Helper function - increments seeming indices in range [from, to].
   */
  protected void incrementSeemingIndices(int from, int to)
  {
    for (int i=0; i<seemingIndices.size(); i++)
    {
      int j = ((Integer) seemingIndices.get(i)).intValue();
      if ( j >= from && j <= to )
        seemingIndices.set(i, new Integer(++j));
    }
  }
  
  /**
   * Helper function - decrements seeming indices in range [from, to].
   */
  protected void decrementSeemingIndices(int from, int to)
  {
    for (int i=0; i<seemingIndices.size(); i++)
    {
      int j = ((Integer) seemingIndices.get(i)).intValue();
      if ( j >= from && j <= to )
        seemingIndices.set(i, new Integer(--j));
    }
  }
  
  /**
   * Return index in data (internal) for specfied seeming index.
   */
  protected int getSourceIndex(int seemingIndex)
  {
    int sourceIndex = -1;
    
    // This is a linear scan, so every access by visible row costs O(rows). It throws if no row
    // holds the index. The scan holds the lock that moveRowWithoutFire shifts under, so a read
    // while the sort thread runs never sees half-shifted indices.
    synchronized (seemingIndices)
    {
      for (int i=0; i<data.size(); i++)
      {
        if ( seemingIndex == getSeemingIndex(i) )
        {
          sourceIndex = i;
          break;
        }
      }
    }
    
    if (sourceIndex < 0)
      throw new RuntimeException("Seeming index not found: " + seemingIndex);
    
    return sourceIndex;
  }
  
  /**
   * Returns seeming index of specfied source index.
   */
  protected int getSeemingIndex(int sourceIndex)
  {
    return ((Integer) seemingIndices.get(sourceIndex)).intValue();
  }
  
  /**
   * Returns Vector with same data like in anArray.
   */
  public static Vector convertToVector(Object[] anArray)
  {
      // A null array gives null, which checkData then rejects with NullPointerException.
      if (anArray == null)
      {
          return null;
      }
      Vector v = new Vector(anArray.length);
      for (int i=0; i < anArray.length; i++)
      {
          v.addElement(anArray[i]);
      }
      return v;
  }
  
  /**
   * Returns Vector with same data like in anArray.
   */
  public static Vector convertToVector(Object[][] anArray)
  {
      if (anArray == null)
      {
          return null;
      }
      Vector v = new Vector(anArray.length);
      for (int i=0; i < anArray.length; i++)
      {
          v.addElement(convertToVector(anArray[i]));
      }
      return v;
  }

  /**
   * Checks data to meet constraints:
   * - data and id can't be null
   * - each identifier has to have corresponding value (their size is same)
   * If data doesn't satisfy these constraints, exceptions are thrown.
   */
  protected void checkData(Vector data, Vector identifiers)
  {
    if ( data == null || identifiers == null )
      throw new NullPointerException("Data and its identifiers cannot be null.");
    
    if ( data.size() != identifiers.size() )
      throw new IllegalArgumentException("Identifiers count have to be same as data count!\n" + 
                                         "*ID count:" + identifiers.size() + " *Data count:" + data.size());
    
    checkDuplicity(identifiers);
  }
  
  protected void checkDuplicity(Vector objects)
  {
    // Each pair is compared with equals, O(n²). The message names the first value of the duplicate
    // pair. An empty or single-item Vector passes.
    for (int i=0; i<objects.size()-1; i++)
    {
      for (int j=i+1; j<objects.size(); j++)
      {
        if ( objects.get(i).equals( objects.get(j) ) )
          throw new IllegalArgumentException("Duplicity found: " + objects.get(i));
      }
    }
  }
  
  protected void checkRowIndex(int index)
  {
    if ( index >= data.size() || index < 0 )
      throw new IndexOutOfBoundsException("No row with such index: " + index);
  }
  
  protected void checkColumnIndex(int index)
  {
    if ( index >= columns.size() || index < 0 )
      throw new IndexOutOfBoundsException("No column with such index: " + index);
  }
  
  /** @return Column index specfied by String identifier. */
  protected int checkColumnIdentifier(String columnName)
  {
    int index = getColumnIndex(columnName);
    
    if ( index < 0 )
      throw new IllegalArgumentException("No column with such identifier: " + columnName.toString() );
    
    return index;
  }
}
