package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings (no Maps release for the support library is served): keeps
 * which of the map's controls and gestures are on (all on at first).
 */
public final class UiSettings
{
    private boolean zoomControlsEnabled = true;
    private boolean compassEnabled = true;
    private boolean myLocationButtonEnabled = true;
    private boolean tiltGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;

    UiSettings()
    {
    }

    public void setZoomControlsEnabled(boolean enabled)
    {
        this.zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled)
    {
        this.compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled)
    {
        this.myLocationButtonEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled)
    {
        this.tiltGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled)
    {
        this.rotateGesturesEnabled = enabled;
    }
}
