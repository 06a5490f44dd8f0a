/*
 * Exercises the floor plan screen opened from menu entry 5: where the camera starts and how far it
 * may move, the markers, the tile overlay, the legend, the location button with its permission
 * flow, and the tile provider's lookup. Each test starts the main activity, opens the screen and
 * reads the screen's private map object by reflection. That map object keeps what the screen hands
 * it (markers, overlays, tiles) in private fields, which field() also reads. The assertions
 * therefore check what the screen supplied, not anything drawn.
 */
package com.nortavan.airforce.floorplan;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.nortavan.airforce.R;
import com.nortavan.airforce.pzMainActivity;
import com.nortavan.airforce.reusable.AppScreen;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J13: the menu's floor plan shows the tile overlay, the markers, the legend and the location
 * button, and keeps the camera inside the festival at zoom 17 to 18 (through the map stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class pzMapFragmentTest
{
    /**
     * The camera target on opening, and the point the camera is sent back to when it leaves the
     * festival area.
     */
    private static final LatLng CENTER = new LatLng(52.272007711, 6.89898941293);

    private pzMainActivity activity;
    private pzMapFragment screen;
    private GoogleMap map;

    /** The stand-in keeps what the screen gives it in private fields; the test reads them. */
    private static Object field(Object owner, String name) throws Exception
    {
        // getDeclaredField searches only the fields declared on the object's own runtime class,
        // not inherited ones. A renamed or moved field fails with NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Before
    public void openFloorPlan() throws Exception
    {
        activity = AppScreen.start();
        screen = (pzMapFragment) AppScreen.openMenu(activity, 5);
        // Every test below works on this map and relies on it being set once openMenu returns.
        map = (GoogleMap) field(screen, "mMap");
    }

    @Test
    public void menuShowsTilesMarkersAndLegendAndTheLocationButtonAsksFirst() throws Exception
    {
        CameraPosition camera = map.getCameraPosition();
        assertEquals(CENTER, camera.target);
        assertEquals(17f, camera.zoom, 0f);
        assertEquals(64, ((List) field(map, "markers")).size());
        // The map asks for tiles counted from the north; the floor plan's are stored from the south.
        Map tiles = (Map) field(((List) field(map, "tileOverlays")).get(0), "tiles");
        assertTrue(tiles.containsKey("17/68047/43133"));
        // A null value would be a tile the map requested that the provider could not supply.
        for (Object tile : tiles.values())
            assertNotNull(tile);

        ImageView legend = screen.getView().findViewById(R.id.map_legend_imageview);
        AppScreen.waitFor(() -> legend.getDrawable() instanceof BitmapDrawable);
        screen.getView().findViewById(R.id.map_legend_button).performClick();
        // Robolectric draws no frames, so the main looper is advanced 400 ms to let the legend's
        // fade finish before its alpha is read.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(1f, legend.getAlpha(), 0f);

        screen.getView().findViewById(R.id.map_location_button).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One request asks for both location permissions, and the map's location layer stays off
        // until the answer comes back.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        assertFalse(map.isMyLocationEnabled());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The answer is delivered by hand with coarse denied and fine granted. This shows that one
        // granted permission is enough to turn the layer on and select the button.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(map.isMyLocationEnabled());
        assertTrue(screen.getView().findViewById(R.id.map_location_button).isSelected());
    }

    @Test
    public void zoomIsClampedTo17To18()
    {
        // A zoom outside 17 to 18 is pulled to the nearest bound: 19.5 becomes 18, 12 becomes 17,
        // and 17.5 is kept.
        map.moveCamera(CameraUpdateFactory.zoomTo(19.5f));
        assertEquals(18f, map.getCameraPosition().zoom, 0f);
        map.moveCamera(CameraUpdateFactory.zoomTo(17.5f));
        assertEquals(17.5f, map.getCameraPosition().zoom, 0f);
        map.moveCamera(CameraUpdateFactory.zoomTo(12f));
        assertEquals(17f, map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void leavingTheFestivalRecentresAndWarnsOnlyWhileShowingTheLocation()
    {
        LatLng inside = new LatLng(52.2730, 6.8990);
        map.moveCamera(CameraUpdateFactory.newLatLng(inside));
        assertEquals(inside, map.getCameraPosition().target);

        // This point lies north of the festival, so the camera goes back to CENTER. With the
        // location display off, no warning appears.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(52.2800, 6.8990)));
        assertEquals(CENTER, map.getCameraPosition().target);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With the permission already granted, the click can turn the location display on. The
        // next move out of the area, this time to the east, then both recentres the camera and
        // shows the warning.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        screen.getView().findViewById(R.id.map_location_button).performClick();
        ShadowLooper.idleMainLooper();
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(52.2720, 6.9100)));
        assertEquals(CENTER, map.getCameraPosition().target);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location Problem", shadowOf(warning).getTitle().toString());
        // Its Ok turns the location display off again.
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(map.isMyLocationEnabled());
    }

    @Test
    public void tileLookupFlipsYAndFallsBackToExternalStorageElseNothing() throws Exception
    {
        // FloorplanTileProvider is an inner class, so it is created on the open screen instance.
        pzMapFragment.FloorplanTileProvider tiles = screen.new FloorplanTileProvider();
        // The map counts tile rows from the north, while the files count them from the south, so
        // row y at zoom 18 is read from row 2^18 − 1 − y. Here 262143 − 86267 gives asset 175876,
        // and 262143 − 86263 gives 175880.
        Tile bundled = tiles.getTile(136095, 86267, 18);
        assertEquals(512, bundled.width);
        assertTrue(bundled.data.length > 0);

        // Row 86263 has no bundled asset and nothing is stored yet, so the provider returns null
        // rather than an empty tile.
        assertNull(tiles.getTile(136095, 86263, 18));
        // The fallback uses the same zoom/x/flipped-row layout under the app's folder in external
        // storage. A copy of a real tile is put there so the second lookup succeeds.
        File stored = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.nortavan.airforce/floorplan/18/136095/175880.png");
        stored.getParentFile().mkdirs();
        try (InputStream in = activity.getAssets().open("floorplan/18/136095/175876.png"))
        {
            Files.copy(in, stored.toPath());
        }
        assertNotNull(tiles.getTile(136095, 86263, 18));
    }

    @Test
    public void aTileFileThatIsNoPictureGivesNoTile() throws Exception
    {
        // As on a device, the decoder gives no bitmap for data that is no picture.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File stored = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.nortavan.airforce/floorplan/18/136095/175880.png");
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), "not a picture".getBytes());
        // A file that exists but does not decode still gives null, not a tile with unreadable
        // data.
        assertNull(screen.new FloorplanTileProvider().getTile(136095, 86263, 18));
    }

    /** Before the map is ready (or without Play services) the location button has nothing to show. */
    @Test
    public void theLocationButtonDoesNothingWithoutAMap() throws Exception
    {
        Field mapField = pzMapFragment.class.getDeclaredField("mMap");
        mapField.setAccessible(true);
        // Clearing mMap sets up a screen whose map never arrived. The permission is granted so
        // that only the missing map can stop the button.
        mapField.set(screen, null);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        View button = screen.getView().findViewById(R.id.map_location_button);
        button.performClick();
        ShadowLooper.idleMainLooper();
        // The click must neither throw nor leave the button selected.
        assertFalse(button.isSelected());
    }
}
