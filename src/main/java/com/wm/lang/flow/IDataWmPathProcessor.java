package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.JavaWrapperType;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.pluggable.WmIDataList;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Provides a set of methods that are used to access IData structures 
 * using WmPath item arrays.
 */
public class IDataWmPathProcessor {

  /**
   * Created lazily by getMarker. Read it through that method, not directly.
   */
  private static DeleteMarker marker;

  /**
   * Navigates into a subsequent node of the IData object
   * based on the path information and returns the object
   * at the path.
   *
   * @param  parent   The parent IData for which a child is
   *                  requested. 
   * @param  pathItem A WmPath item containing information
   *                  about the path for the node to retrieve.
   * @param  origPipe The original pipeline. This only needs 
   *                  to be passed to get the array indexes in the
   *                  case of a variable array index. 
   * @return Object at the end of the location indicated by the path, or
   *         <code>null</code> if the path specified does not exist.
   * @see    WmPathItem
   */
  public static Object get(IData parent, WmPathItem pathItem, IData origPipe) {
    // Best effort: the value is returned without checking its structure against the path item.
    return get(parent, pathItem, true, origPipe);
  }


  /**
   * Navigates into a subsequent node of the IData object
   * based on the path information and returns the object
   * at the path.
   *
   * @param  parent     The parent IData for which a child is
   *                    requested. 
   * @param  pathItem   A WmPath item containing information
   *                    about the path for the node to retrieve.
   * @param  bestEffort Whether or not items should be content checked, and null
   *                    returned when there is a mismatch.
   * @param  origPipe The original pipeline. This only needs 
   *                  to be passed to get the array indexes in the
   *                  case of a variable array index. 
   * @return Object at the end of the location indicated by the path, or
   *         <code>null</code> if the path specified does not exist.
   * @see    WmPathItem
   */
  public static Object get(IData parent, WmPathItem pathItem, boolean bestEffort, IData origPipe) {
    if ((parent == null) || (pathItem == null)) return null;
    Object value = null;

    // Path type 0 selects the first entry with the given name.
    if(pathItem.getPathType() == 0) {

      IDataCursor cursor = parent.getCursor();
      String name = pathItem.getName();
     
      if (cursor.first(name)) value = cursor.getValue();

      cursor.destroy();
    
    } else if (pathItem.getPathType() == 1) {

      // A negative position can never match, so there is no need to create a cursor.
      if (pathItem.getPosition() < 0) return null;
      
      IDataCursor cursor = parent.getCursor();

      if (seek(cursor, pathItem.getPosition())) 
        value = cursor.getValue();

      cursor.destroy();
    
    } else if (pathItem.getPathType() == 2) {

      if (pathItem.getPosition() < 0) return null;
      
      IDataCursor cursor = parent.getCursor();
      String name = pathItem.getName();
      int position = pathItem.getPosition();
      boolean find = true;

      // Path type 2 selects the (position+1)-th entry with the given name. Example: position 1
      // calls next(name) twice and stops on the second match.
      for (int i = 0; i <= position; i++) {
        if (!cursor.next(name)) {
          find = false;
          break;
        }
      } 

      if (find) value = cursor.getValue();

      cursor.destroy();
    
    } else if (pathItem.getPathType() == 3) {
      return null;
    }

    //check data
    if (!bestEffort && !dataCheck(value, pathItem))
      value = null;

    //adhere to WmIDataList interface
    if (value instanceof WmIDataList)
      value = ((WmIDataList)value).getItems();

    //check for array index
    if (pathItem.getArrayIndex() == -1)
      // no array index
      return value;
    else
      return getByArrayIndex(value, pathItem, origPipe);
  }


  /**
   * Finds out whether or not an element exists at the 
   * specified WmPath location.
   *
   * @param  parent   The parent IData for which a child is
   *                  requested. 
   * @param  pathItem The name and index of the location.
   * @return <code>true</code> the specified location exists, or
   *         <code>false</code> if it does not.
   * @see    WmPathItem
   */
  public static boolean find(IData parent, WmPathItem pathItem) {
    if ((parent == null) || (pathItem == null)) return false;
    boolean find = false;

    if(pathItem.getPathType() == 0) {

      IDataCursor cursor = parent.getCursor();
      String name = pathItem.getName();
          
      find = cursor.first(name);
      cursor.destroy();
    
    } else if (pathItem.getPathType() == 1) {

      if (pathItem.getPosition() < 0) return false;

      IDataCursor cursor = parent.getCursor();

      find = seek(cursor, pathItem.getPosition());
      cursor.destroy();
    
    } else if (pathItem.getPathType() == 2) {

      if (pathItem.getPosition() < 0) return false;
      
      IDataCursor cursor = parent.getCursor();
      String name = pathItem.getName();
      // Type 2 exists only when at least position+1 entries have this name.
      int position = pathItem.getPosition();

      find = true;
      for (int i = 0; i <=  position; i++) {
        if (!cursor.next(name)) {
          find = false;
          break;
        }
      } 
      cursor.destroy();
    
    } else if (pathItem.getPathType() == 3) {
      return false;
    }

    return find;
  }


  /**
   * Unlike {@link #find(IData, WmPathItem)}, finds and returns the cursor which
   * can be used to traverse or change the element.
   * It is caller's responsibility to destroy the cursor.
   *
   * @param  parent The parent IData for which a child is
   *                requested. 
   * @param  pathItem The name and index of the location.
   * @return the cursor at the specified location if it exists, or
   *         <code>null</code> if it does not.
   * @see    WmPathItem
   */
  public static IDataCursor findCursor(IData parent, WmPathItem pathItem) {

    // The cursor is left on the matching entry and belongs to the caller. On every miss it is
    // destroyed here and null is returned.
    if ((parent == null) || (pathItem == null)) return null;
    IDataCursor cursor = null;

    if(pathItem.getPathType() == 0) {

      cursor = parent.getCursor();
      String name = pathItem.getName();
          
      if (!cursor.first(name)) {
          cursor.destroy();
          cursor = null;
      }
    
    } else if (pathItem.getPathType() == 1) {

      if (pathItem.getPosition() < 0) return null;

      cursor = parent.getCursor();

      if (!seek(cursor, pathItem.getPosition())) {
          cursor.destroy();
          cursor = null;
      }
    
    } else if (pathItem.getPathType() == 2) {

      if (pathItem.getPosition() < 0) return null;
      
      cursor = parent.getCursor();
      String name = pathItem.getName();
      int position = pathItem.getPosition();

      for (int i = 0; i <=  position; i++) {
        if (!cursor.next(name)) {
          cursor.destroy();
          cursor = null;
          break;
        }
      } 
    
    } else if (pathItem.getPathType() == 3) {
      return null;
    }

    return cursor;
  }

  /**
   * Search the specified IData for a field element based on the 
   * information in the WmPath item. The type of the field is taken
   * into account when searching for it.
   *
   * @param  parent   The parent IData in which the element 
   *                  is searched.
   * @param  pathItem The type, array dimension, and name 
   *                  of the element.
   * @return The position in the IData object return, or
   *         <code>-1</code> if not found.
   * @see    WmPathItem
   */
  public static int findByType(IData parent, WmPathItem pathItem) {
    
    if ((parent == null) || (pathItem == null)) return -1;

    IDataCursor cursor = parent.getCursor();
    int pos = -1;
    boolean find = false;

    while (cursor.next()) {

      // pos counts entries of every name, so the result is a zero-based position usable with a
      // type 1 path item.
      pos++;
      if (nameCheck(cursor.getKey(), pathItem) &&
          typeCheck(cursor.getValue(), pathItem)) {
        find = true;
        break;
      }
    }

    cursor.destroy();
    return (find) ? pos : -1;
  }


  /**
   * Search the specified IData for all leaves with the given name.
   *
   * @param  parent   The parent IData in which the element 
   *                  is searched.
   * @param  name     The name to search for.
   * @return The set of positions of the matching leaves, or
   *         <code>null</code> if <code>name</code> is not found.
   */
  public static int[] findByName(IData parent, String name) {
    
    if ((parent == null) || (name == null)) return null;

    int k = 0;

    Vector found = new Vector();
    IDataCursor cursor = parent.getCursor();

    while (cursor.next()) {

      // Positions count all entries, not only those with this name. Example: keys a, b, a give {0,
      // 2} for "a".
      if (name.equals(cursor.getKey()))
        found.addElement(k);

      k++;
    }

    cursor.destroy();
    // No match gives null, not an empty array.
    if (found.isEmpty())
      return null;

    int[] pos = new int[found.size()];

    for (int i = 0; i < pos.length; i++) 
      pos[i] = ((Integer) found.elementAt(i)).intValue();

    return pos;
  }


  /**
   * @deprecated use #getKeyList
   */
  @Deprecated
  public static String[] getKeys(IData parent) {

    if (parent == null) return null;

    IDataCursor cursor = parent.getCursor();
    Vector found = new Vector();

    while (cursor.next())
      found.addElement(cursor.getKey());

    cursor.destroy();
    if (found.isEmpty())
      return null;

    String[] keys = new String[found.size()];
    found.copyInto(keys);

    return keys;
  }


  /**
   * Compile a list of all top level keys (leaf names) in the specified IData.
   *
   * @param  parent   The parent IData in which the element 
   *                  is searched.
   * @return The list of top level keys, or <code>null</code> for no keys.
   */
  public static List getKeyList(IData parent) {

    if (parent == null) return null;

    IDataCursor cursor = parent.getCursor();
    ArrayList keyList = new ArrayList();

    while (cursor.next())
      keyList.add(cursor.getKey());

    cursor.destroy();
    // An IData without keys gives null, not an empty list.
    if (keyList.isEmpty())
      keyList = null;

    return keyList;
  }

  /**
   * Places an object at the specified location in this IData
   * object. If an element already exists with the same index
   * and name, this object replaces it, else it is inserted at
   * that location.
   *
   * @param  parent The parent node into which <code>value</code> is 
   *                to be inserted.
   * @param  value  Object containing the value to be inserted.
   * @param  pathItem WmPath item containing the name and position
   *                  information.
   * @param  origPipe The original pipeline. This only needs 
   *                  to be passed to get the array indexes in the
   *                  case of a variable array index. 
   * @return <code>Object</code> the Object at the location after putting.
   * @see    WmPathItem
   */
  public static Object put(IData parent, Object value, WmPathItem pathItem, IData origPipe) {
    
    if ((parent == null) || (pathItem == null)) return null;
    
    if (pathItem.getPathType() == 0) {

      IDataCursor cursor = parent.getCursor();
      String name = pathItem.getName();
      
      // Only the first entry with the name is updated. A missing name is appended at the end.
      if (cursor.first(name)) {
        //check data exists and has correct structure
        if (dataCheck(cursor.getValue(), pathItem)) {
          //update pipeline (parent may be null) 
          value = putByArrayIndex(value, cursor.getValue(), pathItem, origPipe);
          cursor.setValue(value);
        } else {
          //value is of wrong type - should be replaced 
          value = putByArrayIndex(value, null, pathItem, origPipe);
          cursor.setValue(value);
        }
      } else {
        cursor.last();
        value = putByArrayIndex(value, null, pathItem, origPipe);
        cursor.insertAfter(name, value);
      }
      cursor.destroy(); 
    
    } else if (pathItem.getPathType() == 1) {

      if (pathItem.getPosition() < 0) return null;

      IDataCursor cursor = parent.getCursor();
      
      if (seek(cursor, pathItem.getPosition())) {
        // The name at the position must match before anything is overwritten. Otherwise the new
        // entry is inserted before it, and the existing entry moves one place later.
        if (nameCheck(cursor.getKey(), pathItem)) { 
          //check data exists and has correct structure
          if (dataCheck(cursor.getValue(), pathItem)) {
            //update pipeline
            value = putByArrayIndex(value, cursor.getValue(), pathItem, origPipe);
            cursor.setValue(value);
          } else {
            //value is of the wrong type - should be replaced
            value = putByArrayIndex(value,  null, pathItem, origPipe);
            // A structure mismatch keeps the old entry and inserts the new one in front of it.
            cursor.insertBefore(pathItem.getName(), value);
          }
        } else {
          //name does not match - insert and do not overwrite
          value = putByArrayIndex(value, null, pathItem, origPipe);
          cursor.insertBefore(pathItem.getName(), value);
        }
      } else {
        // A position past the end appends the entry instead.
        cursor.last();
        value = putByArrayIndex(value, null, pathItem, origPipe);
        cursor.insertAfter(pathItem.getName(), value);
      }
      cursor.destroy(); 
    
    } else if (pathItem.getPathType() == 2) {
        
      int position = pathItem.getPosition();
      
      if (position < 0) return null;

      IDataCursor cursor = parent.getCursor();
      String name = pathItem.getName();

      for (int i = 0; i <= position; i++) { 

        // Fewer matching entries than required: exactly one entry is appended. Example: position 3
        // with one existing "a" makes the new "a" the second occurrence, not the fourth.
        if (!cursor.next(name)) {
          cursor.last();
          value = putByArrayIndex(value, null, pathItem, origPipe);
          cursor.insertAfter(pathItem.getName(), value);
          cursor.destroy();
          return value;
        }

      } 
      //now we've navigated to the required position
      //check data exists and has correct structure			
      if (dataCheck(cursor.getValue(), pathItem)) {
        //update pipeline (parent may be null)
        value = putByArrayIndex(value, cursor.getValue(), pathItem, origPipe);
        cursor.setValue(value);
      } else {
        //value is of the wrong type - should be replaced
        value = putByArrayIndex(value, null, pathItem, origPipe);
        cursor.setValue(value);
      }
      cursor.destroy();

    } else if (pathItem.getPathType() == 3) {
      return null;
    }

    return value;
  }

  /**
   * Places an object at the specified cursor location in this IData
   * object. If a cursor location exists, this object replaces it, else 
   * a new one is inserted after it.
   *
   * @param  parent The parent node into which <code>value</code> is 
   *                to be inserted.
   * @param  cursor The cursor at the location for the put operation.
   * @param  value  Object containing the value to be inserted.
   * @param  pathItem WmPath item containing the name and position
   *                  information.
   * @param  origPipe The original pipeline. This only needs 
   *                  to be passed to get the array indexes in the
   *                  case of a variable array index. 
   * @return <code>Object</code> the Object at the location after putting.
   * @see    WmPathItem
   */
  public static Object putAtCursor(IData parent, IDataCursor cursor, Object value, WmPathItem pathItem, IData origPipe) {
    
    if ((parent == null) || (pathItem == null)) return null;
    
    if (pathItem.getPathType() == 0) {

      // A cursor passed in is used where it stands and never destroyed here. Any cursor created
      // below is destroyed before returning.
      if (cursor != null) {
        //check data exists and has correct structure
        if (dataCheck(cursor.getValue(), pathItem)) {
          //update pipeline (parent may be null) 
          value = putByArrayIndex(value, cursor.getValue(), pathItem, origPipe);
          cursor.setValue(value);
        } else {
          //value is of wrong type - should be replaced 
          value = putByArrayIndex(value, null, pathItem, origPipe);
          cursor.setValue(value);
        }
      } else {
        cursor = parent.getCursor();
        cursor.last();
        value = putByArrayIndex(value, null, pathItem, origPipe);
        cursor.insertAfter(pathItem.getName(), value);
        cursor.destroy();
        cursor = null;
      }
    
    } else if (pathItem.getPathType() == 1) {

      // Set only while this method owns the cursor, so a caller's cursor is never destroyed.
      boolean needsDestroy = false;

      if (pathItem.getPosition() < 0) return null;

      if (cursor == null) {
        needsDestroy = true;
        cursor = parent.getCursor();
        if (!seek(cursor, pathItem.getPosition())) {
          cursor.last();
          value = putByArrayIndex(value, null, pathItem, origPipe);
          cursor.insertAfter(pathItem.getName(), value);
          cursor.destroy();
          needsDestroy = false;
          cursor = null;
        }
      }

      if (cursor != null) {
        
        if (nameCheck(cursor.getKey(), pathItem)) { 
          //check data exists and has correct structure
          if (dataCheck(cursor.getValue(), pathItem)) {
            //update pipeline
            value = putByArrayIndex(value, cursor.getValue(), pathItem, origPipe);
            cursor.setValue(value);
          } else {
            //value is of the wrong type - should be replaced
            value = putByArrayIndex(value,  null, pathItem, origPipe);
            cursor.insertBefore(pathItem.getName(), value);
          }
        } else {
          //name does not match - insert and do not overwrite
          value = putByArrayIndex(value, null, pathItem, origPipe);
          cursor.insertBefore(pathItem.getName(), value);
        }

        if (needsDestroy) {
          cursor.destroy();
          cursor = null;
        }
      }
    
    } else if (pathItem.getPathType() == 2) {
        
      int position = pathItem.getPosition();
      
      if (position < 0) return null;

      // Without a cursor the entry is appended at the end. The position is not used.
      if (cursor == null) {
        cursor = parent.getCursor();
        cursor.last();
        value = putByArrayIndex(value, null, pathItem, origPipe);
        cursor.insertAfter(pathItem.getName(), value);
        cursor.destroy();
        cursor = null;
        return value;
      }

      //the cursor is already at the required position
      //check data exists and has correct structure			
      if (dataCheck(cursor.getValue(), pathItem)) {
        //update pipeline (parent may be null)
        value = putByArrayIndex(value, cursor.getValue(), pathItem, origPipe);
        cursor.setValue(value);
      } else {
        //value is of the wrong type - should be replaced
        value = putByArrayIndex(value, null, pathItem, origPipe);
        cursor.setValue(value);
      }
    
    } else if (pathItem.getPathType() == 3) {
      return null;
    }

    return value;
  }


  /**
   * Traverses <code>IDataCursor</code> until it reaches the given position.
   *
   * @param  ic The <code>IDataCursor</code> object
   * @param  position Specifies how far to traverse into the object
   *                  (zero based).
   * @return <code>true</code> if <code>position</code> is a valid
   *         location in the object (i.e., within its natural bounds),
   *         or <code>false</code> if not. 
   */
  private static boolean seek(IDataCursor ic, int position) {

    int curPos = 0;

    // position is zero based. Example: seek(c, 2) calls first() and then next() twice. An empty
    // IData always gives false.
    if (ic.first()) {

      while (curPos < position) {

        if (!ic.next())
          return false;
    
        curPos++;
      }

      return true;

    } else {  
      return false;
    }  
  }
  
  
  /**
   * Marks an object at the specified location in this IData
   * object for deletion. If an element already exists with same index
   * it is marked for deletion and will be deleted when deleteMarker
   * is called.
   *
   * @param  parent The parent node containing the element to be marked.
   * @param  pathItem WmPath item containing the name and position
   *                  information.
   */
  public static void markDelete(IData parent, WmPathItem pathItem) {

    if ((parent == null) || (pathItem == null)) return; 

    if (pathItem.getPathType() == 0) {

      IDataCursor cursor = parent.getCursor();
      String name = pathItem.getName();

      // The entry keeps its place and is only replaced by the marker. Removal happens later in
      // deleteMarker.
      if (cursor.first(name)) cursor.setValue(getMarker());
      cursor.destroy(); 

    } else if (pathItem.getPathType() == 1) {
      
      if (pathItem.getPosition() < 0) return;
      
      IDataCursor cursor = parent.getCursor();
      
      if (seek(cursor, pathItem.getPosition())) 
        if (nameCheck(cursor.getKey(), pathItem))
          cursor.setValue(getMarker());
      cursor.destroy(); 
    
    } else if (pathItem.getPathType() == 2) {

      if (pathItem.getPosition() < 0) return;

      IDataCursor cursor = parent.getCursor();
      String name = pathItem.getName();
      int position = pathItem.getPosition();      
      
      for (int i = 0; i <= position; i++) { 

        if (!cursor.next(name)) {
          cursor.destroy();
          return;
        }
      } 

      cursor.setValue(getMarker());
      cursor.destroy(); 
    
    } else if (pathItem.getPathType() == 3) {
    
    }
  }
  
  /**
   * Gets the singular <code>DeleteMarker</code> object instance.
   * This is used to represent the location of an object marked 
   * for deletion.
   */
  static synchronized DeleteMarker getMarker() {
    // One instance for the whole class, so that deleteMarker can recognise marked entries with ==.
    if(marker == null)
      marker = new DeleteMarker();
    return marker; 
  }
  
  
  /**
   * Deletes all members of the IData that are marked as deleted.
   *  
   * @param parent the top level IData to delete members from
   * @param pathItem which members to delete.
   */
  public static void deleteMarker(IData parent, WmPathItem pathItem) {
    if ((parent == null) || (pathItem == null)) return;
    
    IDataCursor cursor = parent.getCursor();
    String name = pathItem.getName();
    while(cursor.next(name)) {
      // Entries are matched by identity with the one shared marker, never by equals. Only entries
      // under the path item's name are examined.
      if(cursor.getValue() == getMarker()) {
        cursor.delete();
      }
    }
    cursor.destroy();
  }
  


  /**
   * Checks for the correct data structure 
   **/
  public static boolean dataCheck(Object data, WmPathItem pathItem) {
    
    if (data instanceof WmIDataList)
      data = ((WmIDataList)data).getItems();

    // A null value does not conflict with any structure, so it passes.
    if (data == null) return true;

    int type = pathItem.getType();
    int dim = pathItem.getNodeDimension();
    
    // Type -1 checks only the array dimension of the value.
    if (type == -1) {
      if (dim == 2) 
        return data instanceof Object[][];
      else if (dim == 1)
        return data instanceof Object[];
      else 
        return true;
    }
    
    // Dimension -1 accepts any dimension of the given type.
    if (dim == -1) {
      if (type == 1) {
        return (data instanceof String || 
                data instanceof String[] || 
                data instanceof String[][]); 
      } else if (NSField.isRecordType(type)) {
        return data instanceof IData;
      } else {
        return true;
      }
    }

    // Type 3 with dimension 0 accepts any value.
    if ((type == 3) && (dim == 0)) return true;
    if (data instanceof String && type == 1 && dim == 0) return true;
    if (data instanceof String[] && type == 1 && dim == 1) return true;
    if (data instanceof String[][] && type == 1 && dim == 2) return true;
    if (data instanceof IData && NSField.isRecordType(type) && dim == 0) return true;
    if (data instanceof IData[] && NSField.isRecordType(type) && dim == 1) return true;
    if (data instanceof Object[] && type == 3 && dim == 1) return true;
    // Every other combination is a mismatch. It is logged before returning false.
    JournalLogger.log(12, Debug2.FAC_FLOWMAP, 6);
    return false;
  }
  
 
  /**
   * Checks for name match.
   **/
  public static boolean nameCheck(String name, WmPathItem pathItem) {
    if (name == null || pathItem.getName() == null)
      return false;
    return name.equals(pathItem.getName());
  }


  /**
   * Checks for correct type and array dimenson of the value given
   * the information contained within pathItem.
   *
   * @param value The object whose type we are to check.
   * @param pathItem WmPath item containing the type and array dimension
   *                 information
   * @return boolean indicating whether the value conforms to the info
   */
  public static boolean typeCheck(Object value, WmPathItem pathItem) {
    
    // Type 3 matches any value.
    if (pathItem.getType() == 3) return true;
    
    if (pathItem.getType() == 1 && 
      (value instanceof String || value instanceof String[] ||
      value instanceof String[][])) {
      return true;
    }

    // Record types also match a WmIDataList.
    if (NSField.isRecordType(pathItem.getType()) && 
       (value instanceof IData ||
        value instanceof IData[] ||
        value instanceof WmIDataList)) {
      return true;
    }

    // Other types never match, so findByType returns -1 for them.
    return false;
  }
 

  /**
   * Retrieves the object within the mapping variable based on 
   * array indices.
   *
   * @param value The object to find the array member of.
   * @param pathItem WmPath item containing the name and position
   *		information.
   * @param origPipe The original pipeline. This only needs 
   *                  to be passed to get the array indexes in the
   *                  case of a variable array index. 
   * @return Object representing the member at the location specified	
   */
  static Object getByArrayIndex(Object value, WmPathItem pathItem, IData origPipe) {

    if (pathItem.getArrayIndex() == -1) return value;
      
    // A table is only indexed in two dimensions when the path item has a table index. Without one,
    // a table falls to the branch below and a whole row is returned.
    if ((pathItem.getTableIndex() != -1) &&  value instanceof Object[][]) {

      Object[][] table = (Object[][]) value;
      int arrayIndex = pathItem.getArrayIndex();

      // -2 means the index is read from the pipeline through a variable path.
      if (arrayIndex == -2) 
        arrayIndex = getIndexFromPipe(pathItem.getVarArrayIndex(), origPipe);

      if (arrayIndex >= 0 && arrayIndex < table.length) {

        int tableIndex = pathItem.getTableIndex();
        
        if (tableIndex == -2)
          tableIndex = getIndexFromPipe(pathItem.getVarTableIndex(), origPipe);

        if (tableIndex >= 0 && tableIndex < table[arrayIndex].length) {
          return table[arrayIndex][tableIndex];
        }
      }
      return null;		

    } else if (value instanceof Object[]) {

      Object[] array = (Object[]) value;
      int index = pathItem.getArrayIndex();

      if (index == -2) 
        index = getIndexFromPipe(pathItem.getVarArrayIndex(), origPipe);

      if (index >= 0 && index < array.length) return array[index];
      return null;
    }
    
    return null;
  }


  /**
   * Hooks up the newly created data to the specified location with
   * regards to the array index. If the path item does not specify 
   * an array index then the value itself is returned for a straight put.
   *
   * If the value cannot be stored at the position, the original
   * member is kept.
   *
   * @param val the object to be put
   * @param parent the parent object
   * @param pathItem WmPath item containing the name and position
   *		information.
   * @param origPipe The original pipeline. This only needs 
   *                  to be passed to get the array indexes in the
   *                  case of a variable array index. 
   * @return Object the value if no array index is given, else the parent
   * @see WmPathItem
   */
  static Object putByArrayIndex(Object val, Object parent, WmPathItem pathItem, IData origPipe) {
   
    if (pathItem.getArrayIndex() == -1) 
      return val;
    
    if (parent instanceof WmIDataList)
      parent = ((WmIDataList)parent).getItems();
      
    // createParent may hand back a new, longer array or table instead of the one passed in. The
    // store below writes into that object and returns it, so callers must store the returned value
    // at the key, as put does with setValue.
    parent = createParent(parent, pathItem, origPipe, val);
    
    // Object[][] is also an Object[], so the table test must come first. A table with no table
    // index falls to the next branch and has a whole row replaced.
    if ((pathItem.getTableIndex() != -1) && parent instanceof Object[][]) {

      Object[][] table = (Object[][]) parent;
      int arrayIndex = pathItem.getArrayIndex();

      if (arrayIndex == -2) 
        arrayIndex = getIndexFromPipe(pathItem.getVarArrayIndex(), origPipe);

      if (arrayIndex >= 0 && arrayIndex < table.length) {

        int tableIndex = pathItem.getTableIndex();
	
        if (tableIndex == -2) 
          tableIndex = getIndexFromPipe(pathItem.getVarTableIndex(), origPipe);

        if (tableIndex >= 0 && tableIndex < table[arrayIndex].length) {
          Object old = table[arrayIndex][tableIndex];
          // A typed array such as String[] or IData[] throws ArrayStoreException for a value of
          // another type. The put is then dropped and the previous element stays.
          try {
            table[arrayIndex][tableIndex] = val;
          }
          catch (Exception arrayEx) {
            //abandon put - keep original
            table[arrayIndex][tableIndex] = old;
          }				
          return parent;
        }
      }		 

    } else if (parent instanceof Object[]) {

      Object[] array = (Object[]) parent;
      int index = pathItem.getArrayIndex();

      if (index == -2) 
        index = getIndexFromPipe(pathItem.getVarArrayIndex(), origPipe);

      if (index >= 0 && index < array.length) {
        Object old = array[index];
        try {
          array[index] = val;
        } catch (Exception arrayEx) {
          //abandon put - keep original
          array[index] = old;
        }			
        return parent;
        
      } 
    }
    //pipeline not as required - do not attempt
    //to replace
    return parent;
  }
 

  /**
   * Creates the value for the parent based on an array. An existing
   * array or table is extended, copying across the existing values;
   * otherwise a new one is created.
   *
   * @param parent The parent object
   * @param pathItem WmPath item containing the name and position
   *		information.
   * @param origPipe The original pipeline. This only needs 
   *                  to be passed to get the array indexes in the
   *                  case of a variable array index. 
   * @param value The value used to determine the correct type of table.
   * 
   * @return Object The created or extended object, or the unchanged parent
   */
  static Object createParent(Object parent, WmPathItem pathItem, IData origPipe, Object value) {

    int arrayIndex = pathItem.getArrayIndex();
    int tableIndex = pathItem.getTableIndex();

    if (arrayIndex == -2) 
      arrayIndex = getIndexFromPipe(pathItem.getVarArrayIndex(), origPipe);
	    
    if (tableIndex == -2)
      tableIndex = getIndexFromPipe(pathItem.getVarTableIndex(), origPipe);

    // Either index may resolve to -1, including a variable index that could not be read. That
    // dimension is then not required.
    boolean reqTable = tableIndex != -1;	
    boolean reqArray = arrayIndex != -1;	
    boolean isTable = parent instanceof Object[][];
    boolean isArray = parent instanceof Object[];

    if (reqTable && isTable) {
      // Indexes are zero based, so the required length is one more. Example: array index 4 needs a
      // length of 5.
      parent = extendTable((Object[][]) parent, arrayIndex+1, tableIndex+1);
    } else if (reqArray && isArray) {
      // The path item's type, javaType and the incoming value decide which array class a grown
      // array has.
      parent = extendArray((Object[]) parent, arrayIndex+1, pathItem.getType(), pathItem.getJavaType(), value);
    } else if (reqTable) {
      // With no usable existing array or table, a new one is sized so that the target index
      // exists.
      parent = MapWmPathUtil.createTable(pathItem.getType(), arrayIndex+1, tableIndex+1);
    } else if (reqArray) {
    	parent = MapWmPathUtil.createList(pathItem.getType(), pathItem.getJavaType(), arrayIndex+1);
    } 

    return parent;
  }


  /**
   * Creates a new array of a specifed length based on an existing 
   * array. It also copies across the existing values.
   * 
   * @param exist The existing array
   * @param newSize the new size of the created array
   * @return Object[] The created array
   */
  static Object[] extendArray(Object[] exist, int newSize, int type, int javaType, Object value) {

    // Invalid sizes return the existing array untouched.
    if (exist == null || newSize <= 0) return exist;

    // No copy is made here either, so writes go into the caller's existing array.
    if (newSize <= exist.length) return exist;
    
    Object[] extended = null;
        
    Class clazz;
    // The component type is kept for String[] and IData[], so the result can be used where those
    // array types are expected.
    if (exist instanceof String[])
      extended = new String[newSize];
    else if (exist instanceof IData[]) 
      extended = new IData[newSize];
    else if (exist.getClass() != Object[].class &&
             type == 3) {

        // A typed array is kept only when the wrapper class for javaType is known and the incoming
        // value is null or of exactly that class. Anything else widens the copy to Object[], so
        // the store that follows cannot fail.
        if ((clazz = JavaWrapperType.getClazz(javaType)) != null && 
            (value == null || clazz == value.getClass())) {
          extended = (Object[]) Array.newInstance(JavaWrapperType.getClazz(javaType), newSize);
        } else {
          extended = new Object[newSize];
        }
    } else {
      extended = new Object[newSize];
    }

    for (int i = 0; i < exist.length; i++)
      extended[i] = exist[i];

    return extended;    
  }


  /**
   * Creates a new table of specifed sizes based on an existing 
   * table. It also copies across the existing values.
   * 
   * @param exist The existing table
   * @param len1 The size of the first dimension of extended
   * @param len2 The size of the second dimension of extended
   * @return Object[][] The created table
   */
  static Object[][] extendTable(Object[][] exist, int len1, int len2) {

    // Invalid sizes or a null table give null here, not the existing table.
    if (exist == null || len1 <= 0 || len2 <= 0) return null;

    // Already large enough: return the same table with no copy. The row checked is the last one
    // the new array index needs; because of the && it is only read when len1 is within range.
    // Example: a 3x4 table with len1 2 and len2 4 checks row 1 and returns the table unchanged.
    if (len1 <= exist.length && len2 <= exist[len1-1].length) return exist;

    //rows may differ in length - use the longest one
    int tableLen = (exist.length > 0) ? exist[0].length : 0;
    for (int i = 1; i < exist.length; i++) 
      if (exist[i].length > tableLen) 
	tableLen = exist[i].length;

    Object[][] extended = null;
    // Grow each dimension only when asked, never shrink. Example: an existing 2x3 table with len1
    // 4 and len2 2 becomes 4x3, with the old cells copied into rows 0 and 1.
    len1 = Math.max(exist.length, len1);
    len2 = Math.max(tableLen, len2);
    
    // A String table stays a String table, and every other table becomes Object[][].
    if (exist instanceof String[][])
      extended = new String[len1][len2]; 
    else 
      extended = new Object[len1][len2]; 
      
    for (int i = 0; i < exist.length; i++) 
      for (int j = 0; j < exist[i].length; j++) 
        extended[i][j] = exist[i][j];

    return extended;
  }


  /**
   * Places an object at the specified node in the hierarchical IData
   * object. If the nodes already exist then the value replaces the current
   * one. If a parent node does not exist then the node is created.
   *
   * @param  pipeline The pipeline to change
   * @param  value  The object containing the value to be inserted
   * @param  items The path to insert or replace the object 
   * @return <code>Object</code> the Object at the location after putting.
   * @see    WmPathItem
   */
  public static Object putNode(IData pipeline, Object value, WmPathItem[] items) {
    if ((pipeline == null) || (items == null) || (items.length == 0))
      return null;
			
    if (items.length == 1) {
      // With a single item the pipeline itself is returned, not the put result.
      put(pipeline, value, items[0], pipeline);
      return pipeline;
    }

    IData parent = pipeline;
    
    for (int i = 0; i < items.length-1; i++) {
      // Each step down the path is resolved with get. A missing node is created, an IData is
      // entered, and any other object ends the walk and is returned instead of the put result.
      Object o = get(parent, items[i], pipeline);
      
      if (o == null) {
        
        //if necessary create array of IData
        //
        if (items[i].getArrayIndex() != -1) {
          
          int idx = -1;
          
          if (items[i].getArrayIndex() == -2) 
            idx = getIndexFromPipe(items[i].getVarArrayIndex(), pipeline);
          else
            idx = items[i].getArrayIndex();
          
          // An index that cannot be resolved creates nothing. Otherwise the document for slot idx
          // is stored at that index of the list, and the walk continues inside it.
          if (idx < 0) return null;
          IData[] next = new IData[idx+1];
          
          for (int j = 0; j < next.length; j++)
            next[j] = IDataFactory.create(0);
        
          put(parent, next[idx], items[i], pipeline);
          parent = next[idx];
         
        //no array - simple data
        //
        } else {
          IData next = IDataFactory.create(0);
          put(parent, next, items[i], pipeline);
          parent = next;
        }
      
      } else if (o instanceof IData) {
        parent = (IData) o;
      } else {
        //non IData object in the middle of a path
        return o;
      }
    }

    return put(parent, value, items[items.length-1], pipeline);
  }


  /**
   * Places an object at the specified location in the hierarchical IData
   * object. If the nodes already exist then the value replaces the current
   * one. If a parent node does not exist then the node is created.
   *
   * @param  pipeline The pipeline to change
   * @param  value  The object containing the value to be inserted
   * @param  path The path to insert or replace the object.
   * @return <code>Object</code> the Object at the location after putting.
   * @see    WmPathItem
   */
  public static Object putNode(IData pipeline, Object value, String path) {

    WmPathItem[] items = WmPathInfo.parsePath(path);
    // A path that does not parse gives null and changes nothing.
    return (items == null)
            ? null
            : putNode(pipeline, value, items);
  }
  
  /**
   * Retrieves an object at the specified location in the hierarchical
   * IData pipeline.
   *
   * @param  pipeline The pipeline to retrieve the Object from.
   * @param  items The path of the object to retrieve.
   * @return <code>Object</code> corresponding to the specified path for
   * the Object being retrieved, or <code>null</code> if the path specified
   * does not exist.
   * @see WmPathItem
   */
  public static Object getNode(IData pipeline, WmPathItem[] items) {
    if ((pipeline == null) || (items == null) || (items.length == 0))
      return null;

    // With a single item the path is read straight from the pipeline.
    if (items.length == 1) return get(pipeline, items[0], pipeline);

    IData parent = pipeline;
    
    for (int i = 0; i < items.length-1; i++) {
      Object o = get(parent, items[i], pipeline);
      // Every step before the last must resolve to an IData. Anything else means the path does not
      // exist, and the result is null.
      if (o instanceof IData) {
        parent = (IData) o;
      } else {
        return null;
      }
    }
    return get(parent, items[items.length-1], pipeline);
  }
  
  /**
   * Retrieves an object at the specified location in the hierarchical
   * IData pipeline.
   *
   * @param  pipeline The pipeline to retrieve the Object from.
   * @param  path The path of the object to retrieve.
   * @return <code>Object</code> corresponding to the specified path for
   * the Object being retrieved, or <code>null</code> if the path specified
   * does not exist.
   * @see WmPathItem
   */
  public static Object getNode(IData pipeline, String path) {
    WmPathItem[] items = WmPathInfo.parsePath(path);
    if (items == null) return null;
    return getNode(pipeline, items);
  }

  /**
   * Deletes the object at the specified array of WmPathItems.
   *
   * @param  pipeline The pipeline to change
   * @param  items The path of the object to be deleted.
   * @see    WmPathItem
   */
  public static void deleteNode(IData pipeline, WmPathItem[] items) {

    if ((pipeline == null) || (items == null) || (items.length == 0))
      return;

    // Marking and sweeping are separate steps. The path item picks one entry by name, position or
    // occurrence, and the sweep then removes every marked entry with that name.
    if (items.length == 1) {
      markDelete(pipeline, items[0]);
      deleteMarker(pipeline, items[0]);
      return;
    }

    IData parent = pipeline;
     
    for (int i = 0; i < items.length-1; i++) {
      Object o = get(parent, items[i], pipeline);
      // A path through a non IData node deletes nothing.
      if (o instanceof IData) {
        parent = (IData) o;
      } else {
        return;
      }
    }

    markDelete(parent, items[items.length-1]);
    deleteMarker(parent, items[items.length-1]);
    return;
  }


  /**
   * Deletes the object at the specified path.
   *
   * @param  pipeline The pipeline to change
   * @param  path The path of the object to be deleted.
   * @see    WmPathItem
   */
  public static void deleteNode(IData pipeline, String path) {
    WmPathItem[] items = WmPathInfo.parsePath(path);
    // A path that does not parse deletes nothing.
    if (items == null) return;
    deleteNode(pipeline, items);
  }


  /**
   * Returns the array index obtained from the specified variable path from
   * the pipeline. 
   *
   * @param expr the variable path expression for the index
   * @param pipe the pipeline to resolve the index against
   * @return the index value parsed from within the pipeline, or -1
   */
  public static int getIndexFromPipe(String expr, IData pipe) {
     String[] vars = MapSet.parseVars(expr);
     Object[] paths = MapSet.processPath(vars);
     // -1 is returned when the expression cannot be turned into a path.
     if (paths == null) return -1;
     String val = MapSet.substituteVars(paths, pipe);
     // A value that is missing or not an integer also gives -1.
     try { return Integer.parseInt(val); } catch (Exception e) {}
     return -1;
  }
}
