package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' CameraPosition (no Maps release for the support library is served):
 * where the camera looks (target), its zoom level, tilt and bearing in degrees clockwise from north.
 */
public final class CameraPosition
{
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing)
    {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        // The bearing is kept within [0, 360), so -90 reads as 270.
        this.bearing = ((bearing % 360) + 360) % 360;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof CameraPosition))
        {
            return false;
        }
        CameraPosition other = (CameraPosition) o;
        return this.target.equals(other.target) && this.zoom == other.zoom && this.tilt == other.tilt
                && this.bearing == other.bearing;
    }

    @Override
    public int hashCode()
    {
        return ((this.target.hashCode() * 31 + Float.floatToIntBits(this.zoom)) * 31
                + Float.floatToIntBits(this.tilt)) * 31 + Float.floatToIntBits(this.bearing);
    }

    /**
     * Starts from target (0,0), zoom 0, tilt 0, bearing 0.
     */
    public static final class Builder
    {
        private LatLng target = new LatLng(0, 0);
        private float zoom;
        private float tilt;
        private float bearing;

        public Builder()
        {
        }

        public Builder target(LatLng target)
        {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom)
        {
            this.zoom = zoom;
            return this;
        }

        public Builder bearing(float bearing)
        {
            this.bearing = bearing;
            return this;
        }

        public CameraPosition build()
        {
            return new CameraPosition(this.target, this.zoom, this.tilt, this.bearing);
        }
    }
}
