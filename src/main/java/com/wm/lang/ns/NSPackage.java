package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.util.IntEnum;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.sort.Sortable;

import java.text.Collator;

/**
 * <code>NSPackage</code> is an abstract class that represents a package (with a name and
 * type) in a <code>Namespace</code>.
 *
 */
public abstract class NSPackage implements Sortable, ValuesCodable, IDataPortable {

    // Types
    public final static int PKG_UNKNOWN			= -1;

    /**
     * Type codes mapped to "java" and "native" by typeEnum. Any other string becomes PKG_UNKNOWN.
     */
    public final static int PKG_JAVA			= 1;
    public final static int PKG_NATIVE			= 2;

    static final IntEnum typeEnum;
    static {
	    typeEnum = new IntEnum(0);
	    typeEnum.addInt("java", PKG_JAVA);
	    typeEnum.addInt("native", PKG_NATIVE);
    }

    // package name
    protected String name;

    // package type
    protected int pkgType;

    // keys used for values and idata encoding/decoding
    public static final String KEY_PKG_TYPE = "pkg_type";
    public static final String KEY_PKG_NAME = "pkg_name";

    protected NSPackage(String name) {
        this.name = name;
        // A package built by name is PKG_JAVA. Packages built from data take their type from the
        // stored string.
        this.pkgType = PKG_JAVA; // default
    }

    /**
     * Create an NSPackage from IData
     * @param values IData with the package configuration
     */
    protected NSPackage(IData values) {
        setFromData(values);
    }

    /**
     * Create an NSPackage from Values
     * @param values Values with the package configuration
     */
    protected NSPackage(Values values) {
        setValues(values);
    }

    /**
     * Gets the name of this package.
     * @return the package name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Gets the package type of this package.
     * @return the package type.
     */
    public int getPackageType() {
        return pkgType;
    }

    public String getPackageTypeString() {
        // PKG_UNKNOWN and any unmapped code render as "unknown". Parsing that back gives
        // PKG_UNKNOWN, so the round trip holds.
        return typeEnum.getString(pkgType, "unknown");
    }

    public String toString() {
        // Only native packages are tagged, e.g. "PKG(native):X". Java and unknown packages print
        // as "PKG:X".
        return (pkgType == PKG_NATIVE ? "PKG(native):" : "PKG:") + name;
    }

    /**
     * Sets the package type of this package.
     * @param pkgType the package type
     */
    public void setPackageType(int pkgType) {
        this.pkgType = pkgType;
    }

    public void setPackageType(String pType) {
        // An unrecognized or unmapped string sets PKG_UNKNOWN.
        this.pkgType =  typeEnum.getInt(pType, PKG_UNKNOWN);
    }

    public Values getValues() {
        Object o[][] = {
            {NSPackage.KEY_PKG_NAME, name},
            {NSPackage.KEY_PKG_TYPE, getPackageTypeString()},
        };
        return new Values(o);
    }

    /**
     * values must not be null. Unlike NSNode, there is no guard here.
     */
    public void setValues(Values values) {
        this.name = values.getString(NSPackage.KEY_PKG_NAME);
        setPackageType(typeEnum.getInt(values.getString(NSPackage.KEY_PKG_TYPE), PKG_UNKNOWN));
    }

    /**
     * Convert this <code>NSPackage</code> to IData and return the result.
     * @return the IData input representation of this <code>NSPackage</code>.
     */
    public IData getAsData()
    {
        Object o[][] = {
            {NSPackage.KEY_PKG_NAME, name},
            {NSPackage.KEY_PKG_TYPE, getPackageTypeString()},
        };
        return IDataFactory.create(o);
    }

    /**
     * Set the values in this element from the provided IData
     * @param values an IData representing the package configuration
     */
    public void setFromData(IData values)
    {
        // values must not be null. The cursor is released after both keys are read.
        IDataCursor ic = values.getCursor();
        this.name = IDataUtil.getString(ic, NSPackage.KEY_PKG_NAME);
        setPackageType(typeEnum.getInt(IDataUtil.getString(ic, NSPackage.KEY_PKG_TYPE), PKG_UNKNOWN));
        ic.destroy();
    }

    /**
     * Provides a comparison that can be used to sort a collection of
     * <code>NSPackage</code>s based on package name.
     *
     * @param cmp the object to compare this NSPackage to.
     * @param reverse true if the comparison results should be reversed, false otherwise.
     * @param sortBy int value indicating what to sort on (ignored)
     */
    public int compare(Sortable cmp, boolean reverse,int sortBy)
    {
        // A non-NSPackage compares as equal. Names use the default-locale Collator at TERTIARY
        // strength, so case differences still order names. sortBy is not read.
        if(! (cmp instanceof NSPackage) )
            return 0;

        NSPackage pkg = (NSPackage)cmp;
        int result = 0;

        // compare using the package name
        Collator col = Collator.getInstance();
        col.setStrength(Collator.TERTIARY);
        result = col.compare( this.name, pkg.getName());

        // reverse if requested
        if (reverse) result = 0 - result;

        return result;
    }

    public boolean isSystemPackage() {
        // Base packages are never system packages. Only subclasses can answer true.
        return false;
    }
}
