package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' TileProvider (no Maps release for the support library is served): gives
 * the tile at x, y (counted from the north-west corner) of a zoom level.
 */
public interface TileProvider
{
    Tile getTile(int x, int y, int zoom);
}
