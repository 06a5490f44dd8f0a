package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' TileOverlayOptions (no Maps release for the support library is served):
 * the tile provider of a tile overlay to add.
 */
public final class TileOverlayOptions
{
    private TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider)
    {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileProvider getTileProvider()
    {
        return this.tileProvider;
    }
}
