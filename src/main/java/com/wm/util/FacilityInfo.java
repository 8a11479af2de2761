package com.wm.util;

/**
 * A facility of the log: its four-digit code, and the product group and component its
 * message IDs start with. The name it is given is not kept: no caller reads it.
 */
public class FacilityInfo
{
    final String code;
    final String prodGroup;
    final String prodComponent;

    public FacilityInfo(String code, String name, String prodGroup, String prodComponent)
    {
        this.code = code;
        this.prodGroup = prodGroup;
        this.prodComponent = prodComponent;
    }
}
