package com.zallador.util;

import java.util.AbstractMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataHashCursor;
import com.wm.util.Values;

/**
 * A Map over the pairs of an IData, with typed getters. Reads and writes go to the
 * wrapped IData itself.
 */
public class IDataMap extends AbstractMap<String, Object> implements IData {
    private final IData data;
    private final Values values;

    public IDataMap() {
        this(IDataFactory.create());
    }

    /** Wraps the given IData (a new empty one for null); changes made through the map are changes to it. */
    public IDataMap(IData data) {
        this.data = data = data == null ? IDataFactory.create() : data;
        this.values = Values.use(data);
    }

    /** Wraps the same IData as the other map. */
    public IDataMap(IDataMap other) {
        this(other.getIData());
    }

    public IDataMap(Object[][] rows) {
        this(IDataFactory.create(rows));
    }

    public IDataMap(Map<? extends String, ? extends Object> other) {
        this();
        putAll(other);
    }

    public IDataMap(String key, Object value) {
        this(new Object[][] {{key, value}});
    }

    public IDataMap(String key1, Object value1, String key2, Object value2) {
        this(new Object[][] {{key1, value1}, {key2, value2}});
    }

    public IDataMap(String key1, Object value1, String key2, Object value2, String key3, Object value3) {
        this(new Object[][] {{key1, value1}, {key2, value2}, {key3, value3}});
    }

    /** The wrapped IData. */
    public IData getIData() {
        return data;
    }

    /** A cursor on the wrapped IData. */
    @Override
    public IDataCursor getCursor() {
        return data.getCursor();
    }

    @Override
    public IDataHashCursor getHashCursor() {
        return data.getHashCursor();
    }

    @Override
    public Object get(Object key) {
        return key instanceof String ? values.get((String) key) : null;
    }

    /** True when the key is present, even with a null value. */
    @Override
    public boolean containsKey(Object key) {
        IDataCursor c = data.getCursor();
        boolean found = key instanceof String && c.first((String) key);
        c.destroy();
        return found;
    }

    @Override
    public Object put(String key, Object value) {
        return values.put(key, value);
    }

    @Override
    public Object remove(Object key) {
        return key instanceof String ? values.remove((String) key) : null;
    }

    /** Puts the value only when the key is absent; returns this map. */
    @Override
    public IDataMap putIfAbsent(String key, Object value) {
        if (!containsKey(key)) {
            put(key, value);
        }
        return this;
    }

    /** The pairs, in document order. */
    @Override
    public Set<Map.Entry<String, Object>> entrySet() {
        return entrySet(new LinkedHashSet<Map.Entry<String, Object>>());
    }

    /** Fills the given set with the pairs, which compare by key, and returns it. */
    public Set<Map.Entry<String, Object>> entrySet(Set<Map.Entry<String, Object>> target) {
        IDataCursor c = data.getCursor();
        while (c.next()) {
            target.add(new Entry(c.getKey(), c.getValue()));
        }
        c.destroy();
        return target;
    }

    public String getAsString(Object key) {
        Object v = get(key);
        return v == null ? null : v.toString();
    }

    /** Null when absent or empty. */
    public String getAsNonEmptyString(Object key) {
        String s = getAsString(key);
        return s == null || s.length() == 0 ? null : s;
    }

    public String getAsNonEmptyString(Object key, String def) {
        String s = getAsNonEmptyString(key);
        return s == null ? def : s;
    }

    /** FALSE when absent or not true. */
    public Boolean getAsBoolean(Object key) {
        Object v = get(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return Boolean.valueOf(v != null && v.toString().trim().equalsIgnoreCase("true"));
    }

    public Integer getAsInteger(Object key) {
        Object v = get(key);
        if (v == null || v instanceof Integer) {
            return (Integer) v;
        }
        return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim());
    }

    public Long getAsLong(Object key) {
        Object v = get(key);
        if (v == null || v instanceof Long) {
            return (Long) v;
        }
        return v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
    }

    /** The value when it is an IData, else null. */
    public IData getAsIData(Object key) {
        Object v = get(key);
        return v instanceof IData ? (IData) v : null;
    }

    public IData[] getAsIDataArray(Object key) {
        return (IData[]) get(key);
    }

    /** A String[] as it is; a single value as an array of one. */
    public String[] getAsStringArray(Object key) {
        Object v = get(key);
        if (v == null || v instanceof String[]) {
            return (String[]) v;
        }
        return new String[] {v.toString()};
    }

    private static final class Entry extends SimpleEntry<String, Object> implements Comparable<Entry> {
        Entry(String key, Object value) {
            super(key, value);
        }

        @Override
        public int compareTo(Entry other) {
            return getKey().compareTo(other.getKey());
        }
    }
}
