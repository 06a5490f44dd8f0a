package com.google.android.gms.maps.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Maps' TileOverlay (no Maps release for the support library is served): an
 * overlay on the map that asks its tile provider for each tile once and keeps what it gets, keyed
 * "zoom/x/y" (null where the provider had no tile).
 */
public final class TileOverlay
{
    private final TileProvider tileProvider;
    private final Map<String, Tile> tiles = new HashMap<>();

    public TileOverlay(TileOverlayOptions options)
    {
        this.tileProvider = options.getTileProvider();
    }

    /**
     * Called by the map for each tile its camera's view covers.
     */
    public void loadTile(int x, int y, int zoom)
    {
        String key = zoom + "/" + x + "/" + y;
        if (!this.tiles.containsKey(key))
        {
            this.tiles.put(key, this.tileProvider.getTile(x, y, zoom));
        }
    }
}
