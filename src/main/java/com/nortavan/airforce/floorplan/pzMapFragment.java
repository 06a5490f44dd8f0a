/*
 * Shows a floorplan on a Google Map. When the embedded map fragment delivers its GoogleMap, the
 * map gets UI settings, a tile overlay and a circle, and then fixed icon markers. The overlay's
 * tiles are read from bundled assets or from external storage. The camera is held at zoom 17 to
 * 18, and it is pulled back to MAPCENTER whenever its target leaves MAPBOUNDARY, both of which
 * setUpMap fills in. A location button toggles the my-location layer, asking for permission first
 * when needed, and a legend button slides and fades a legend image; mMap stays null until the
 * async map callback runs.
 */
package com.nortavan.airforce.floorplan;

import android.Manifest.permission;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.nortavan.airforce.R;
import com.nortavan.pzsharedlibrary.common.adapter.CommonUtils;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class pzMapFragment extends Fragment implements GoogleMap.OnCameraChangeListener {

    /**
     * Found in onViewCreated, first through getFragmentManager and then through the child manager;
     * if neither holds R.id.map it stays null and no map is ever set up.
     */
    private SupportMapFragment mMapFragment;

    /**
     * Filled by ButterKnife.bind in onCreateView through pzMapFragment_ViewBinding, and null
     * before that.
     */
    @BindView(R.id.map_location_button) ImageButton mLocationBtn;
    @BindView(R.id.map_legend_button) Button mLegendBtn;
    @BindView(R.id.map_legend_imageview) ImageView mLegendImage;

    /**
     * The legend's bottom margin as the layout gives it, read once in onViewCreated before any
     * animation changes it; showLegend animates between this value and 0.
     */
    private int mLegendMarginBottom;

    /**
     * Set only in the onMapReady callback; showUserLocation checks for null, and the other map
     * methods expect it already set.
     */
    private GoogleMap mMap;


    /**
     * Filled in the order zoom, x, y, and used both as an asset path and as a path below the
     * external storage folder.
     */
    private String MAP_URL_FORMAT = "floorplan/%d/%d/%d.png";
    /**
     * Static, so every instance shares them; both are assigned only in setUpMap, and
     * checkBoundaries reads MAPBOUNDARY, so setUpMap must have run before any boundary check.
     */
    private static LatLngBounds MAPBOUNDARY;
    private static LatLng MAPCENTER;

    /**
     * Adds one marker per fixed coordinate, each loop using its category's icon, then two titled
     * entrance markers, then the numbered area markers. Nothing removes earlier markers, so each
     * call adds a whole new set, and mMap must already be set.
     */
    private void addStaticAnnotations() {
        //Drinks Icons
        for (LatLng latLng : new LatLng[] {
                new LatLng(51.382970853, 5.33478608455),
                new LatLng(51.3828804227, 5.33364318786),
                new LatLng(51.383505517, 5.33396645549),
                new LatLng(51.3839164888, 5.33097821181),
                new LatLng(51.3837553035, 5.33059845919),
                new LatLng(51.3835980929, 5.33023859432),
                new LatLng(51.3835256383, 5.33161415756),
                new LatLng(51.3832962645, 5.33124262933),
                new LatLng(51.3830939686, 5.33085332161),
                new LatLng(51.3828631215, 5.33116787041),
                new LatLng(51.3819983073, 5.33124355813),
                new LatLng(51.381803841, 5.32951508722),
                new LatLng(51.3810774046, 5.3299060764),
                new LatLng(51.3798777778, 5.32984885041),
                new LatLng(51.3793641228, 5.32989277359)
        }) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.aw_anot_drinks));
            markerOptions.visible(true);
            markerOptions.position(latLng);

            // The Marker that addMarker returns is discarded, so no reference to these markers is
            // kept.
            this.mMap.addMarker(markerOptions);
        }

        //Food Icons
        for (LatLng latLng : new LatLng[] {
                new LatLng(51.3826244427, 5.33148555834),
                new LatLng(51.3816630127, 5.33116441514),
                new LatLng(51.3833405571, 5.33346459964),
                new LatLng(51.3831588043, 5.33386543922)
        }) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.aw_anot_food));
            markerOptions.visible(true);
            markerOptions.position(latLng);

            this.mMap.addMarker(markerOptions);
        }

        //Toilet Icons
        for (LatLng latLng : new LatLng[] {
                new LatLng(51.3822643108, 5.33028363431),
                new LatLng(51.3833671095, 5.3297290264),
                new LatLng(51.382655661, 5.3339819251),
                new LatLng(51.3823222933, 5.33449843242)
        }) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.aw_anot_toilet));
            markerOptions.visible(true);
            markerOptions.position(latLng);

            this.mMap.addMarker(markerOptions);
        }

        //Token Icons
        for (LatLng latLng : new LatLng[] {
                new LatLng(51.3813583913, 5.32836583668),
                new LatLng(51.381507313, 5.32856320452),
                new LatLng(51.3816654842, 5.32874408162),
                new LatLng(51.3818847033, 5.33051802529),
                new LatLng(51.3823456963, 5.329091226),
                new LatLng(51.3824835804, 5.32936699639),
                new LatLng(51.3825910277, 5.32963280279),
                new LatLng(51.3826989611, 5.32990394294),
                new LatLng(51.383632184, 5.33258164855),
                new LatLng(51.3837077486, 5.3342244302),
                new LatLng(51.3813454588, 5.32657707582)
        }) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.aw_anot_tokens));
            markerOptions.visible(true);
            markerOptions.position(latLng);

            this.mMap.addMarker(markerOptions);
        }

        //Lockers Icons
        for (LatLng latLng : new LatLng[] {
                new LatLng(51.3828483312, 5.32862307469),
                new LatLng(51.3830284728, 5.32905561797),
                new LatLng(51.380656021, 5.32871047489)
        }) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.aw_anot_lockers));
            markerOptions.visible(true);
            markerOptions.position(latLng);

            this.mMap.addMarker(markerOptions);
        }

        //Merchandise
        for (LatLng latLng : new LatLng[] {
                new LatLng(51.3816722004, 5.33034378243),
                new LatLng(51.3820970059, 5.32985021899),
                new LatLng(51.3828108972, 5.33025783177),
                new LatLng(51.383018418, 5.33154183742),
                new LatLng(51.3833969832, 5.33214551555),
                new LatLng(51.3831961967, 5.33430843608),
                new LatLng(51.3821492287, 5.33092361088),

        }) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.aw_anot_merch));
            markerOptions.visible(true);
            markerOptions.position(latLng);

            this.mMap.addMarker(markerOptions);
        }

        //Plugs
        for (LatLng latLng : new LatLng[] {
                new LatLng(51.38141257, 5.33053526996),
                new LatLng(51.3825406414, 5.33062335253),
                new LatLng(51.383218563, 5.32942135189),
                new LatLng(51.3833163363, 5.33312711321),
        }) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.aw_anot_plugs));
            markerOptions.visible(true);
            markerOptions.position(latLng);

            this.mMap.addMarker(markerOptions);
        }

        //Cigs
        for (LatLng latLng : new LatLng[] {
                new LatLng(51.381815732, 5.33078374171),
                new LatLng(51.3832458371, 5.33184028628),
        }) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.aw_anot_cigs));
            markerOptions.visible(true);
            markerOptions.position(latLng);

            this.mMap.addMarker(markerOptions);
        }

        //No Fear
        for (LatLng latLng : new LatLng[] {
                new LatLng(51.3823521792,5.33633837235)
        }) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.aw_anot_no_fear));
            markerOptions.visible(true);
            markerOptions.position(latLng);

            this.mMap.addMarker(markerOptions);
        }


        //Relations
        for (LatLng latLng : new LatLng[] {
                new LatLng(51.3840396707, 5.3313785769)
        }) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.aw_anot_relation));
            markerOptions.visible(true);
            markerOptions.position(latLng);

            this.mMap.addMarker(markerOptions);
        }

        //First Aid
        for (LatLng latLng : new LatLng[] {
                new LatLng(51.380153914, 5.32856570887),
                new LatLng(51.3840487548, 5.33433521077)

        }) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.aw_anot_first_aid));
            markerOptions.visible(true);
            markerOptions.position(latLng);

            this.mMap.addMarker(markerOptions);
        }

        //Main Entrance / Exit A
        MarkerOptions entranceAMarker = new MarkerOptions();
        entranceAMarker.icon(BitmapDescriptorFactory.fromResource(R.mipmap.aw_anot_entrance_a));
        // The title is the text the map shows in the marker's info window when it is tapped; the
        // category icons above carry no title.
        entranceAMarker.title("Main Entrance / Exit A");
        entranceAMarker.visible(true);
        entranceAMarker.position(new LatLng(51.3817765602, 5.32836780517));
        this.mMap.addMarker(entranceAMarker);

        //Touringcar Entrance / Exit B
        MarkerOptions entranceBMarker = new MarkerOptions();
        entranceBMarker.icon(BitmapDescriptorFactory.fromResource(R.mipmap.aw_anot_entrance_b));
        entranceBMarker.title("Touringcar Entrance / Exit B");
        entranceBMarker.visible(true);
        entranceBMarker.position(new LatLng(51.3807108265, 5.32711766436));
        this.mMap.addMarker(entranceBMarker);

        // Chained here so that one call to addStaticAnnotations places every fixed marker, the
        // area numbers included.
        this.addStaticAreaAnnotations();
    }

    private void addStaticAreaAnnotations() {
        // Areas are numbered from 1 in array order
        int areaIndex = 0;
        for (LatLng latLng : new LatLng[] {
                new LatLng(51.3837189752, 5.33187917364),
                new LatLng(51.3802965258, 5.33087434676),
                new LatLng(51.3819980531, 5.33508834843),
                new LatLng(51.3836549228, 5.33365805663),
                new LatLng(51.3788105055, 5.3306537778),
                new LatLng(51.3822371007, 5.33286117693),
                new LatLng(51.380734203, 5.33183275144),
                new LatLng(51.3795718267, 5.32916725168)
        }) {
            MarkerOptions markerOptions = new MarkerOptions();
            // The pre-increment makes the first point area 1 and the eighth area 8, matching the
            // cases of getAreaIcon.
            markerOptions.icon(BitmapDescriptorFactory.fromResource(this.getAreaIcon(++areaIndex)));
            markerOptions.visible(true);
            markerOptions.position(latLng);

            this.mMap.addMarker(markerOptions);
        }
    }

    /**
     * Maps an area number to its icon. Numbers 2 to 8 have their own case, while 1 and any other
     * number fall to the default; for example, 9 gives the area 1 icon.
     */
    private int getAreaIcon(Integer areaNumber) {
        switch (areaNumber) {
            case 2: return R.mipmap.aw_area_anot_2;
            case 3: return R.mipmap.aw_area_anot_3;
            case 4: return R.mipmap.aw_area_anot_4;
            case 5: return R.mipmap.aw_area_anot_5;
            case 6: return R.mipmap.aw_area_anot_6;
            case 7: return R.mipmap.aw_area_anot_7;
            case 8: return R.mipmap.aw_area_anot_8;
            default: return R.mipmap.aw_area_anot_1;
        }
    }

    /**
     * Stores uniqueId under the key "uniqueId" in the arguments Bundle; a null Integer throws a
     * NullPointerException when it is unboxed for putInt.
     */
    public static Fragment newInstance(Integer uniqueId) {
        Fragment fragment = new pzMapFragment();

        Bundle args = new Bundle();
        args.putInt("uniqueId", uniqueId);
        fragment.setArguments(args);

       return fragment;
    }

    /**
     * An inner class, so it reads the fragment's context and MAP_URL_FORMAT; the map asks it for
     * each tile by x, y and zoom.
     */
    public class FloorplanTileProvider implements TileProvider {


        /**
         * Returns the tile re-encoded as PNG, or null when reading fails with an IOException, the
         * data cannot be decoded or decoding runs out of memory.
         */
        private byte[] loadTileBytes(int x, int y, int zoom) {
            byte[] bytes = null;

            // Declared outside the try blocks so that finally can close whichever streams were
            // opened.
            InputStream inputStream = null;
            File tileFile = null;
            ByteArrayOutputStream bos = null;

            try {
                // Bundled assets are tried first; a missing asset throws, the exception is
                // ignored, and inputStream stays null for the fallback below.
                inputStream = getContext().getAssets().open(buildTileUrl(x, y, zoom));
            } catch (Exception ignored) {
            }

            try {
                // The external path is built even when the asset opened, but it is only read when
                // inputStream is still null.
                tileFile = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.nortavan.airforce/" + buildTileUrl(x, y, zoom));
            } catch (Exception ignored) {
            }

            try {
                // Fall back to the tile file on external storage when it is not bundled
                if ((inputStream == null) && (tileFile != null)) {
                    // If this file is missing too, FileInputStream throws FileNotFoundException,
                    // an IOException, and the method returns null.
                    inputStream = new FileInputStream(tileFile);
                }

                bos = new ByteArrayOutputStream();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = true;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // The tile is decoded to ARGB_8888 and re-encoded as PNG below, so any format
                // BitmapFactory can decode still reaches the map as PNG bytes.
                Bitmap bm = BitmapFactory.decodeStream(inputStream, null, options);

                if (inputStream != null) {
                    // Closed as soon as decoding ends; the finally block closes it as well, which
                    // covers the paths that throw before this point.
                    inputStream.close();
                }

                // Data the decoder cannot read gives no bitmap, and so no tile.
                if (bm == null) {
                    return null;
                }

                // PNG is lossless, so the quality value 100 has no effect on the output.
                bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bytes = bos.toByteArray();

            } catch (IOException e) {
                // Unreadable data and running out of memory while decoding or compressing both
                // give null rather than an exception passed to the map.
                return null;
            } catch (OutOfMemoryError e) {
                return null;
            } finally {
                if (inputStream != null)
                    try {
                        inputStream.close();
                    } catch (Exception ignored) {
                    }
                if (bos != null)
                    try {
                        bos.close();
                    } catch (Exception ignored) {
                    }
            }

            return bytes;
        }

        private String buildTileUrl(int x, int y, int zoom) {
            // For example, x 67000, y 43000 and zoom 17 give "floorplan/17/67000/43000.png".
            return String.format(MAP_URL_FORMAT, zoom, x, y);
        }

        @Override
        public Tile getTile(int x, int y, int zoom) {
            // Tiles are stored with the y axis flipped
            y = (1 << zoom) - y - 1;

            // There are 1 << zoom rows at each zoom, so at zoom 2 row 0 becomes 4 - 0 - 1 = 3 and
            // row 3 becomes 0; the flipped row is the one used in the file path.
            byte[] tileBytes = loadTileBytes(x, y, zoom);

            if (tileBytes == null) {
                return null;
            }
            // Declares each tile image as 512 by 512 pixels, carrying the PNG bytes from
            // loadTileBytes.
            return new Tile(512, 512, tileBytes);
        }
    }

    /**
     * Runs from onMapReady. It hides the base map, adds the floorplan overlay, fixes MAPCENTER and
     * MAPBOUNDARY, places the camera, and then adds the circle and the markers.
     */
    private void setUpMap() {
        Float zoomLevel = 17.00F;

        // Map type 0 is GoogleMap.MAP_TYPE_NONE, so only the tile overlay and the drawn shapes
        // appear, with no base map under them.
        this.mMap.setMapType(0);
        this.mMap.addTileOverlay(new TileOverlayOptions().tileProvider(new FloorplanTileProvider()));
        // Written through this but static, so setting up a map in another instance writes the same
        // shared value.
        this.MAPCENTER = new LatLng(52.272007711, 6.89898941293);

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(this.MAPCENTER)
                .zoom(zoomLevel)
                .bearing(-88.9069F)
                .build();

        // LatLngBounds.Builder keeps the smallest box holding all four points: latitude 52.2701158
        // to 52.2739282 and longitude 6.8972398 to 6.9006942.
        this.MAPBOUNDARY = new LatLngBounds.Builder()
                .include(new LatLng(52.273928233, 6.89734996881))
                .include(new LatLng(52.2738917207, 6.90069419864))
                .include(new LatLng(52.2701158307, 6.90056959939))
                .include(new LatLng(52.2701519528, 6.89723984386))
                .build();

        /**
         *  Set Map Zoom and center location..
         */
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(this.MAPBOUNDARY, 2048, 2048, 10);
        // The newLatLngBounds form with an explicit 2048 by 2048 size and padding 10 does not need
        // the map view laid out first; the moveCamera that follows sets the final target, zoom 17
        // and bearing -88.9069 degrees.
        this.mMap.animateCamera(cameraUpdate);
        this.mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        this.drawMarkerWithCircle(this.MAPCENTER);

        // The festival's markers go on top, once per map setup too.
        this.addStaticAnnotations();
    }

    /**
     * Does nothing once mMap is set or when no map fragment was found; otherwise it asks the
     * fragment for its map and finishes setup in the callback.
     */
    private void setUpMapIfNeeded() {
        if (this.mMap == null) {
            if (this.mMapFragment != null) {
                this.mMapFragment.getMapAsync(
                    new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            // Stored before anything else, so setUpMap and the listener methods
                            // see the map.
                            pzMapFragment.this.mMap = googleMap;
                            try {
                                // Registered before setUpMap runs, so the camera moves that
                                // setUpMap makes also pass through onCameraChange.
                                pzMapFragment.this.mMap.setOnCameraChangeListener(pzMapFragment.this);

                                /**
                                 * Set UISettings
                                 */
                                UiSettings settings = mMap.getUiSettings();

                                settings.setZoomControlsEnabled(false);
                                settings.setCompassEnabled(false);
                                // With rotation and tilt gestures off, the user cannot change the
                                // bearing that setUpMap sets.
                                settings.setRotateGesturesEnabled(false);
                                settings.setTiltGesturesEnabled(false);
                                settings.setMyLocationButtonEnabled(true);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Check if we were successful in obtaining the map.
                            if (pzMapFragment.this.mMap != null) {
                                //Setup map...
                                pzMapFragment.this.setUpMap();
                            }
                        }
                    }
                );
            }
        }
    }

    /**
     * Tests only the camera target, not the whole visible region.
     */
    public boolean checkBoundaries(CameraPosition cameraPosition) {
        return this.checkBoundaries(cameraPosition.target);
    }

    public boolean checkBoundaries(LatLng latLng) {
        // Reads the static MAPBOUNDARY, which is null until setUpMap has run.
        return this.MAPBOUNDARY.contains(latLng);
    }

    /**
     * Adds one circle with a 10000 m radius centred on position. Its fill matches its stroke and
     * the stroke width is 0, so there is no separate outline. The radius far exceeds the plan's
     * box, which is about 420 m from north to south.
     */
    public void drawMarkerWithCircle(LatLng position) {
        int strokeColor = Color.parseColor("#FF161411");
        int shadeColor = strokeColor;

        CircleOptions circleOptions = new CircleOptions().center(position).radius(10000.0).strokeColor(strokeColor).fillColor(shadeColor).strokeWidth(0.0F);
        this.mMap.addCircle(circleOptions);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Float zoomLevelMin = 17F;
        Float zoomLevelMax = 18F;

        // For example, a pinch to zoom 19.2 animates back to 18, zoom 16.5 animates back to 17,
        // and zoom 17.6 is left as it is.
        if (cameraPosition.zoom > zoomLevelMax) {
            this.mMap.animateCamera(CameraUpdateFactory.zoomTo(zoomLevelMax));
        } else if (cameraPosition.zoom < zoomLevelMin) {
            this.mMap.animateCamera(CameraUpdateFactory.zoomTo(zoomLevelMin));
        }

        if (!this.checkBoundaries(cameraPosition)) {

            // newLatLng moves only the target back to the centre and keeps the current zoom and
            // bearing.
            this.mMap.animateCamera(CameraUpdateFactory.newLatLng(this.MAPCENTER));

            // The warning is shown only with a location permission granted and only when isMyLocationEnabled()
            // is true. Pressing Ok toggles the location display again through showUserLocation.
            if (CommonUtils.hasPermission(getContext(), permission.ACCESS_COARSE_LOCATION) || CommonUtils.hasPermission(getContext(), permission.ACCESS_FINE_LOCATION)) {
                if (this.mMap.isMyLocationEnabled()) {
                    new AlertDialog.Builder(getContext())
                            .setTitle("Location Problem")
                            .setMessage("Your current location appears to be somewhere outside of the festival area. Please verify if GPS is enabled and try again.")
                            .setNegativeButton("Ok", (dialog, which) -> showUserLocation(mLocationBtn))

                            .show();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // With attachToRoot false, the fragment machinery adds the view to container itself.
        View view = inflater.inflate(R.layout.fragment_layout_google_map, container, false);

        // Fills mLocationBtn, mLegendBtn and mLegendImage and wires both click handlers;
        // onViewCreated reads mLegendImage, so this must run first.
        ButterKnife.bind(this, view);

        return view;
    }


    /**
     * Recentres the map and warns when a reported location falls outside MAPBOUNDARY. Pressing Ok
     * calls showUserLocation, which turns an enabled location layer off and clears mLocationBtn's
     * selected state. Unlike onCameraChange, it shows the dialog without checking permissions or
     * isMyLocationEnabled.
     */
    public void onMyLocationChange(Location location) {
        Boolean inBoundaries = this.checkBoundaries(
                new LatLng(location.getLatitude(), location.getLongitude())
        );

        if (!inBoundaries) {
            this.mMap.animateCamera(CameraUpdateFactory.newLatLng(this.MAPCENTER));

            new AlertDialog.Builder(getContext())
                    .setTitle("Location Problem")
                    .setMessage("Your current location appears to be somewhere outside of the festival area. Please verify if GPS is enabled and try again.")
                    .setNegativeButton("Ok", (dialog, which) -> showUserLocation(mLocationBtn))
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Pairs each permission with the result at the same index and keeps the granted ones; the
        // request code is not checked, so every result reaching here is handled alike.
        List<String> allowedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; ++i) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                allowedPermissions.add(permissions[i]);
            }
        }

        if (allowedPermissions.contains(permission.ACCESS_COARSE_LOCATION) || allowedPermissions.contains(permission.ACCESS_FINE_LOCATION)) {
            // Either location permission being granted runs the same toggle the button uses, so a
            // layer that was off is turned on.
            this.showUserLocation(mLocationBtn);
        } else {
            System.out.println("NO PERMISSION!");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast requires the legend image's parent to be a RelativeLayout.
        this.mLegendMarginBottom = ((RelativeLayout.LayoutParams) this.mLegendImage.getLayoutParams()).bottomMargin;

        try {

            // Initialises the Maps SDK with the application context before the map is requested; a
            // failure is only logged.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        try {
            // The map fragment may sit in this fragment's own manager or, when nested in this
            // fragment's layout, in the child manager, which is tried only when this lookup gives
            // null.
            this.mMapFragment = (SupportMapFragment) this.getFragmentManager().findFragmentById(R.id.map);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (this.mMapFragment == null) {
            try {
                this.mMapFragment = (SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.map);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Without Play services the map is never requested, so mMap stays null and
        // showUserLocation returns at once.
        if (CommonUtils.isPlayServicesAvailable(getActivity())) {
            setUpMapIfNeeded();
        } else {
            new AlertDialog.Builder(getActivity())
                .setTitle("Google Play Services")
                .setMessage("Google Play Services is not installed or not up to date, please install/update Google Play Services and try again.\n\nThis window will now close")
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
        }

        /**
         * Set legend image resource
         */
        try {
            // The legend image's tag names a resource as "type.name". For example,
            // "drawable.legend" becomes getIdentifier("legend", "drawable", package). A missing
            // tag, or one without a dot, throws and is caught, which leaves the layout's own
            // image.
            String[] stringArray = ((String) this.mLegendImage.getTag()).split("\\.");
            int resId = getResources().getIdentifier(stringArray[1], stringArray[0], getContext().getPackageName());

            // getIdentifier returns 0 when no such resource exists, and the image is then left as
            // it is.
            if(resId != 0) {
                Picasso.get().load(resId).into(this.mLegendImage);
            }
        } catch (Exception ex) {
           ex.printStackTrace();
        }
    }

    /**
     * Toggles the map's location display and mirrors the new state on the button's selected flag.
     * Without either location permission it asks for both, and onRequestPermissionsResult calls
     * back in here once one is granted. Until the map is ready, or without Play services, there is
     * no map to show the location on, and it does nothing.
     */
    @OnClick(R.id.map_location_button)
    public void showUserLocation(View view) {
        if (this.mMap == null) {
            return;
        }

        if ((CommonUtils.hasPermission(getContext(), permission.ACCESS_COARSE_LOCATION)) || (CommonUtils.hasPermission(getContext(), permission.ACCESS_FINE_LOCATION))) {

            Boolean showLocation;

            if (this.mMap.isMyLocationEnabled()) {
                showLocation = false;
            } else {
                showLocation = true;
            }

            this.mMap.setMyLocationEnabled(showLocation);
            // The selected state goes on whatever view was passed in; the dialogs and the
            // permission callback pass mLocationBtn.
            view.setSelected(showLocation);
        } else {
            // Both permissions are requested together; the answer arrives in
            // onRequestPermissionsResult.
            this.requestPermissions(new String[] {
                    permission.ACCESS_COARSE_LOCATION,
                    permission.ACCESS_FINE_LOCATION
            }, 585);
        }
    }


    /**
     * Toggles the legend, using the button's selected flag as its state. Showing plays the margin
     * animation in reverse, from mLegendMarginBottom down to 0, while fading in; hiding plays it
     * forward, from 0 up, while fading out. With a margin of 120, showing goes from 120 to 0 and
     * hiding from 0 to 120, each over 300 ms.
     */
    @OnClick(R.id.map_legend_button)
    public void showLegend(View view) {
        // Read once per click, and only its left margin is reused; every frame sets the top and
        // right margins to 0.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.mLegendImage.getLayoutParams();

        ValueAnimator animator = null;

        if (!view.isSelected()) {
            animator = ValueAnimator.ofInt(0, mLegendMarginBottom);
            animator.setDuration(300);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        Integer value = (Integer) animation.getAnimatedValue();
                        ((RelativeLayout.LayoutParams) mLegendImage.getLayoutParams()).setMargins(params.leftMargin, 0,
                                0, value);
                        // Changing the LayoutParams fields alone does not lay the view out again,
                        // so each frame asks for a new layout.
                        mLegendImage.requestLayout();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // reverse on an animator that has not started plays it from its end value back to its
            // start, moving the legend down to a zero bottom margin.
            animator.reverse();

            // Marks the legend as shown, so the next click takes the hide branch.
            view.setSelected(true);

            mLegendImage.animate().alpha(1).setDuration(300).start();

        } else {
            animator = ValueAnimator.ofInt(0, mLegendMarginBottom);
            animator.setDuration(300);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        Integer value = (Integer) animation.getAnimatedValue();
                        ((RelativeLayout.LayoutParams) mLegendImage.getLayoutParams()).setMargins(params.leftMargin, 0,
                                0, value);
                        mLegendImage.requestLayout();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            animator.start();


            view.setSelected(false);

            // Fades out over the same 300 ms as the margin animation, so both finish together.
            mLegendImage.animate().alpha(0).setDuration(300).start();
        }
    }
}
