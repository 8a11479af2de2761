package com.zallador.is.util;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * An object that maps keys to values but which also serves as a useful
 * mechanism for creation (using constructors) and as a wrapper for retrieving 
 * and coercing values when inbound/outbound processing via a recipe approach.
 *
 */
public class ISMap extends IDataMap implements Iterable<Map.Entry<String, Object>> {
    /** 
     * Constructor
     */
    public ISMap() {
       super();
    }

    /** 
     * Constructor wrapping an IData object
     * @param idata the IData to be wrapped
     */
    public ISMap(IData idata) {
       super(idata);
    }

    /** 
     * Constructor wrapping an IDataMap object
     * @param dm the IDataMap to be wrapped
     */
    public ISMap(IDataMap dm) {
       super(dm);
    }
    
    /** 
     * Constructor that retrieves values from an Object array
     *
     * <blockquote><pre>
     * IDataMap map = new IDataMap(new Object[][] { {"key 0", "value 0"},
     *                                              {"key 1", "value 1"} } )
     * </pre></blockquote>
     *
     * @param data the key/value pairs
     */
    public ISMap(Object[][] data) {
       super(data);
    }
    
    /** 
     * Constructor
     * @param other the map to be duplicated
     */
    public ISMap(Map<? extends String, ? extends Object> other) {
        super(other);
    }

    /** 
     * Constructor
     * @param key the key
     * @param value the initial value
     */
    public ISMap(String key, Object value) {
        super(key, value);
    }

    /** 
     * Constructor
     * @param firstKey the first key
     * @param firstValue the first value
     * @param secondKey the second key
     * @param secondValue the second value
     */
    public ISMap(String firstKey, Object firstValue, String secondKey, Object secondValue) {
        super(firstKey, firstValue, secondKey, secondValue);
    }
    
    /** 
     * Constructor
     * @param firstKey the first key
     * @param firstValue the first value
     * @param secondKey the second key
     * @param secondValue the second value
     * @param thirdKey the third key
     * @param thirdValue the third value
     */
    public ISMap(String firstKey, Object firstValue, String secondKey, Object secondValue, String thirdKey, Object thirdValue) {
        super(firstKey, firstValue, secondKey, secondValue, thirdKey, thirdValue);
    }

    /**
     * Only put the value when no current value exists for that key
     * 
     * @param key the key to put
     * @param obj the value
     * @return this
     */
    @Override
    public ISMap putIfAbsent(String key, Object obj) {
        // Presence is decided by containsKey, not by the stored value, so an existing key is never
        // overwritten. Returns this for chaining rather than the previous value.
        if(!containsKey(key)) {
            put(key, obj);
        }
        
        return this;
    }

    /**
     * Provide an Entry iterator (default order is not guaranteed)
     *
     * @return Iterator
     */
    @Override
    public Iterator<Map.Entry<String, Object>> iterator(){
        return entrySet().iterator();
    }

    /**
     * Provide an Iterable for the entry set maintaining insertion
     * order
     * 
     * @return entrySet in insertion order
     */
    public Iterable<Map.Entry<String, Object>> insertionOrder(){
        return entrySet(new LinkedHashSet<Map.Entry<String, Object>>());
    }

    /**
     * Provide an Iterable for the entry set in key natural order
     * 
     * @return entrySet in natural order
     */
    public Iterable<Map.Entry<String, Object>> sortedOrder(){
        return entrySet(new TreeSet<Map.Entry<String, Object>>());
    }

    /**
     * Provide a Set for all the keys
     *
     * @return the key set
     */
    public Set<String> keys(){
        return keySet();
    }

    /**
     * Provide a Set for all sorted entries
     * 
     * @return the sorted entry set
     */
    public Set<Map.Entry<String, Object>> sortedEntries() {
        // Same entries as sortedOrder, exposed as a Set.
        return entrySet(new TreeSet<Map.Entry<String, Object>>());
    }

    /**
     * Provide a deep (nested IData) copy 
     * 
     * @return deep copy map
     */
    public ISMap toDeepMap(){
        ISMap map = new ISMap();
        // Nested IData and IData[] become new ISMap and ISMap[] recursively. Other values,
        // including other arrays, are put by reference.
        for(Map.Entry<String, Object> colEntry : entrySet()) {
            final String key = colEntry.getKey();
            final Object val = colEntry.getValue();

            if(val == null) {
                // Null values are kept so the key stays present in the copy.
                map.put(key, null);
            } else if(val instanceof IData[]) {
                final IData[] ary = (IData[])val; 
                final ISMap[] mapAry = new ISMap[ary.length];
                for(int idx = 0; idx < ary.length; idx++) {
                    // Each element is wrapped and converted separately; the result array keeps the
                    // source length and order.
                    ISMap submap = new ISMap(ary[idx]);
                    mapAry[idx] = submap.toDeepMap();
                }
                map.put(key, mapAry);
            } else if(val instanceof IData) {
                ISMap submap = new ISMap((IData)val);
                ISMap deepMap = submap.toDeepMap();
                map.put(key, deepMap);
            } else {
                map.put(key, val);
            }
        }
        
        return map;
    }
    
    /**
     * Provide a deep map version of this object
     * @return a map containing entries from the IData/map
     */
    public Map<String,Object> toMap(){
        // A TreeMap, so keys come back in natural String order whatever the source order.
        Map<String,Object> map = new TreeMap<String,Object>();
        for(Map.Entry<String, Object> colEntry : entrySet()) {
            final String key = colEntry.getKey();
            final Object val = colEntry.getValue();

            if(val == null) {
                map.put(key, null);
            } else if(val instanceof IData[]) {
                final IData[] ary = (IData[])val;
                // IData[] becomes a List of maps in element order; toDeepMap builds an array
                // instead.
                final List<Map<String,Object>> mapList =  new ArrayList<Map<String,Object>>();
                for(int idx = 0; idx < ary.length; idx++) {
                    ISMap submap = new ISMap(ary[idx]);                    
                    mapList.add(submap.toMap());
                }
                map.put(key, mapList);
            } else if(val instanceof IData) {
                ISMap submap = new ISMap((IData)val);
                final Map<String,Object> mp = submap.toMap();
                map.put(key, mp);
            } else {
                // Non-IData values, arrays included, are stored by reference.
                map.put(key, val);
            }
        }    
        
        return map;
    }
    
    /**
     * fetch a value from this IDataMap only when a value exists
     * @param key the key to get
     * @return the value for the key
     */
    public Object fetch(Object key) {
        // A missing key fails here. The result of checkForKey is ignored, so a raiseError
        // override's return value does not change what fetch returns.
        checkForKey(key);
        
        return get(key);
    }

    /**
     * fetch a Boolean from this IDataMap only when a value exists
     * @param key the key to get
     * @return the Boolean for the key
     */
    public Boolean fetchAsBoolean(Object key) {
        // checkForKey returns the key unchanged, and that is what the getAs call receives. When
        // raiseError is overridden, its return value is passed in place of the key.
        return getAsBoolean(checkForKey(key));
    }

    /**
     * fetch an IData object from this IDataMap only when a value exists
     * @param key the key to get
     * @return the IData for the key
     */
    public IData fetchAsIData(Object key) {
        return getAsIData(checkForKey(key));
    }

    /**
     * fetch an IData[] object from this IDataMap only when a value exists
     * @param key the key to get
     * @return the IData[] for the key
     */
    public IData[] fetchAsIDataArray(Object key) {
        return getAsIDataArray(checkForKey(key));
    }

    /**
     * fetch an Integer object from this IDataMap only when a value exists
     * @param key the key to get
     * @return the Integer for the key
     */
    public Integer fetchAsInteger(Object key) {
        return getAsInteger(checkForKey(key));
    }

    /**
     * fetch a Long object from this IDataMap only when a value exists
     * @param key the key to get
     * @return the Long for the key
     */
    public Long fetchAsLong(Object key) {
        return getAsLong(checkForKey(key));
    }

    /**
     * fetch a String from this IDataMap only when a value exists
     * @param key the key to get
     * @return the String for the key
     */
    public String fetchAsString(Object key) {
        return getAsString(checkForKey(key));
    }

    /**
     * fetch a non empty String from this IDataMap only when a value exists
     * (or null if the value is empty)
     * @param key the key to get
     * @return the non empty String for the key
     */
    public String fetchAsNonEmptyString(Object key) {
        // A present key holding an empty string gives null.
        return getAsNonEmptyString(checkForKey(key));
    }

    /**
     * fetch a String[] object from this IDataMap only when a value exists
     * @param key the key to get
     * @return the String[] for the key
     */
    public String[] fetchAsStringArray(Object key) {
        return getAsStringArray(checkForKey(key));
    }

    /**
     * Checks if a key is available in the ISMap
     * @param key the key to look for
     * @return the key object if present
     */
    protected Object checkForKey(Object key) {
        // A present key passes even when its value is null.
        if(containsKey(key)) {
            return key;
        }
        
        return raiseError(key);
    }

    /**
     * Raises an error when a key/value is requested from a 
     * fetch method and is not present
     * 
     * Override this method to provide custom error handling
     *
     * the default behaviour is to raise a RuntimeException
     * @param key the key passed as an attempt to pull a value
     * @return null or something more interesting
     */
    public Object raiseError(Object key) {
        // By default this never returns. The Object return type lets an override supply a
        // substitute, which typed fetches then use as the key.
        throw new RuntimeException("no entry found for key: '"+key+"'");
    }
    
    /**
     * override this method for anything you need to do at cleanup time
     */
    public void destroy(){
    }
}
