package com.zallador.util;

import java.util.ArrayList;

import com.wm.data.IData;

/**
 * A list of document maps.
 */
public class IDataArray {
    private final ArrayList<IDataMap> maps = new ArrayList<>();

    public void add(IDataMap map) {
        maps.add(map);
    }

    /** The IData of each map, in order. */
    public IData[] toIDataArray() {
        IData[] out = new IData[maps.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = maps.get(i).getIData();
        }
        return out;
    }
}
