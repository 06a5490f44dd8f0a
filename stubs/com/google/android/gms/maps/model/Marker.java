package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Marker (no Maps release for the support library is served): a marker
 * on the map, made from the options it was added with.
 */
public final class Marker
{
    private final MarkerOptions options;

    public Marker(MarkerOptions options)
    {
        this.options = options;
    }
}
