package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' LatLng (no Maps release for the support library is served): a point in
 * degrees.
 */
public final class LatLng
{
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof LatLng))
        {
            return false;
        }
        LatLng other = (LatLng) o;
        return this.latitude == other.latitude && this.longitude == other.longitude;
    }

    @Override
    public int hashCode()
    {
        return Double.valueOf(this.latitude).hashCode() * 31 + Double.valueOf(this.longitude).hashCode();
    }
}
