package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for Google Maps' CameraUpdate (no Maps release for the support library is served): a
 * camera move made by CameraUpdateFactory, turning the map's current camera into the next one.
 */
public final class CameraUpdate
{
    interface Move
    {
        CameraPosition apply(CameraPosition current);
    }

    final Move move;

    CameraUpdate(Move move)
    {
        this.move = move;
    }
}
