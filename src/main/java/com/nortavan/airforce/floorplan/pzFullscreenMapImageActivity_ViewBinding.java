/*
 * Sets the activity's mZoomView to the PhotoView with id map_zoom_view found under the given root,
 * and clears that field again on unbind.
 */
package com.nortavan.airforce.floorplan;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.chrisbanes.photoview.PhotoView;
import com.nortavan.airforce.R;

public class pzFullscreenMapImageActivity_ViewBinding implements Unbinder {
    private pzFullscreenMapImageActivity target;

    public pzFullscreenMapImageActivity_ViewBinding(pzFullscreenMapImageActivity target, View source) {
        this.target = target;

        target.mZoomView = Utils.findRequiredViewAsType(source, R.id.map_zoom_view, "field 'mZoomView'", PhotoView.class);
    }

    @Override
    public void unbind() {
        pzFullscreenMapImageActivity target = this.target;
        // Unbind may run only once; a second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mZoomView = null;
    }
}
