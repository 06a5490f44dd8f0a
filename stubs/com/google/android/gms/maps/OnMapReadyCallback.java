package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' OnMapReadyCallback (no Maps release for the support library is
 * served): told the GoogleMap once it can be used.
 */
public interface OnMapReadyCallback
{
    void onMapReady(GoogleMap googleMap);
}
