package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Tile (no Maps release for the support library is served): one tile
 * image, its size in pixels and its encoded (PNG/JPEG) bytes.
 */
public final class Tile
{
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data)
    {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
