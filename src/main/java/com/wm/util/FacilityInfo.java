package com.wm.util;

/**
 * A facility of the log: its four-digit code, name, and the product group and component
 * its message IDs start with.
 */
public class FacilityInfo
{
    final String code;
    final String name;
    final String prodGroup;
    final String prodComponent;

    public FacilityInfo(String code, String name, String prodGroup, String prodComponent)
    {
        this.code = code;
        this.name = name;
        this.prodGroup = prodGroup;
        this.prodComponent = prodComponent;
    }
}
