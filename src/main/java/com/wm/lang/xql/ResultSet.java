package com.wm.lang.xql;

import java.util.ArrayList;

/**
 * The values a query step collects, each with its position in document order, kept in the order
 * they were added. Positions may repeat: attributes carry their element's position.
 */
public class ResultSet {
    private final ArrayList<Object> _values = new ArrayList<Object>();
    private final ArrayList<Integer> _positions = new ArrayList<Integer>();

    public void addValue(Object value, int position) {
        _values.add(value);
        _positions.add(position);
    }

    public int size() {
        return _values.size();
    }

    public Object get(int index) {
        return _values.get(index);
    }

    public int getPosition(int index) {
        return _positions.get(index);
    }
}
