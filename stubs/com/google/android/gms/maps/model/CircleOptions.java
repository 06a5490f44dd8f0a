package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' CircleOptions (no Maps release for the support library is served): the
 * centre, radius in metres, colours and outline width of a circle to add.
 */
public final class CircleOptions
{
    private LatLng center;
    private double radius;
    private int strokeColor = 0xff000000;
    private int fillColor;
    private float strokeWidth = 10;

    public CircleOptions center(LatLng center)
    {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius)
    {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color)
    {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color)
    {
        this.fillColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width)
    {
        this.strokeWidth = width;
        return this;
    }
}
