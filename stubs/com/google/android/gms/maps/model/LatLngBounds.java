package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' LatLngBounds (no Maps release for the support library is served): the
 * rectangle between a south-west and a north-east corner. Bounds that cross the 180th meridian are
 * not handled.
 */
public final class LatLngBounds
{
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast)
    {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point)
    {
        return point.latitude >= this.southwest.latitude && point.latitude <= this.northeast.latitude
                && point.longitude >= this.southwest.longitude && point.longitude <= this.northeast.longitude;
    }

    public LatLng getCenter()
    {
        return new LatLng((this.southwest.latitude + this.northeast.latitude) / 2,
                (this.southwest.longitude + this.northeast.longitude) / 2);
    }

    /**
     * Grows the bounds to take in every included point.
     */
    public static final class Builder
    {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point)
        {
            this.south = Math.min(this.south, point.latitude);
            this.north = Math.max(this.north, point.latitude);
            this.west = Math.min(this.west, point.longitude);
            this.east = Math.max(this.east, point.longitude);
            return this;
        }

        /**
         * Like the real builder, it throws when no point was included.
         */
        public LatLngBounds build()
        {
            if (Double.isInfinite(this.south))
            {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(this.south, this.west), new LatLng(this.north, this.east));
        }
    }
}
