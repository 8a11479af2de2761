/*
 * Holds one processor's registration data: a name plus class name, deployer type, category and an
 * origin-enabled flag. It converts to and from an IData document through IDataCodable. The
 * constructor takes the name directly and reads the other fields from the IData keys; an
 * unrecognized key is logged as an error and skipped. Identity rests on the name alone, so equals
 * and hashCode ignore every other field, and name must be non-null for either to work.
 */
package com.zallador.is.dynamicvariables;

import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;

import java.io.Serializable;

public final class ProcessorInfo implements IDataCodable, Serializable {
    private static final long serialVersionUID = 1L;
    public static final String CLASS_NAME_PARAM = "className";
    public static final String DEPLOYER_TYPE_PARAM = "deployerType";
    public static final String CATEGORY_PARAM = "category";
    public static final String ORIGIN_ENABLED_PARAM = "originEnabled";

    private String name;
    private String className;
    private String deployerType;
    private String category;
    private boolean originEnabled;

    /**
     * Fields whose keys are absent from idata stay null, or false for originEnabled.
     */
    public ProcessorInfo(String name, IData idata) {
        this.name = name;
        setIData(idata);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getDeployerType() {
        return deployerType;
    }

    public void setDeployerType(String deployerType) {
        this.deployerType = deployerType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isOriginEnabled() {
        return originEnabled;
    }

    public void setOriginEnabled(boolean originEnabled) {
        this.originEnabled = originEnabled;
    }


    @Override
    public void setIData(IData idata) {
        IDataCursor cursor = idata.getCursor();
        while (cursor.next()) {
            String key = cursor.getKey();
            switch (key) {
                case CLASS_NAME_PARAM:
                    // Values of recognized keys must be non-null, since toString is called on them
                    // directly.
                    setClassName(cursor.getValue().toString());
                    break;
                case DEPLOYER_TYPE_PARAM:
                    setDeployerType(cursor.getValue().toString());
                    break;
                case CATEGORY_PARAM:
                    setCategory(cursor.getValue().toString());
                    break;
                case ORIGIN_ENABLED_PARAM:
                    // parseBoolean gives true only for "true" in any case; any other text, such as
                    // "yes" or "1", gives false.
                    setOriginEnabled(Boolean.parseBoolean(cursor.getValue().toString()));
                    break;
                default:
                    DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.UNRECOGNIZED_PROCESSOR_INFO_KEY, key);
            }
        }
        // Releases the cursor once every entry has been visited.
        cursor.destroy();
    }

    @Override
    public IData getIData() {
        IData idata = IDataFactory.create();

        IDataCursor cursor = idata.getCursor();
        cursor.setKey(name);
        cursor.insertAfter(CLASS_NAME_PARAM, className);
        cursor.insertAfter(DEPLOYER_TYPE_PARAM, deployerType);
        cursor.insertAfter(CATEGORY_PARAM, category);
        // The flag is stored as a Boolean. It still round-trips through setIData because its
        // toString is "true" or "false".
        cursor.insertAfter(ORIGIN_ENABLED_PARAM, originEnabled);
        cursor.destroy();

        return idata;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, which keeps the two consistent for
        // hash-based collections.
        return name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof ProcessorInfo) {
            ProcessorInfo bean = (ProcessorInfo) obj;
            return name.equals(bean.name);
        }
        return false;
    }
}
