package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Maps' CameraUpdateFactory (no Maps release for the support library is
 * served): the camera moves the map screen makes.
 */
public final class CameraUpdateFactory
{
    private CameraUpdateFactory()
    {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition)
    {
        return new CameraUpdate(current -> cameraPosition);
    }

    public static CameraUpdate newLatLng(LatLng latLng)
    {
        return new CameraUpdate(current -> new CameraPosition(latLng, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate zoomTo(float zoom)
    {
        return new CameraUpdate(current -> new CameraPosition(current.target, zoom, current.tilt, current.bearing));
    }

    /**
     * Centres the bounds, north up and untilted, at the greatest zoom at which they fit in a
     * width by height pixel view less the padding on each side (256-pixel tiles, Web Mercator).
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding)
    {
        return new CameraUpdate(current -> {
            double spanX = GoogleMap.worldX(bounds.northeast.longitude) - GoogleMap.worldX(bounds.southwest.longitude);
            double spanY = GoogleMap.worldY(bounds.southwest.latitude) - GoogleMap.worldY(bounds.northeast.latitude);
            double scale = Math.min((width - 2 * padding) / (GoogleMap.TILE_SIZE * spanX),
                    (height - 2 * padding) / (GoogleMap.TILE_SIZE * spanY));
            float zoom = (float) (Math.log(scale) / Math.log(2));
            return new CameraPosition(bounds.getCenter(), zoom, 0, 0);
        });
    }
}
