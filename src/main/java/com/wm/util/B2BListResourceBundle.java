package com.wm.util;

import java.util.ListResourceBundle;

/**
 * A message bundle that carries the product group, component and facility that message
 * IDs are built from. Exception bundles map numeric keys to texts; log bundles map a
 * facility number to rows of {Integer code, Integer severity, String text}.
 */
public abstract class B2BListResourceBundle extends ListResourceBundle
{
    public String getProdGroup()
    {
        return "IS";
    }

    public abstract String getProdComponent();

    public abstract int getFacility();

    @Override
    public abstract Object[][] getContents();
}
