package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' BitmapDescriptor (no Maps release for the support library is served):
 * names the image of a marker by its resource id.
 */
public final class BitmapDescriptor
{
    final int resourceId;

    BitmapDescriptor(int resourceId)
    {
        this.resourceId = resourceId;
    }
}
