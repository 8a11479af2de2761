package com.wm.util.data;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;

/**
 * Class to wrap protected, coded objects and manage their inclusion as an
 * instance variable of another class.  This class is an IDataPortable, so the
 * coded object is stored under the "CODEDOBJECT" key by getAsData() and
 * restored from it by setFromData().
 **/
public class CoderWrapper implements IDataPortable {
  /**
   * Holds whatever setFromData finds under "CODEDOBJECT", so it need not be a byte array.
   */
  private Object _object;

  /**
   * Create a new wrapper holding nothing.
   **/
  public CoderWrapper() {
  }

  /**
   * Create a new wrapper using the passed object.
   * @param obj object to hold
   **/
  public CoderWrapper(Object obj) {
    _object = obj;
  }

  /**
   * Create a new IData of the object being wrapped.
   * @return IData
   **/
  @Override
  public IData getAsData() {
    IData data = new Mem();
    IDataCursor cursor = data.getCursor();

    cursor.insertAfter("CODEDOBJECT", _object);
    cursor.destroy();
    return data;
  }

  /**
   * Set the wrapped object.
   * @param data IData of object to hold
   **/
  @Override
  public void setFromData(IData data) {
    IDataCursor cursor = data.getCursor();

    // If the key is absent, the previously held object is kept unchanged.
    if (cursor.first("CODEDOBJECT"))
      _object = cursor.getValue();
    cursor.destroy();
  }

  /**
   * Return the object being wrapped.
   * @return the wrapped bytes
   **/
  public byte[] getObject() {
    // Throws ClassCastException if the held object came from setFromData and is not a byte array.
    return (byte[])_object;
  }

  /**
   * Set the object to wrap.
   * @param obj bytes to hold
   **/
  public void setObject(byte[] obj) {
    _object = obj;
  }
}
