package com.wm.util.codec;

import com.wm.io.codec.IDecodeContainer;
import com.wm.io.codec.IObjectReference;
import com.wm.io.codec.IObjectReferer;

import java.util.Hashtable;
import java.util.IdentityHashMap;

/**
 * A simple reference manager.
 * 
 */
public final class SimpleReferenceManager implements IObjectReferer
{
    private IdentityHashMap encodeHash;
	private Hashtable hash;
	private int nextEnc;
	private int nextDec;

    /**
     * Create default instance
     */
    public SimpleReferenceManager()
    {
        encodeHash = new IdentityHashMap();
		hash = new Hashtable();
    }
    
    /**
     * Create a SimpleReferenceManager that can cope with this many traversals
     * through objects by the encoder/decoders
     * @param expectedSize of the encoding
     */
    public SimpleReferenceManager(int expectedSize)
    {
        encodeHash = new IdentityHashMap(expectedSize);
		hash = new Hashtable(expectedSize);
    }

    /**
     * Return a memento describing the object to encode.
     * @param toEncode the object to encode.
     * @return if not null, a reference to the same object encoded before;
     *         null when the object has not been encoded yet.
     */
	public IObjectReference beginEncode(Object toEncode)
	{
		nextEnc++;
		if (toEncode == null) return null;
        IObjectReference sub = ( IObjectReference) encodeHash.get(toEncode);
        if (sub != null)
        {
            return sub;
        }
        encodeHash.put(toEncode, new REF(nextEnc));
        return null;
	}

    /**
     * Create a memento which can be used to restore a replacement 
     * object into context and thus return a meaningful object value.
     * @return the memento container which will be used as the place in which
     *         a decoded object is stored.
     */
    public IDecodeContainer beginDecode()
    {
		nextDec++;
        return new DEC(nextDec);
    }
    
    /**
     * clear the references
     */
	public void clear() {
		hash.clear();
		encodeHash.clear();
		nextEnc = 0;
		nextDec = 0;
	}

	/**
	 * an inner class for the decode container
	 */

    private final class DEC implements IDecodeContainer
    {
		private Object ref;
        
        DEC(int id)
        {
            ref = id;
        }
        
        public void setDecodedValue(Object obj)
        {
            if (obj != null) hash.put(ref, obj);
        }
        
        public void setReferenceValue(Object obj)
        {
            ref = obj;
        }
        
        public Object getValue()
        {
            return hash.get(ref);
        }
    }

	/**
	 * an inner class for the reference object
	 */

    private final class REF implements IObjectReference
    {
    	private Integer ref;
        
        REF(int id)
        {
            ref =  id;
        }
        
        public Object getReferenceValue()
        {
            return ref;
        }
		public String toString()
		{
			return "(ref:"+ref+")";
		}
    }
}
