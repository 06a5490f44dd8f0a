package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Circle (no Maps release for the support library is served): a circle
 * on the map, made from the options it was added with.
 */
public final class Circle
{
    private final CircleOptions options;

    public Circle(CircleOptions options)
    {
        this.options = options;
    }
}
