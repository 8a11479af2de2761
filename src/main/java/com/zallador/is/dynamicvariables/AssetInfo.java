/*
 * Holds one asset's specification: a name given at construction, plus a file path, filter, package
 * flag and type read from an IData. The constructor fills these fields through setIData, which
 * walks the cursor and routes each recognized key to its setter, logging any other key as an
 * error. getIData writes the fields back into a fresh IData. Identity rests on the name alone, so
 * two equal instances may differ in every other field.
 */
package com.zallador.is.dynamicvariables;

import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class AssetInfo implements IDataCodable, Serializable {

    private static final long serialVersionUID = 1L;
    public static final String FILE_PATH_PARAM = "filePath";
    public static final String IS_PACKAGE_PARAM = "package";
    public static final String FILTER_PARAM = "filter";
    public static final String TYPE_PARAM = "type";
    private String name;
    private String filePath;
    private boolean isPackage;
    private String filter;
    private String type;
    private final List<String> assetPaths;

    /**
     * The name must be non-null because hashCode and equals dereference it; the path list is
     * created before setIData runs.
     */
    public AssetInfo(String name, IData ida) {
        this.name = name;
        this.assetPaths = new ArrayList<>();
        setIData(ida);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isPackage() {
        return isPackage;
    }

    public void setPackage(boolean isPackage) {
        this.isPackage = isPackage;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     {@inheritDoc}
     */
    @Override
    public void setIData(IData idata) {
        IDataCursor cursor = idata.getCursor();
        // A repeated key overwrites the earlier value, since each case just calls its setter; a
        // null value throws NullPointerException from toString.
        while (cursor.next()) {
            String key = cursor.getKey();
            switch (key) {
            case FILE_PATH_PARAM:
                setFilePath(cursor.getValue().toString());
                break;
            case FILTER_PARAM:
                setFilter(cursor.getValue().toString());
                break;
            case IS_PACKAGE_PARAM:
                // parseBoolean yields true only for "true" in any letter case, so "yes" or "1"
                // sets the flag false.
                setPackage(Boolean.parseBoolean(cursor.getValue().toString()));
                break;
            case TYPE_PARAM:
                setType(cursor.getValue().toString());
                break;
            default:
                // unknown key in the asset specification
                DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.UNRECOGNIZED_ASSET_INFO_KEY, key);
            }
        }
        cursor.destroy();
    }

    public boolean hasAssetPath(String assetPath) {
        return this.assetPaths.contains(assetPath);
    }

    /**
     {@inheritDoc}
     */
    @Override
    public IData getIData() {
        IData idata = IDataFactory.create();
        IDataCursor cursor = idata.getCursor();
        cursor.setKey(name);
        // Unset values are not written, so reading the result back leaves them null.
        if (filePath != null) {
            cursor.insertAfter(FILE_PATH_PARAM, filePath);
        }
        // A filter of only whitespace is also left out, so it reads back as null.
        if (this.filter != null && this.filter.trim().length() > 0) {
            cursor.insertAfter(FILTER_PARAM, this.filter);
        }
        // The package flag is always written, as "true" or "false", so it survives a round trip
        // even when false.
        cursor.insertAfter(IS_PACKAGE_PARAM, Boolean.toString(isPackage));
        if (this.type != null) {
            cursor.insertAfter(TYPE_PARAM, this.type);
        }
        cursor.destroy();
        return idata;
    }

    @Override
    public int hashCode() {
        // Hashing on the name alone matches equals, so assets with the same name but different
        // paths count as one key in a set or map.
        return name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AssetInfo) {
            AssetInfo bean = (AssetInfo) obj;
            return this.name.equals(bean.name);
        }
        return false;
    }
}
