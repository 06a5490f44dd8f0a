package com.nortavan.pzsharedlibrary.common;

/**
 * Values stored in the permission preferences for each answered permission. A permission that was
 * never asked has no entry.
 */
public class PermissionResult
{
    public static final int GRANTED = 1;

    public static final int DENIED = 2;
}
