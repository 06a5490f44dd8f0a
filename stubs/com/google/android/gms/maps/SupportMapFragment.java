package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Maps' SupportMapFragment (no Maps release for the support library is
 * served): a support-library Fragment holding one stand-in GoogleMap. Its view is an empty frame
 * whose size, once laid out, is the map's view size.
 */
public class SupportMapFragment extends Fragment
{
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                this.map.setViewSize(right - left, bottom - top));
        return view;
    }

    /**
     * The stand-in map is ready at once, so the callback runs before this returns.
     */
    public void getMapAsync(OnMapReadyCallback callback)
    {
        callback.onMapReady(this.map);
    }
}
