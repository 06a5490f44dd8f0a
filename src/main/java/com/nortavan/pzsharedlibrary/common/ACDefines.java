package com.nortavan.pzsharedlibrary.common;

/**
 * Sizes in pixels used by the photo editor: the largest side a photo is decoded to for editing,
 * and the side of the square bitmap that is shared.
 */
public class ACDefines
{
    public static final int SYE_EDIT_VIEW_SIZE = 1280;

    public static final int OUTPUT_BITMAP_SIZE = 1080;
}
