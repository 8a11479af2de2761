/*
 * Keeps the pairs in two parallel lists, with index i of each forming one pair; each cursor is
 * just an index into them. All cursors share the lists, so a change made through one is seen by
 * the others, though their indexes are not shifted by it.
 */
package com.wm.util.data;

import java.util.ArrayList;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataHashCursor;

/**
 * The in-memory IData: an ordered list of (key, value) pairs, duplicate keys allowed.
 * Any number of cursors may be open on it at once.
 **/
public abstract class MemData implements IData
{
  private final ArrayList<String> keys = new ArrayList<>();
  private final ArrayList<Object> values = new ArrayList<>();

  protected MemData()
  {
  }

  /**
   * Create a new, empty instance of the concrete class
   **/
  public abstract MemData newInstance();

  @Override
  public IDataCursor getCursor()
  {
    return new Cursor();
  }

  @Override
  public IDataHashCursor getHashCursor()
  {
    return new Cursor();
  }

  /**
   * The pairs in order, as {key=value, ...}
   **/
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder("{");
    for (int i = 0; i < keys.size(); i++)
      sb.append(i == 0 ? "" : ", ").append(keys.get(i)).append('=').append(values.get(i));
    return sb.append('}').toString();
  }

  /**
   * Linear scan from index from; a null key matches only a null key. Gives -1 when nothing
   * matches, which moveTo rejects.
   */
  private int find(String key, int from)
  {
    for (int i = from; i < keys.size(); i++) {
      String k = keys.get(i);
      if (k == null ? key == null : k.equals(key))
        return i;
    }
    return -1;
  }

  private class Cursor implements IDataHashCursor
  {
    // -1 stands before the first element
    private int pos = -1;

    private boolean valid()
    {
      return pos >= 0 && pos < keys.size();
    }

    /**
     * An index out of range leaves the cursor where it was, so next on the last pair returns false
     * yet stays on it.
     */
    private boolean moveTo(int i)
    {
      if (i < 0 || i >= keys.size())
        return false;
      pos = i;
      return true;
    }

    public boolean first()
    {
      return moveTo(0);
    }

    public boolean first(String key)
    {
      return moveTo(find(key, 0));
    }

    public boolean last()
    {
      return moveTo(keys.size() - 1);
    }

    public boolean next()
    {
      return moveTo(pos + 1);
    }

    public boolean next(String key)
    {
      return moveTo(find(key, pos + 1));
    }

    /**
     * From the first pair it steps to before it and returns false, so the next call to next lands
     * on the first pair again.
     */
    public boolean previous()
    {
      if (pos == 0) {
        pos = -1;
        return false;
      }
      return moveTo(pos - 1);
    }

    public void home()
    {
      pos = -1;
    }

    public boolean hasMoreData()
    {
      return pos + 1 < keys.size();
    }

    public String getKey()
    {
      return valid() ? keys.get(pos) : null;
    }

    public Object getValue()
    {
      return valid() ? values.get(pos) : null;
    }

    public void setKey(String key)
    {
      if (valid())
        keys.set(pos, key);
    }

    public void setValue(Object value)
    {
      if (valid())
        values.set(pos, value);
    }

    /**
     * From -1 this inserts at index 0; the cursor always ends on the new pair, so repeated calls
     * append in order.
     */
    public void insertAfter(String key, Object value)
    {
      pos = Math.min(pos + 1, keys.size());
      keys.add(pos, key);
      values.add(pos, value);
    }

    public void insertBefore(String key, Object value)
    {
      pos = Math.min(Math.max(pos, 0), keys.size());
      keys.add(pos, key);
      values.add(pos, value);
    }

    /**
     * After deleting the last pair the index equals the size, so getKey and getValue give null
     * until the cursor moves.
     */
    public boolean delete()
    {
      if (!valid())
        return false;
      // the cursor now sits on the element that followed the deleted one
      keys.remove(pos);
      values.remove(pos);
      return true;
    }

    public void destroy()
    {
    }
  }
}
