package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' MarkerOptions (no Maps release for the support library is served): the
 * position, icon, title and visibility of a marker to add.
 */
public final class MarkerOptions
{
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private boolean visible = true;

    public MarkerOptions position(LatLng position)
    {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon)
    {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title)
    {
        this.title = title;
        return this;
    }

    public MarkerOptions visible(boolean visible)
    {
        this.visible = visible;
        return this;
    }
}
