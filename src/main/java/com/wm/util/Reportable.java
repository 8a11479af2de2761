package com.wm.util;

/**
 * An object that can describe itself as Values.
 */
public interface Reportable
{
    Values getReportable();
}
