package com.wm.util.data;

import com.wm.data.IData;

/**
* In-memory IData implementation.
**/
class Mem extends MemData
{
  /**
   * Public constructor
   **/
  public Mem()
  {
  }

  /**
   * Create a new instance of this class
   **/
  @Override
  public MemData newInstance()
  {
    // Returns a new Mem rather than a copy of this instance.
    return new Mem();
  }

  /**
   * Create an empty IData instance
   **/
  public static IData create()
  {
    // Mem is package-private, so code outside this package gets instances typed as IData through
    // this method.
    return new Mem();
  }
}
