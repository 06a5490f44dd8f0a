package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap (no Maps release for the support library is served): a plain
 * renderer that keeps the markers, circles, tile overlays, map type, UI settings, camera and
 * my-location flag it is given. Whenever the camera or the view size changes it asks each tile
 * overlay for the tiles the camera's view covers (256-pixel tiles, Web Mercator, tiles of the
 * zoom level below the camera's), and after each camera move it tells the camera-change listener.
 * Camera moves, animated or not, end at once.
 */
public final class GoogleMap
{
    static final int TILE_SIZE = 256;
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private int mapType = 1;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private boolean myLocationEnabled;
    private OnCameraChangeListener onCameraChangeListener;
    private int viewWidth;
    private int viewHeight;

    GoogleMap()
    {
    }

    public interface OnCameraChangeListener
    {
        void onCameraChange(CameraPosition position);
    }

    public Marker addMarker(MarkerOptions options)
    {
        Marker marker = new Marker(options);
        this.markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options)
    {
        Circle circle = new Circle(options);
        this.circles.add(circle);
        return circle;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options)
    {
        TileOverlay tileOverlay = new TileOverlay(options);
        this.tileOverlays.add(tileOverlay);
        this.loadTiles();
        return tileOverlay;
    }

    public void setMapType(int type)
    {
        this.mapType = type;
    }

    public UiSettings getUiSettings()
    {
        return this.uiSettings;
    }

    public CameraPosition getCameraPosition()
    {
        return this.cameraPosition;
    }

    public void moveCamera(CameraUpdate update)
    {
        this.applyCameraUpdate(update);
    }

    public void animateCamera(CameraUpdate update)
    {
        this.applyCameraUpdate(update);
    }

    public boolean isMyLocationEnabled()
    {
        return this.myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled)
    {
        this.myLocationEnabled = enabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener)
    {
        this.onCameraChangeListener = listener;
    }

    /**
     * Called by SupportMapFragment when its view is laid out.
     */
    void setViewSize(int width, int height)
    {
        this.viewWidth = width;
        this.viewHeight = height;
        this.loadTiles();
    }

    /**
     * The zoom is kept between MIN_ZOOM and MAX_ZOOM. A move that leaves the camera where it was
     * tells no one.
     */
    private void applyCameraUpdate(CameraUpdate update)
    {
        CameraPosition next = update.move.apply(this.cameraPosition);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        next = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        if (next.equals(this.cameraPosition))
        {
            return;
        }
        this.cameraPosition = next;
        this.loadTiles();
        if (this.onCameraChangeListener != null)
        {
            this.onCameraChangeListener.onCameraChange(next);
        }
    }

    /**
     * Tiles are counted from the north-west corner; x wraps around the world, y stops at its
     * edges. A rotated camera covers the bounding box of its turned view.
     */
    private void loadTiles()
    {
        if (this.viewWidth <= 0 || this.viewHeight <= 0)
        {
            return;
        }
        int zoom = (int) Math.floor(this.cameraPosition.zoom);
        int count = 1 << zoom;
        double scale = Math.pow(2, this.cameraPosition.zoom - zoom);
        double bearing = Math.toRadians(this.cameraPosition.bearing);
        double cos = Math.abs(Math.cos(bearing));
        double sin = Math.abs(Math.sin(bearing));
        double halfWidth = (this.viewWidth * cos + this.viewHeight * sin) / 2 / scale;
        double halfHeight = (this.viewWidth * sin + this.viewHeight * cos) / 2 / scale;
        double centerX = worldX(this.cameraPosition.target.longitude) * count * TILE_SIZE;
        double centerY = worldY(this.cameraPosition.target.latitude) * count * TILE_SIZE;

        int minX = (int) Math.floor((centerX - halfWidth) / TILE_SIZE);
        int maxX = Math.min((int) Math.floor((centerX + halfWidth) / TILE_SIZE), minX + count - 1);
        int minY = Math.max((int) Math.floor((centerY - halfHeight) / TILE_SIZE), 0);
        int maxY = Math.min((int) Math.floor((centerY + halfHeight) / TILE_SIZE), count - 1);

        for (TileOverlay tileOverlay : this.tileOverlays)
        {
            for (int x = minX; x <= maxX; x++)
            {
                for (int y = minY; y <= maxY; y++)
                {
                    tileOverlay.loadTile(((x % count) + count) % count, y, zoom);
                }
            }
        }
    }

    /**
     * Web Mercator position of a longitude, 0 at -180 to 1 at 180.
     */
    static double worldX(double longitude)
    {
        return (longitude + 180) / 360;
    }

    /**
     * Web Mercator position of a latitude, 0 at the north edge to 1 at the south edge.
     */
    static double worldY(double latitude)
    {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
